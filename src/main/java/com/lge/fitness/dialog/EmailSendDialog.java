/*
 * Builds a support-email form dialog in which a collapsible list picks the question type and text
 * fields take the title, body and reply address. The send button validates the form and posts the
 * request through FitnessConnection, with this fragment as the response listener. Text watchers
 * keep completeness and length-cap flags up to date, and the send listener reads the completeness
 * flags instead of re-checking the content and address fields. Network callbacks hop onto the UI
 * thread, then either show a failure toast or show a success toast and close the dialog two
 * seconds later.
 */
package com.lge.fitness.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.fitness.R;
import com.lge.fitness.db.provider.FitnessDb;
import com.lge.fitness.server.FitnessConnection;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Serves as its own click listener for the request-type list and as its own listener for the send
 * request's result.
 */
public class EmailSendDialog extends DialogFragment implements ResponseListener, AdapterView.OnItemClickListener {

    private View mView;

    private Dialog mDialog;

    private ListView mEmailReqListView;

    private TextView mTxtType;

    private EditText mTxtTitle;

    private EditText mEditTextContent;

    private EditText mEditTextEmailAddr;

    private Button mButtonSend;

    /**
     * Position of the chosen request type in the list, starting at 0; sent as questionType.
     */
    private int mType = 0;

    private RelativeLayout mEmailTitleRL;

    private RelativeLayout mListViewRL;

    private ImageView mArrowButton;

    private Toast mToast;

    /**
     * Set while the content length is at its cap, so afterTextChanged shows the limit toast only
     * on the edit that first reaches the cap, not on every later edit at the cap.
     */
    private boolean mIsMaxContents;

    private boolean mIsMaxAddress;

    /**
     * True when the address field holds non-blank text; the send listener reads this flag rather
     * than the field itself.
     */
    private boolean mIsWriteAddress;

    private boolean mIsWriteContents;

    private static final int MAX_LENGTH_OF_CONTENT = 500;

    private static final int MAX_LENGTH_OF_ADDRESS = 50;

