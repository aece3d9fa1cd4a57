/*
 * Runs a pull-down refresh as a small state machine. Touches pass through onInterceptTouchEvent
 * and onTouchEvent, which start a drag once a downward move passes the touch slop while
 * isReadyForPull holds. They then size the header to half the finger's travel and switch between
 * PULL_TO_REFRESH and RELEASE_TO_REFRESH at the header's full height. A release in the second
 * state enters REFRESHING and calls the refresh listener, and the owner ends it with
 * onRefreshComplete. Every change goes through setState, which updates the header's image,
 * progress and text and tells the pull event listener.
 */
package com.lge.fitness.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.util.LLog;

/**
 * Wraps a refreshable view of type T. Pulling it down while it shows its top reveals the header
 * (today_pull_to_refresh_header); releasing once the whole header shows starts a refresh, which
 * lasts until onRefreshComplete. Subclasses create the view, place the header and tell when the
 * view is at its top.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout implements IPullToRefresh<T> {
    private static final String TAG = "PullToRefreshBase";

    /** The pull distance is the finger's distance divided by this. */
    static final float FRICTION = 2.0f;

    public static enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH
    }

    public static enum State {
        RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
    }

    public static interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnRefreshListener2<V extends View> {
        public void onPullDownToRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnPullEventListener<V extends View> {
        public void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
    }

    private T mRefreshableView;
    private View mHeaderLayout;
    private ImageView mHeaderImage;
    private ProgressBar mHeaderProgress;
    private TextView mHeaderText;
    private int mHeaderPaddingTop;
    private int mHeaderHeight;

    /**
     * Only DISABLED changes behaviour: it makes both touch handlers pass every event on.
     */
    private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
    private State mState = State.RESET;
    /**
     * Whether the full header stays shown in REFRESHING; when false, the header is hidden while
     * refreshing.
     */
    private boolean mShowViewWhileRefreshing = true;
    /**
     * When true, touches during a refresh are intercepted and used up here, so the wrapped view
     * can't scroll; when false, they pass to it.
     */
    private boolean mDisableScrollingWhileRefreshing = false;
    /**
     * When true, a drag starts only if the downward travel exceeds the sideways travel, so
     * diagonal swipes stay with the wrapped view.
     */
    private boolean mFilterTouchEvents = true;
    private boolean mOverScrollEnabled = true;

    private CharSequence mPullLabel;
    private CharSequence mReleaseLabel;
    private CharSequence mRefreshingLabel;
    private CharSequence mLastUpdatedLabel;

    private int mTouchSlop;
    /**
     * The Y of the touch-down. The pull distance is measured from here, so the travel spent
     * crossing the slop counts too.
     */
    private float mInitialMotionY;
    private float mLastMotionX;
    /**
     * The position of the last accepted touch, used by the slop test.
     */
    private float mLastMotionY;
    private boolean mIsBeingDragged = false;

    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private OnPullEventListener<T> mOnPullEventListener;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        // Inflated with no parent so a subclass can place the header itself, as
        // PullToRefreshListView does with a list header row.
        mHeaderLayout = LayoutInflater.from(context).inflate(R.layout.today_pull_to_refresh_header, null);
        mHeaderImage = (ImageView) mHeaderLayout.findViewById(R.id.pull_to_refresh_image);
        mHeaderProgress = (ProgressBar) mHeaderLayout.findViewById(R.id.pull_to_refresh_progress);
        mHeaderText = (TextView) mHeaderLayout.findViewById(R.id.pull_to_refresh_text);
        // This inflated top padding is the reference that setHeaderVisibleHeight subtracts from,
        // so it is read before any padding change.
        mHeaderPaddingTop = mHeaderLayout.getPaddingTop();
        // Measured once with no constraints, before it is attached, to learn its natural height
        // including padding.
        mHeaderLayout.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        mHeaderHeight = mHeaderLayout.getMeasuredHeight();

        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The header starts fully hidden.
        setHeaderVisibleHeight(0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /**
     * True when the refreshable view shows its very top, so a pull down reveals the header.
     */
    protected abstract boolean isReadyForPull();

    protected View getHeaderLayout() {
        return mHeaderLayout;
    }

    /**
     * The header's full height, measured once with its own padding.
     */
    protected int getHeaderHeight() {
        return mHeaderHeight;
    }

    /**
     * Shows the bottom height pixels of the header (0 hides it) through its top padding.
     */
    private void setHeaderVisibleHeight(int height) {
        // Clamped above at the full height. No caller passes a negative height, since the touch
        // code rounds max(travel, 0).
        if (height > mHeaderHeight) {
            height = mHeaderHeight;
        }
        // Lowering the top padding by the hidden part shrinks the header's height to height. With
        // a full height of 120 and a top padding of 10, height 0 sets the padding to -110 and
        // shows nothing; height 40 sets it to -70 and shows the bottom 40 px.
        mHeaderLayout.setPadding(mHeaderLayout.getPaddingLeft(), mHeaderPaddingTop - (mHeaderHeight - height),
                mHeaderLayout.getPaddingRight(), mHeaderLayout.getPaddingBottom());
    }

    private void setState(State state) {
        LLog.d(TAG, "setState: " + mState + " -> " + state);
        mState = state;
        // Each state sets only what differs for it. RESET also clears the drag flag and hides the
        // header, and REFRESHING swaps the arrow image for the progress bar.
        switch (state) {
        case RESET:
            mIsBeingDragged = false;
            mHeaderImage.setVisibility(View.VISIBLE);
            mHeaderProgress.setVisibility(View.GONE);
            mHeaderText.setText(mPullLabel);
            setHeaderVisibleHeight(0);
            break;
        case PULL_TO_REFRESH:
            mHeaderText.setText(mPullLabel);
            break;
        case RELEASE_TO_REFRESH:
            mHeaderText.setText(mReleaseLabel);
            break;
        case REFRESHING:
            mHeaderImage.setVisibility(View.GONE);
            mHeaderProgress.setVisibility(View.VISIBLE);
            mHeaderText.setText(mRefreshingLabel);
            setHeaderVisibleHeight(mShowViewWhileRefreshing ? getHeaderHeight() : 0);
            break;
        }
        // Called after the header is updated, with the new state and the current mode.
        if (mOnPullEventListener != null) {
            mOnPullEventListener.onPullEvent(this, mState, mMode);
        }
    }

    /**
     * The two listener setters clear each other, so at most one is set. With neither set, a
     * refresh still starts and lasts until onRefreshComplete, with no one told.
     */
    private void callRefreshListener() {
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            mOnRefreshListener2.onPullDownToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With DISABLED, every touch goes to the wrapped view.
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        // While refreshing, no new pull can start; the flag decides whether this view takes the
        // touches.
        if (isRefreshing()) {
            return mDisableScrollingWhileRefreshing;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // A new gesture clears any earlier drag. The start positions are recorded only when
            // the view shows its top.
            mIsBeingDragged = false;
            if (isReadyForPull()) {
                mInitialMotionY = mLastMotionY = event.getY();
                mLastMotionX = event.getX();
            }
            break;
        case MotionEvent.ACTION_MOVE:
            checkDragStart(event);
            break;
        }
        // Returning true once a drag starts takes the rest of the gesture from the child, and
        // later events come to onTouchEvent.
        return mIsBeingDragged;
    }

    /**
     * A move down by more than the touch slop, at the view's top, starts a pull.
     */
    private void checkDragStart(MotionEvent event) {
        if (isReadyForPull()) {
            // dy is positive for a downward move, so an upward move never starts a pull.
            float dy = event.getY() - mLastMotionY;
            float dx = Math.abs(event.getX() - mLastMotionX);
            // With a slop of 8, a down at y 10 and a move to y 23 shifted 4 px sideways give dy 13
            // > 8 and 13 > 4, so the drag starts.
            if (dy > mTouchSlop && (!mFilterTouchEvents || dy > dx)) {
                mIsBeingDragged = true;
                mLastMotionY = event.getY();
                setState(State.PULL_TO_REFRESH);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isPullToRefreshEnabled()) {
            return false;
        }
        if (isRefreshing()) {
            return mDisableScrollingWhileRefreshing;
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            // Reached when no child took the touch: the pull is then followed from here.
            if (isReadyForPull()) {
                mIsBeingDragged = false;
                mInitialMotionY = mLastMotionY = event.getY();
                mLastMotionX = event.getX();
                // Taking the down is needed to receive the moves that follow it.
                return true;
            }
            return false;
        case MotionEvent.ACTION_MOVE:
            if (!mIsBeingDragged) {
                checkDragStart(event);
                // Moves before a drag starts are used up here, so this view keeps the gesture it
                // took on the down.
                return true;
            }
            mLastMotionY = event.getY();
            // Half the travel from the touch-down, never negative: a finger 300 px below the down
            // point shows 150 px of header.
            int distance = Math.round(Math.max(mLastMotionY - mInitialMotionY, 0) / FRICTION);
            setHeaderVisibleHeight(distance);
            // With a 120 px header, 150 px of pull is past the full height, so a release would
            // refresh; moving back up under 120 returns to PULL_TO_REFRESH.
            State state = distance >= getHeaderHeight() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH;
            // Only a change calls setState, so the label and the listener are not hit on every
            // move.
            if (state != mState) {
                setState(state);
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            // A gesture that never became a drag returns false here, so its end goes on to others.
            if (mIsBeingDragged) {
                mIsBeingDragged = false;
                // A release before the full height only hides the header.
                if (mState == State.RELEASE_TO_REFRESH) {
                    setState(State.REFRESHING);
                    callRefreshListener();
                } else {
                    setState(State.RESET);
                }
                return true;
            }
            break;
        }
        return false;
    }

    @Override
    public Mode getMode() {
        return mMode;
    }

    @Override
    public T getRefreshableView() {
        return mRefreshableView;
    }

    @Override
    public boolean getShowViewWhileRefreshing() {
        return mShowViewWhileRefreshing;
    }

    @Override
    public State getState() {
        return mState;
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        return mMode != Mode.DISABLED;
    }

    @Override
    public boolean isRefreshing() {
        return mState == State.REFRESHING;
    }

    @Override
    public void onRefreshComplete() {
        // Does nothing unless refreshing, so an extra or early call can't hide a header in the
        // middle of a pull.
        if (isRefreshing()) {
            setState(State.RESET);
        }
    }

    @Override
    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing) {
        mDisableScrollingWhileRefreshing = disableScrollingWhileRefreshing;
    }

    @Override
    public void setFilterTouchEvents(boolean filterEvents) {
        mFilterTouchEvents = filterEvents;
    }

    /**
     * The header has no line for it: the label is kept only.
     */
    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        mLastUpdatedLabel = label;
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        mHeaderImage.setImageDrawable(drawable);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable, Mode mode) {
        setLoadingDrawable(drawable);
    }

    @Override
    public void setMode(Mode mode) {
        mMode = mode;
        // Turning the view off mid-pull or mid-refresh hides the header at once. The only notice
        // is the pull event for RESET.
        if (mode == Mode.DISABLED && mState != State.RESET) {
            setState(State.RESET);
        }
    }

    @Override
    public void setOnPullEventListener(OnPullEventListener<T> listener) {
        mOnPullEventListener = listener;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        mPullLabel = pullLabel;
        // The pull label shows in both RESET and PULL_TO_REFRESH, so only in those states is the
        // shown text replaced.
        if (mState == State.RESET || mState == State.PULL_TO_REFRESH) {
            mHeaderText.setText(pullLabel);
        }
    }

    @Override
    public void setPullLabel(CharSequence pullLabel, Mode mode) {
        setPullLabel(pullLabel);
    }

    @Override
    public void setPullToRefreshOverScrollEnabled(boolean enabled) {
        mOverScrollEnabled = enabled;
    }

    /**
     * Shows the refreshing header without calling the refresh listener.
     */
    @Override
    public void setRefreshing() {
        setRefreshing(true);
    }

    @Override
    public void setRefreshing(boolean doScroll) {
        // Enters REFRESHING only once; doScroll is not read.
        if (!isRefreshing()) {
            setState(State.REFRESHING);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        mRefreshingLabel = refreshingLabel;
        // The refreshing label is on screen only in REFRESHING.
        if (mState == State.REFRESHING) {
            mHeaderText.setText(refreshingLabel);
        }
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode) {
        setRefreshingLabel(refreshingLabel);
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        mReleaseLabel = releaseLabel;
        // The release label is on screen only in RELEASE_TO_REFRESH.
        if (mState == State.RELEASE_TO_REFRESH) {
            mHeaderText.setText(releaseLabel);
        }
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel, Mode mode) {
        setReleaseLabel(releaseLabel);
    }

    /**
     * The header moves with the finger, without animation: the interpolator is not used.
     */
    @Override
    public void setScrollAnimationInterpolator(Interpolator interpolator) {
    }

    @Override
    public void setShowViewWhileRefreshing(boolean showView) {
        mShowViewWhileRefreshing = showView;
    }

    @Override
    public boolean isDisableScrollingWhileRefreshing() {
        return mDisableScrollingWhileRefreshing;
    }

    @Override
    public boolean isPullToRefreshOverScrollEnabled() {
        return mOverScrollEnabled;
    }

    @Override
    public Mode getCurrentMode() {
        return mMode;
    }

    @Override
    public boolean getFilterTouchEvents() {
        return mFilterTouchEvents;
    }
}
