/*
 * Shows the More screen's Q&A section: a collapsible body with four question lists (band,
 * earphone, app, common) and a service phone number. The body is built either in onCreateView,
 * when Util.getMoreDefault returns 9, or on the first title click; initView then binds the lists
 * and initListener wires the dial action, in that order because initListener uses serviceTelNo.
 * Tapping a question reads the answer at the same index in a parallel string array and shows it in
 * a DialogQnaAnswer. The parent MoreFragment handles opening the body and scrolling to it.
 */
package com.lge.fitness.main.more;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.DialogQnaAnswer;
import com.lge.fitness.login.RegisterCountryActivity;
import com.lge.fitness.main.MoreFragment;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;
import com.lge.fitness.widget.ScrollListView;

/**
 * Q&A section of the More screen. Its body is inflated lazily from a ViewStub on the first title
 * click, or by initMenuOpen when the More tab opens it, so the body fields stay null until then.
 */
public class MoreQnAFragment extends Fragment {
    private static final String TAG = MoreQnAFragment.class.getSimpleName();
    
    private ScrollListView listViewQnABand, listViewQnAHrm;
    private ListView listViewQnAApp, listViewQnACom;
    private MoreFragment mParent;
    private Context mContext;
	private TextView serviceTelNo;

	/**
	 * Null means the stub has not been inflated yet; both initMenuOpen and the title listener test
	 * it to decide whether to inflate and bind.
	 */
	private LinearLayout mQnaBody = null;

    private View root = null;
    private Button btnQnATitle;
    /**
     * Holds the arrow drawable last set on the title button; it is only read inside the title
     * click listener.
     */
    private Drawable stats = null;
    
    public static MoreQnAFragment newInstance() {
        MoreQnAFragment fragment = new MoreQnAFragment();
        return fragment;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		// The activity is already attached when onCreate runs, so this context is available to
		// initMenuOpen, the adapters and the toggle drawables.
		mContext = getActivity();
		super.onCreate(savedInstanceState);
	}

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LLog.d(TAG, "onCreateView !!!");

		View view = inflater.inflate(R.layout.more_qna, null);
		// Reset so that a recreated view gets a fresh body from its own stub rather than keeping
		// the layout of the previous view.
		mQnaBody = null;
		// The cast throws ClassCastException unless this fragment is hosted as a child of
		// MoreFragment; the parent is used for opening and scrolling the section.
		mParent = (MoreFragment) getParentFragment();

		btnQnATitle = (Button) view.findViewById(R.id.btn_qna);
		btnQnATitle.setOnClickListener(mTitleClickListener);
		
		// Runs after the title listener is attached, so the section is fully wired even when it
		// opens at once.
		initMenuOpen(view);
		