    @Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // One Toast object is reused for every message in this dialog by changing its text before
        // showing it.
        mToast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);// Just
        // create
        // object
        // for
        // use
        // later
        mView = inflater.inflate(R.layout.more_dialog_email_send, null);

        mArrowButton = (ImageView) mView.findViewById(R.id.request_type_img);

        mEmailReqListView = (ListView) mView.findViewById(R.id.email_request_listview);
        mEmailTitleRL = (RelativeLayout) mView.findViewById(R.id.email_title_RL);
        mListViewRL = (RelativeLayout) mView.findViewById(R.id.email_listview_RL);
        String[] arrayReqType = getActivity().getResources().getStringArray(R.array.email_request_type);
        // Each row is built by SpinnerAdapter from arrayReqType, so list positions match the
        // indices handled in onItemClick.
        SpinnerAdapter spinnerAdapter = new SpinnerAdapter(getActivity(), R.layout.email_spinner_dropdown_item,
                arrayReqType);
        mEmailReqListView.setAdapter(spinnerAdapter);
        mEmailReqListView.setOnItemClickListener(this);
        // Tapping the title row opens or closes the type list; see mOnTitleClickListener.
        mEmailTitleRL.setOnClickListener(mOnTitleClickListener);
        mTxtType = (TextView) mView.findViewById(R.id.email_title_txtview);
        mTxtTitle = (EditText) mView.findViewById(R.id.edit_title_edit);
        ImageView btnCancel = (ImageView) mView.findViewById(R.id.button_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismiss(mDialog);
            }
        });
        mButtonSend = (Button) mView.findViewById(R.id.button_ok);
        mButtonSend.setOnClickListener(mSendEmailListener);

        // email contents edit
        mEditTextContent = (EditText) mView.findViewById(R.id.email_content_edit);
        mEditTextContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {
                String content = text.toString();
                // Whitespace-only content counts as not written, so the send listener rejects it.
                if ((content != null) && (content.trim().length() == 0)) {
                    mIsWriteContents = false;
                } else {
                    mIsWriteContents = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Example: reaching 500 characters with the flag false shows the toast and sets
                // the flag, and deleting down to 499 clears it, so the toast can appear again when
                // the cap is reached next time.
                if (arg0.length() >= MAX_LENGTH_OF_CONTENT) {
                    if (!mIsMaxContents && mToast != null) {
                        mToast.setText(
                                getString(R.string.popup_max_char_reached_msg, MAX_LENGTH_OF_CONTENT));
                        mToast.show();
                    }
                    mIsMaxContents = true;
                } else {
                    mIsMaxContents = false;
                }
            }

        });

        // Filters run in array order: the special-character filter first, then the length cap. The
        // anonymous LengthFilter subclass shows a toast whenever the parent returns non-null,
        // which means the input was cut short or refused.
        mEditTextContent.setFilters(new InputFilter[] {filterSpecialChar,new InputFilter.LengthFilter(MAX_LENGTH_OF_CONTENT) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                if (rst != null) {
                    mIsMaxContents = true;
                    if (mToast != null) {
                        mToast.setText(getString(R.string.popup_max_char_reached_msg, MAX_LENGTH_OF_CONTENT));
                        mToast.show();
                    }
                }
                return rst;
            }

        }
                });

        // Reads member_Id from the first PersonalInfo row to prefill the address field; userId
        // stays empty when the query returns null or no rows.
        Cursor c = getActivity().getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
        String userId = "";
        if (c != null) {
            if (c.moveToFirst()) {
                userId = c.getString(c.getColumnIndexOrThrow("member_Id"));
            }
            c.close();
        }

        mEditTextEmailAddr = (EditText) mView.findViewById(R.id.email_address_edit);
        mEditTextEmailAddr.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence text, int arg1, int arg2, int arg3) {

                String addr = text.toString();
                if ((addr != null) && (addr.trim().length() == 0)) {
                    mIsWriteAddress = false;
                } else {
                    mIsWriteAddress = true;
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Same once-per-reach toast logic as the content field, with a cap of 50
                // characters.
                if (arg0.length() >= MAX_LENGTH_OF_ADDRESS) {
                    if (!mIsMaxAddress && mToast != null) {
                        mToast.setText(
                                getString(R.string.popup_max_char_reached_msg, MAX_LENGTH_OF_ADDRESS));
                        mToast.show();
                    }
                    mIsMaxAddress = true;
                } else {
                    mIsMaxAddress = false;
                }

            }
        });
        // Set after the watcher is attached so that the watcher computes mIsWriteAddress for the
        // prefilled text; otherwise the flag would stay false even with an address shown.
        mEditTextEmailAddr.setText(userId);

        mDialog = new Dialog(getActivity(), R.style.Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(mView);
        return mDialog;
    }

    /**
     * Shows a modal CustomDialog with a fixed title, the given message resource and a close
     * button; used for the send listener's validation errors.
     */
    public void showAlertDialog(Context context, int strId) {
        CustomDialog customDialog = new CustomDialog(getActivity());
        customDialog.setTitle(R.string.connect_login_ok);
        customDialog.setContent(strId);
        customDialog.setCloseBtnDisplay();
        customDialog.show();
    }

    private View.OnClickListener mOnTitleClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The title row's selected state serves as the open/closed flag for the list: selected
            // shows the list with the down arrow. onItemClick clears it again.
            v.setSelected(!v.isSelected());
            if (v.isSelected()) {
                mListViewRL.setVisibility(View.VISIBLE);
                mArrowButton.setImageResource(R.drawable.icon_email_arrow_dn);
            } else {
                mListViewRL.setVisibility(View.GONE);
                mArrowButton.setImageResource(R.drawable.icon_email_arrow_up);
            }
        }
    };

    private final View.OnClickListener mSendEmailListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Checks run in the order title, content, address, and the first failure shows a popup
            // and focuses that field, so one tap reports one error. The title is not trimmed, so a
            // title of spaces passes.
            if ((mTxtTitle.getText().length() == 0) || mTxtTitle.getText().toString().equals("")) {
                showAlertDialog(getActivity(), R.string.popup_email_notitle_error);
                mTxtTitle.requestFocus();
            } else if (!mIsWriteContents) {
                showAlertDialog(getActivity(), R.string.popup_email_nocontent_error);
                mEditTextContent.requestFocus();
            } else if (!mIsWriteAddress) {
                showAlertDialog(getActivity(), R.string.popup_email_noaddress_error);
                mEditTextEmailAddr.requestFocus();
            } else {
                Bundle parameters = new Bundle();
                String userId = null;
                // The user id is queried again at send time, independent of what was typed in the
                // address field; it stays null when no row exists.
                Cursor c = getActivity().getContentResolver().query(FitnessDb.PersonalInfo.CONTENT_URI, null, null, null, null);
                if (c != null) {
                    if (c.moveToFirst()) {
                        userId = c.getString(c.getColumnIndexOrThrow("member_Id"));
                    }
                    c.close();
                }

                parameters.putString("userName", userId);
                // The list position is sent as a decimal string, e.g. the third entry gives "2".
                parameters.putString("questionType", Integer.toString(mType));
                parameters.putString("questionTitle", mTxtTitle.getText().toString());
                // The typed text is placed as-is inside a minimal HTML body.
                String contents = "<html><head></head><body>" + mEditTextContent.getText() + "</body></html>";
                parameters.putString("content", contents);
                parameters.putString("answerEmail", mEditTextEmailAddr.getText().toString());
                // The outcome arrives later through onResultOK or onResultError on this fragment.
                FitnessConnection.getInstance().questionEmail(
                		getActivity().getApplicationContext(),
                        parameters, EmailSendDialog.this);
            }
        }
    };

    public InputFilter filterSpecialChar = new InputFilter() {

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                Spanned dest, int dstart, int dend) {
            // Rejects the whole inserted chunk if it contains any of * / \ ? : < > | or a double
            // quote. Returning an empty string drops the chunk, while returning source keeps it
            // unchanged.
            Pattern ps = Pattern.compile("[\\*/\\\\\\?:<>\\|\"]+");
            if (ps.matcher(source).find()) {
                if (mToast != null) {
                    mToast.setText(R.string.popup_invalid_character);
                    mToast.show();
                }
                return "";
            } else {
                return source;
            }
        }
    };

    @Override
    public void onResultOK(ResultData data) {
        // Skipped when the fragment has no activity, because the UI work below needs one; the
        // runOnUiThread call keeps the toast and dialog work on the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    JSONObject json = data.getJsonObj();

                    // A 204 status counts as success without a body. Otherwise a JSON body without
                    // an "error" key is success, and a body with "error", or no parsed body at
                    // all, is failure.
                    if (data.getResponseCode() == 204) {
                        successSend();
                    } else if (json != null) {
                        if (json.has("error")) {
                            failSend();
                        } else {
                            successSend();
                        }
                    } else {
                        failSend();
                    }

                }
            });
        }
    }

    @Override
    public void onResultError(ResultData data) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    failSend();
                }
            });
        }
    }

    private void successSend() {
        if (mToast != null) {
            mToast.setText(R.string.popup_send_success);
            mToast.show();
        }

        // The Handler is created while running on the UI thread, so the dismissal also runs there,
        // 2000 ms after the success toast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                onDismiss(mDialog);
            }
        }, 2000);
    }

    private void failSend() {
        if (mToast != null) {
            mToast.setText(R.string.popup_send_fail);
            mToast.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        mType = pos;

        // Positions 0 to 3 pick fixed labels; any other position still updates mType but leaves
        // the label unchanged.
        if (pos == 0) {
            mTxtType.setText(R.string.popup_email_edit_type_one);
        } else if (pos == 1) {
            mTxtType.setText(R.string.popup_email_edit_type_two);
        } else if (pos == 2) {
            mTxtType.setText(R.string.popup_email_edit_type_three);
        } else if (pos == 3) {
            mTxtType.setText(R.string.popup_email_edit_type_four);
        }

        // Collapses the list and resets the arrow and selected state so the next title tap reopens
        // it.
        mListViewRL.setVisibility(View.GONE);
        mArrowButton.setImageResource(R.drawable.icon_email_arrow_up);

        mEmailTitleRL.setSelected(false);

    }

}
