/*
 * Shows a collapsible list of stored notices in a larger "more" screen, reading them newest first
 * through one cursor over the notice content provider. That one cursor feeds the list adapter, the
 * unread check that toggles the "new" icon, and the row-click handler, and it is closed only in
 * onDestroy. The list body sits in a ViewStub that is inflated the first time it must be shown,
 * either on creation or from the title button. Opening the body through the title button runs a
 * refresh unless a debug flag is enabled: the server's notice list is fetched on a worker thread,
 * local notices missing from it are deleted, and the list is redrawn on the UI thread. Tapping a
 * row opens a detail dialog, and closing that dialog re-runs the unread check.
 */
package com.lge.fitness.main.more;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lge.fitness.R;
import com.lge.fitness.bluetooth.OnDialogDimissListener;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.dialog.DialogLoading;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.main.adapter.NotisCursorAdapter;
import com.lge.fitness.minerva.data.BandNotisData;
import com.lge.fitness.minerva.service.devframework.DevDbHelper;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.ScrollListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class MoreNotisFragment extends Fragment {

	private static final String TAG = MoreNotisFragment.class.getSimpleName();
	private LinearLayout 		mNotisBody = null;
	private NotisCursorAdapter 		notisCursor;
	
	private MoreFragment mParent;
	private ScrollListView mMoreNotisListView;
	private Button btnNotisTitle;
	private View root = null;
	private Context mContext;
	private Drawable stats = null;
	private static final String TAG_NOTICE_LIST = "noticeList";
	private static final String TAG_NOTICE_SEQ = "noticeSeq";
	private ScrollView mScrollView;
	private Cursor cursor = null;
	private ImageView mImgNoticeIcon;
	private DialogLoading mDialogLoading;
	private ArrayList<String> dbNoticeSeqList = new ArrayList<String>();
	private ArrayList<String> delNoticeSeqList = new ArrayList<String>();

	public static MoreNotisFragment newInstance() {
		MoreNotisFragment moreHistoryFragment = new MoreNotisFragment();

		return moreHistoryFragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Kept as the Activity so the worker-thread callbacks can later cast it and post UI work
		// with runOnUiThread.
		mContext = getActivity();

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LLog.d(TAG, "onCreateView !!!");
		View view = inflater.inflate(R.layout.more_notis, null);
		// The view is built anew on each call, so a body kept from an earlier view must not count
		// as already inflated.
		mNotisBody = null;
		
		// Sorted by _id descending, and the same order is seen by the adapter and the click
		// handler, so a list position is also a cursor row.
		cursor = mContext.getContentResolver().query(FitnessDb.Notis.CONTENT_URI, null, null, null, "_id desc");
		mImgNoticeIcon = (ImageView) view.findViewById(R.id.notis_new_icon);
		mParent = (MoreFragment) getParentFragment();
		btnNotisTitle = (Button) view.findViewById(R.id.btn_notis);
		btnNotisTitle.setOnClickListener(mTitleClickListener);
		initMenuOpen(view);
		checkNotice();
		return view;
	}

	// Shows the "new" icon while any notice is still unread.
	private void checkNotice() {
		boolean viewNoti = false;
		int i = 0;
		
		// The counter stops the loop after getCount rows; with 3 rows it reads rows 0, 1 and 2 and
		// then breaks. A row counts as unread only when its notisread string equals "0".
		if(cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			do {
				String NotisRead = cursor.getString(cursor.getColumnIndex("notisread"));
				if(NotisRead.equals("0")) viewNoti = true;				
				i++;
				if(i>=cursor.getCount()){
					break;
				}
			} while(cursor.moveToNext());
		}
		
		if(viewNoti) mImgNoticeIcon.setVisibility(View.VISIBLE);
		else mImgNoticeIcon.setVisibility(View.GONE);
	}

	private void initMenuOpen(View view){
		// Here the body opens on creation. After 100 ms the parent scrolls to the notice section
		// and the stored default is set to 0, so this opening happens only once.
		if (Util.getMoreDefault(mContext) == 8){
			if(mNotisBody==null){
				// A ViewStub can be inflated only once, and the null check on mNotisBody keeps
				// this to the first time.
				View stubView = ((ViewStub)view.findViewById(R.id.stub_notis_body)).inflate();
				initView(stubView);
				initListener();
			}
			mNotisBody.setVisibility(View.VISIBLE);			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {					
					if(mParent != null){
						mParent.setScrollTop(mParent.getView(), R.id.notis);
					} else {
						LLog.d(TAG, "mParent is null");
					}
					Util.setMoreDefault(mContext, 0);
				}
			}, 100L);			
		} else {
			if(mNotisBody!=null){
				mNotisBody.setVisibility(View.GONE);
			}
		}
	}

	private void initView(View view) {
		mNotisBody = (LinearLayout) view.findViewById(R.id.notis_body);
		mMoreNotisListView = (ScrollListView)view.findViewById(R.id.more_notis_listview);
		// The outer scroll view is looked up in the activity's layout, not in this fragment's
		// view, and the touch listener depends on it.
		mScrollView = (ScrollView)getActivity().findViewById(R.id.scrollView);
		
		mMoreNotisListView.setOnTouchListener(onTouchListener);
		
		// The adapter wraps the shared cursor, so moving that cursor elsewhere, as checkNotice
		// does, also moves the cursor the adapter reads.
		notisCursor = new NotisCursorAdapter(mContext, cursor);
		mMoreNotisListView.setAdapter(notisCursor);
		
		mMoreNotisListView.setOnItemClickListener(onItemClickListener);
	}

	private OnDialogDimissListener mOnDismissListener = new OnDialogDimissListener(){
		@Override
		public void onDismissOk(Dialog dialog, Object data) {
			
		}

		@Override
		public void onDismissCancel(Dialog dialog) {
			
		}

		@Override
		public void onDismiss(Dialog dialog) {
			checkNotice();			
		}
		
	};	
	
	// Keeps the outer scroll view from stealing touches while the list is being dragged.
	private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			
			// While a gesture is in progress the parent is told not to intercept. On ACTION_UP
			// interception is allowed again. Returning false lets the list itself still handle the
			// touch.
			if(event.getAction() == MotionEvent.ACTION_UP){
				mScrollView.requestDisallowInterceptTouchEvent(false);
			} else {				
				mScrollView.requestDisallowInterceptTouchEvent(true);
			}
				
			return false;

		}
	};
	
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
	        // The row is read by moving the shared cursor to the tapped position, which works
	        // because the adapter lists the cursor's rows in the same order.
	        cursor.moveToPosition(position);
	        
	        LLog.d(TAG, "cursor : " + cursor.moveToPosition(position) );
	        
	        String NotisSeq = cursor.getString(cursor.getColumnIndex("notisseq"));
	        String NotisType = cursor.getString(cursor.getColumnIndex("notistype"));
	        String NotisTitle = cursor.getString(cursor.getColumnIndex("notistitle"));
	        String NotisStartDate = cursor.getString(cursor.getColumnIndex("notisstartdate"));
	        String NotisEndDate = cursor.getString(cursor.getColumnIndex("notisenddate"));
	        String NotisMsg = cursor.getString(cursor.getColumnIndex("notismessage"));
	        String NotisRead = cursor.getString(cursor.getColumnIndex("notisread"));
	        
		    LLog.d(TAG, "cursor NotisSeq: " + NotisSeq );
		    LLog.d(TAG, "cursor NotisType: " + NotisType );
		    LLog.d(TAG, "cursor NotisTitle: " + NotisTitle );
		    LLog.d(TAG, "cursor NotisStartDate: " + NotisStartDate );
		    LLog.d(TAG, "cursor NotisEndDate: " + NotisEndDate );
		    LLog.d(TAG, "cursor NotisMsg: " + NotisMsg );
		    LLog.d(TAG, "cursor NotisRead: " + NotisRead );
		    // Every column of the row is copied into the data object, so the dialog does not
		    // depend on the cursor's position after it opens.
		    BandNotisData notisData = new BandNotisData();
		    
		    notisData.NotisSeq = NotisSeq;
		    notisData.NotisType = NotisType;
		    notisData.NotisTitle = NotisTitle;
		    notisData.NotisStartDate = NotisStartDate;
		    notisData.NotisEndDate = NotisEndDate;
		    notisData.NotisMessage = NotisMsg;
		    notisData.NotisRead = NotisRead;
	        
			DialogMoreNotis startNotisDialog = new DialogMoreNotis(mContext, notisData);
			startNotisDialog.setCanceledOnTouchOutside(false);
			// The dialog may change a notice's read state, so its dismissal re-runs checkNotice to
			// update the "new" icon.
			startNotisDialog.setDialogBaseOnDismissListener(mDialogDismissListener);
			startNotisDialog.show();
		}
	};
	
	/**
	 * Only onDismiss does work here; the OK and cancel callbacks are empty.
	 */
	private DialogBase.OnDialogBaseDismissListener mDialogDismissListener = new DialogBase.OnDialogBaseDismissListener(){
		@Override
		public void onDismiss(Dialog dialog) {
			checkNotice();
		}

		@Override
		public void onDismissOk(Dialog dialog, Object data) {
			
		}

		@Override
		public void onDismissCancel(Dialog dialog) {
			
		}
	};
	
	private void initListener(){
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LLog.d(TAG, "cursor onActivityResult" );


	}
	
	@Override
	public void onResume() {
		super.onResume();
		LLog.d(TAG, "cursor onResume" );

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LLog.d(TAG, "cursor onDestroy" );
		// The cursor outlives each view and is closed only when the fragment itself is destroyed.
		if (cursor != null) {
			cursor.close();
		}
	}
	
	private View.OnClickListener mTitleClickListener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			int visibility = View.VISIBLE;
			// If the body was not opened on creation, it is inflated here. The stub is found in
			// the parent fragment's view.
			if(mNotisBody==null){
				View stubView = ((ViewStub)getParentFragment().getView().findViewById(R.id.stub_notis_body)).inflate();
				initView(stubView);
				initListener();
			}
			// A visible body is hidden and gets the down arrow, and a hidden one gets the up
			// arrow. setBounds is required because setCompoundDrawables draws a drawable at its
			// bounds.
			if (mNotisBody.getVisibility() == View.VISIBLE) {
				visibility = View.GONE;
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight()	);
				btnNotisTitle.setCompoundDrawables(null, null, stats, null);	
	        }
	        else {
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight()	);
				btnNotisTitle.setCompoundDrawables(null, null, stats, null);
	        }
			
			// The parent fragment applies the new visibility to the body.
			mParent.openMoreSetting(mParent.getView(), R.id.notis_body, visibility);
			if (visibility == View.VISIBLE) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mParent.setScrollTop(mParent.getView(), R.id.notis);
					}
				}, 100L);
				// The server refresh runs only when the body opens, not when it closes.
				updateNoticeListFromServer();
			}	
		}
	};
	
	// A refresh that brings no list ends here too: the list is shown again and the loading dialog
	// closes.
	private final Runnable mEndRefresh = new Runnable() {
		@Override
		public void run() {
			mMoreNotisListView.setVisibility(View.VISIBLE);
			if (mDialogLoading != null) {
				mDialogLoading.dismiss();
			}
		}
	};

	//Delete Notice History in the Device Local DB.
	private void updateNoticeListFromServer(){
		// The list stays hidden behind a loading dialog that cannot be cancelled until one of the
		// refresh endings runs.
		mMoreNotisListView.setVisibility(View.INVISIBLE);
		mDialogLoading = new DialogLoading(getActivity());
		mDialogLoading.setCancelable(false);
		mDialogLoading.show();

		// When this debug flag is enabled, no request is sent.
		if (!FsDebug.DEV_CES_CONECT_SERVER.isEnabled()) {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					Bundle bundle = new Bundle();
					bundle.putString("searchStartNoticeSeq", "0");

					FitnessConnection.getInstance().searchNotice(mContext,
							bundle, new ResponseListener() {

								@Override
								public void onResultOK(ResultData data) {

									LLog.d(TAG, "[dev] onResultOK");
									try {
										// The reply must hold noticeListRoot with a noticeList
										// array. If either is missing, a JSONException is thrown
										// and the catch below ends the refresh through
										// mEndRefresh.
										JSONArray jsonNoticeList = data.getJsonObj()
												.getJSONObject("noticeListRoot")
												.getJSONArray(TAG_NOTICE_LIST);

										// These lists are fields reused on every refresh, so they
										// are emptied first.
										dbNoticeSeqList.clear();
										delNoticeSeqList.clear();
										
										//Get noticeSeq List from the Notice DB, through a cursor of this thread's own:
										//the list's cursor is positioned by the UI thread as it binds rows
										Cursor seqCursor = mContext.getContentResolver().query(FitnessDb.Notis.CONTENT_URI, null, null, null, "_id desc");
										if(seqCursor != null && seqCursor.getCount() > 0){
											seqCursor.moveToFirst();
											do{
												String dbNoticeSeq = seqCursor.getString(seqCursor.getColumnIndex("notisseq"));
												dbNoticeSeqList.add(dbNoticeSeq);
											}while(seqCursor.getCount() > 0 && seqCursor.moveToNext());
										}
										if(seqCursor != null){
											seqCursor.close();
										}
									
										// Each local sequence is looked up in the server list, and
										// any that is not found is queued for deletion. For
										// example, if the database holds 5, 4 and 3 and the server
										// lists 5 and 3, only 4 is deleted.
										for(int i = 0; i < dbNoticeSeqList.size(); i++){
											String dbNoticeSeq = dbNoticeSeqList.get(i);
											boolean bFind = false;
										
											for(int j = 0; j < jsonNoticeList.length(); j++){
												String srvNoticeSeq = jsonNoticeList.getJSONObject(j).getString(TAG_NOTICE_SEQ);
												LLog.d(TAG, "[dev] DB : " + dbNoticeSeq + ", Server : " + srvNoticeSeq);
												
												if(dbNoticeSeq.equals(srvNoticeSeq)){
													LLog.d(TAG, "[dev] Find!");
													bFind = true;
													break;
												}
											}
											
											if(!bFind){
												LLog.d(TAG, "[dev] Delete : " + dbNoticeSeq);
												delNoticeSeqList.add(dbNoticeSeq);
											}
										}
										for(int i = 0; i < delNoticeSeqList.size(); i++){
											// Deletion is done after the comparison loop, one
											// database call per queued sequence.
											DevDbHelper.getInstance(mContext).deleteNotis(delNoticeSeqList.get(i));
										}				

										((Activity)mContext).runOnUiThread(new Runnable() {
											@Override
											public void run() {
												// The ending runs on the UI thread because it
												// touches the adapter, the list and the dialog.
												notisCursor.notifyDataSetChanged();
												mMoreNotisListView.setVisibility(View.VISIBLE);
												
												if (mDialogLoading != null) {
													mDialogLoading.dismiss();
												}												
											}
										});
										
									} catch (JSONException e) {
										e.printStackTrace();
										((Activity)mContext).runOnUiThread(mEndRefresh);
									}
								}

								@Override
								public void onResultError(ResultData data) {
									// A failed request ends the same way, with the list shown
									// again and the dialog closed, and with no deletions.
									LLog.d(TAG, "[dev] onResultError : ");
									
									((Activity)mContext).runOnUiThread(mEndRefresh);
								}

							});
				}

			});
			// The request and the database work run on this thread, leaving the UI thread free
			// while the loading dialog is showing.
			thread.start();
		}		
	}
}