        return view;
    }
    
	private void initMenuOpen(View view) {
		// Inflates only when the body is absent and the stored default is 9; the stub is looked up
		// in this fragment's own new view, which is not attached to the parent yet.
		if (mQnaBody == null && Util.getMoreDefault(mContext) == 9) {
			initView(((ViewStub) view.findViewById(R.id.stub_qna_body)).inflate());
			initListener();
		}
		if (mQnaBody != null) {
			// 9 requests the Q&A section to be opened; 0 resets the default
			if (Util.getMoreDefault(mContext) == 9) {
				mQnaBody.setVisibility(View.VISIBLE);
                // The scroll and the reset to 0 run 100 ms later on a Handler created on the main
                // thread. Because the value is reset, the request to open is used once, and a
                // later onCreateView does not open the section again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mParent.setScrollTop(mParent.getView(), R.id.qna);
                        Util.setMoreDefault(mContext, 0);
                    }
                }, 100);			    
			} else {
				mQnaBody.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Binds the inflated body and gives each of the four lists an adapter and an item listener.
     * Each question array must line up with its answer array, because a click indexes both by the
     * same position.
     */
    private void initView(View view){
		mQnaBody = (LinearLayout) view.findViewById(R.id.qna_body);
		serviceTelNo = (TextView) view.findViewById(R.id.qna_service_tel);
		
		if(serviceTelNo != null) {
			// The service number is looked up for the country string stored in UserSharedPref
			// under key 1.
			serviceTelNo.setText(RegisterCountryActivity.Country.getCountryServiceTelNo(mContext,
                    UserSharedPref.getStringValue(mContext, 1)));
		}
		
        listViewQnABand = (ScrollListView) view.findViewById(R.id.qna_band_listview);
        listViewQnAHrm = (ScrollListView) view.findViewById(R.id.qna_earphone_listview);
        listViewQnAApp = (ListView) view.findViewById(R.id.qna_app_listview);
        listViewQnACom = (ListView) view.findViewById(R.id.qna_com_listview);

        String[] arrayBandQna = getActivity().getResources().getStringArray(R.array.qna_band_question);
        QnaAdapter bandAdapter = new QnaAdapter(getActivity(),R.layout.more_qna_item, arrayBandQna);
        listViewQnABand.setAdapter(bandAdapter);
        listViewQnABand.setOnItemClickListener(BandItemListener);

        String[] arrayHrmQna = getActivity().getResources().getStringArray(R.array.qna_earphone_question);
        QnaAdapter hrmAdapter = new QnaAdapter(getActivity(),R.layout.more_qna_item, arrayHrmQna);
        listViewQnAHrm.setAdapter(hrmAdapter);
        listViewQnAHrm.setOnItemClickListener(HrmItemListener);

        String[] arrayAppQna = getActivity().getResources().getStringArray(R.array.qna_app_question);
        QnaAdapter appAdapter = new QnaAdapter(getActivity(),R.layout.more_qna_item, arrayAppQna);
        listViewQnAApp.setAdapter(appAdapter);
        listViewQnAApp.setOnItemClickListener(AppItemListener);

        String[] arrayComQna = getActivity().getResources().getStringArray(R.array.qna_com_question);
        QnaAdapter comAdapter = new QnaAdapter(getActivity(),R.layout.more_qna_item, arrayComQna);
        listViewQnACom.setAdapter(comAdapter);
        listViewQnACom.setOnItemClickListener(ComItemListener);
    }
    
    /**
     * The arrays are read again on each click; with position 2, question [2] and answer [2] go to
     * the dialog. An answer array shorter than its question array throws
     * ArrayIndexOutOfBoundsException.
     */
    private AdapterView.OnItemClickListener BandItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] arrQuestion = getActivity().getResources().getStringArray(R.array.qna_band_question);
            String[] arrAnswer = getActivity().getResources().getStringArray(R.array.qna_band_answer);
            
            showQnaAnswer(arrQuestion[position], arrAnswer[position]);
        }
    };

    private AdapterView.OnItemClickListener HrmItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] arrQuestion = getActivity().getResources().getStringArray(R.array.qna_earphone_question);
            String[] arrAnswer = getActivity().getResources().getStringArray(R.array.qna_earphone_answer);
            
            showQnaAnswer(arrQuestion[position], arrAnswer[position]);
        }
    };

    private AdapterView.OnItemClickListener AppItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] arrQuestion = getActivity().getResources().getStringArray(R.array.qna_app_question);
            String[] arrAnswer = getActivity().getResources().getStringArray(R.array.qna_app_answer);
            
            showQnaAnswer(arrQuestion[position], arrAnswer[position]);
        }
    };
    
    private AdapterView.OnItemClickListener ComItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String[] arrQuestion = getActivity().getResources().getStringArray(R.array.qna_com_question);
            String[] arrAnswer = getActivity().getResources().getStringArray(R.array.qna_com_answer);
            
            showQnaAnswer(arrQuestion[position], arrAnswer[position]);
        }
    };
    
    /**
     * The row count comes from the length of mArray, and each row shows mArray[position] in
     * item_text.
     */
    public class QnaAdapter extends ArrayAdapter<String> {
        private String[] mArray;
        
        public QnaAdapter(Context context, int textViewResourceId,String[] objects) {
            super(context, textViewResourceId, objects);
            mArray = objects;
        }
        
        @Override
        public int getCount() {
            return mArray.length;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // A new row is inflated on every call and convertView is not reused; the outer
            // fragment's mContext supplies the inflater.
            View view = inflater.inflate(R.layout.more_qna_item, null);
            TextView text = (TextView) view.findViewById(R.id.item_text);
            text.setText(mArray[position]);
            return view;
        }
    }

    /**
     * Any dialog already tagged answer_dialog is removed in the same transaction that shows the
     * new one, so a click replaces the open answer instead of stacking another on top; show
     * commits the transaction.
     */
    private void showQnaAnswer(String question, String answer) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("answer_dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        
        DialogQnaAnswer answerDlg = new DialogQnaAnswer(question, answer);
        answerDlg.show(ft, "answer_dialog");
    }

    private void initListener()
    {
    	// serviceTelNo must already be set by initView, so this call has to follow it.
    	serviceTelNo.setOnClickListener(mCallServiceListener);
    }
    
    private View.OnClickListener mCallServiceListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) 
        {
            // ACTION_DIAL opens the dialer with the number filled in but does not place the call;
            // text 123 becomes the URI tel:123.
            Intent callIntent = new Intent(Intent.ACTION_DIAL);
            callIntent.setData(Uri.parse("tel:" + serviceTelNo.getText().toString()));
            
            startActivity(callIntent);
        }
    };
    
    /**
     * Toggles the Q&A body, inflating it from its stub on first use.
     */
    private View.OnClickListener mTitleClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int visibility = View.VISIBLE;
			
			// A ViewStub can be inflated only once and is then gone from the hierarchy. The null
			// check on mQnaBody keeps inflation and listener setup to the first open.
			if (mQnaBody == null) {
				// Here the stub is found through the parent fragment's view, since by click time
				// this fragment's view is part of it.
				ViewStub stub = (ViewStub) getParentFragment().getView().findViewById(R.id.stub_qna_body);
				View inflated = stub.inflate();
				
				initView(inflated);

				initListener();
			}
			
			// The arrow shows the state being switched to: down when collapsing and up when
			// expanding.
			if (mQnaBody.getVisibility() == View.VISIBLE) {
				visibility = View.GONE;
				
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_down);
				// setCompoundDrawables draws nothing unless bounds are set, so the intrinsic size
				// is applied first.
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
			    btnQnATitle.setCompoundDrawables(null, null, stats, null);
			} else {
				stats = mContext.getResources().getDrawable(R.drawable.more_toggle_up);
				stats.setBounds(0, 0, stats.getIntrinsicWidth(), stats.getIntrinsicHeight());
			    btnQnATitle.setCompoundDrawables(null, null, stats, null);
			}
			
			// The parent applies the new visibility to qna_body; this listener never sets it
			// directly.
			mParent.openMoreSetting(mParent.getView(), R.id.qna_body, visibility);
			
			// Scrolling to the section only happens when it opens, again 100 ms later so the
			// parent can apply the change first.
			if (visibility == View.VISIBLE) {
	            new Handler().postDelayed(new Runnable() {
	                @Override
	                public void run() {
	                    mParent.setScrollTop(mParent.getView(), R.id.qna);
	                }
	            }, 100);
			}
		}
    };
}
