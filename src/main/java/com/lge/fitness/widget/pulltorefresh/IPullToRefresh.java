/*
 * Declares the contract of a pull-to-refresh container that wraps a refreshable view of type T,
 * using the Mode, State and listener types nested in PullToRefreshBase. It covers queries of mode
 * and state, switches for refreshing, scrolling and touch filtering, label and drawable setters,
 * and listener registration.
 */
package com.lge.fitness.widget.pulltorefresh;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Interpolator;

import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase.Mode;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase.OnPullEventListener;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.lge.fitness.widget.pulltorefresh.PullToRefreshBase.State;

public interface IPullToRefresh<T extends View> {

    public Mode getMode();

    public T getRefreshableView();

    public boolean getShowViewWhileRefreshing();

    public State getState();

    public boolean isPullToRefreshEnabled();

    public boolean isRefreshing();

    public void onRefreshComplete();

    public void setDisableScrollingWhileRefreshing(boolean disableScrollingWhileRefreshing);

    public void setFilterTouchEvents(boolean filterEvents);

    public void setLastUpdatedLabel(CharSequence label);

    public void setLoadingDrawable(Drawable drawable);

    public void setLoadingDrawable(Drawable drawable, Mode mode);

    public void setMode(Mode mode);

    public void setOnPullEventListener(OnPullEventListener<T> listener);

    /**
     * There are two listener overloads, for OnRefreshListener and OnRefreshListener2, and both use
     * the same T as the refreshable view.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener);

    public void setOnRefreshListener(OnRefreshListener2<T> listener);

    /**
     * Each label setter comes in two overloads, and one of them also takes a Mode.
     */
    public void setPullLabel(CharSequence pullLabel);

    public void setPullLabel(CharSequence pullLabel, Mode mode);

    public void setPullToRefreshOverScrollEnabled(boolean enabled);

    public void setRefreshing();

    public void setRefreshing(boolean doScroll);

    public void setRefreshingLabel(CharSequence refreshingLabel);

    public void setRefreshingLabel(CharSequence refreshingLabel, Mode mode);

    public void setReleaseLabel(CharSequence releaseLabel);

    public void setReleaseLabel(CharSequence releaseLabel, Mode mode);

    public void setScrollAnimationInterpolator(Interpolator interpolator);

    public void setShowViewWhileRefreshing(boolean showView);

    /**
     * These last four omit the public modifier, but interface methods are implicitly public, so
     * implementers must still declare them public.
     */
    boolean isDisableScrollingWhileRefreshing();

    boolean isPullToRefreshOverScrollEnabled();

    Mode getCurrentMode();

    boolean getFilterTouchEvents();
}
