/*
 * Shows a scrollable list of terms built from a JSON array, makes the user check every term, and
 * then sends the agreed terms to the server on a background thread. setTermList needs the dialog
 * to be created first, because mTermsLayout is only set in initView, which onCreate calls. It
 * fills the shared terms array that all the click listeners index into. Tapping a term's text
 * opens a full-text dialog whose OK checks that term's box. Accept joins the checkbox tags into
 * one parameter and sends one of two commands, chosen by the flag that setApiMP500 sets. The
 * response listener closes this dialog when the reply carries an "account" object.
 */
package com.lge.fitness.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.login.DialogAgreeTerms;
import com.lge.fitness.server.Command;
import com.lge.fitness.server.EPMConnector;
import com.lge.fitness.server.EPMServerCommand;
import com.lge.fitness.server.ResponseListener;
import com.lge.fitness.server.ResultData;
import com.lge.fitness.sharedpreferences.UserSharedPref;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.HttpUtils;
import com.lge.fitness.util.LLog;
import com.lge.fitness.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogAdditionalTermsPrivacyCheck extends DialogBase
{
    public static final String TAG = "DialogAdditionalTermsPrivacyCheck";
    
    private final String EMP_WRONG_PASSWORD = "MP.310.01";
    private final String EMP_INVALID_PASSWORD_SPEC = "MP.310.02";
    
    private final int MAX_TERMS = 4;
    private Context mContext;
    
    private ImageView mClose;
    private Button mAccept;
    
    private ScrollView mTermsScroll;
    private LinearLayout mTermsLayout;
    
    /**
     * Makes Accept send SET_SERVICE instead of SET_TERMS; false by default and changed only
     * through setApiMP500.
     */
    private boolean checkIsService = false;
    
    /**
     * Views and HTML for one term row; a row's index in terms equals the Integer tag on its
     * content view.
     */
    private class Terms
    {
        CheckBox termCheckBox;
        TextView termTitle;
        TextView termContent;
        String termHtml; 
    }
    
    /**
     * Sized by setTermList; the accept listener reads its length, so setTermList must have run
     * before Accept is tapped.
     */
    private Terms[] terms;
    
    public DialogAdditionalTermsPrivacyCheck(Context context)
    {
        super(context);
        this.mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_terms_privacy);
        
        initView();
    }
    
    public void initView()
    {
        mClose = (ImageView) findViewById(R.id.button_cancel);
        // Close only calls dismiss(), not onClickCancel, so a dismiss listener gets onDismiss but
        // never onDismissCancel from it.
        mClose.setOnClickListener(mCloseListener);
        
        mAccept = (Button) findViewById(R.id.btn_accept);
        mAccept.setOnClickListener(mAcceptListener);
        
        mTermsScroll = (ScrollView) findViewById(R.id.terms_scroll);
        mTermsLayout = (LinearLayout) findViewById(R.id.terms_layout);
    }
    
    private View.OnClickListener mShowContentListener = new View.OnClickListener()
    {
        @Override
        public void onClick(final View v)
        {
            
            // The clicked view's tag is the row index set in setTermList; that index picks the
            // stored HTML shown in the detail dialog.
            DialogAgreeTerms mShowContent = new DialogAgreeTerms(mContext);
            mShowContent.show();
            mShowContent.setCanceledOnTouchOutside(false);
            mShowContent.setTitle(R.string.terms_title);
            mShowContent.setContent(terms[(Integer) v.getTag()].termHtml);
            mShowContent.setDialogBaseOnDismissListener(new OnDialogBaseDismissListener()
            {
                
                @Override
                public void onDismissOk(Dialog whichDialog, Object reason)
                {
                    // v is captured, so the same row index is read again when the detail dialog
                    // reports OK, and that row's box gets checked.
                    terms[(Integer) v.getTag()].termCheckBox.setChecked(true);
                }
                
                @Override
                public void onDismissCancel(Dialog whichDialog)
                {
                }
                
                @Override
                public void onDismiss(Dialog whichDialog)
                {
                }
            });
        }
    };
    
    private View.OnClickListener mCloseListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            dismiss();
        }
    };
    
    private View.OnClickListener mAcceptListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            // Accept goes on only when every box is checked: with 3 terms and 2 checked,
            // checkCount is 2, not 3, so the agreement prompt is shown; with no terms, 0 equals 0
            // and it goes on.
            int checkCount = 0;
            for (int i = 0; i < terms.length; i++)
            {
                if (terms[i].termCheckBox.isChecked())
                {
                    checkCount++;
                }
            }
            
            if (checkCount == terms.length)
            {
                if (Util.checkNetworkConnected(mContext))
                {
                    
                    // Joins the tags of checked boxes with commas, e.g. "t1:id1:en:svc" and
                    // "t2:id2:en:svc" become "t1:id1:en:svc,t2:id2:en:svc". Tags are set only when
                    // DEV_CONECT_SERVER is enabled, so otherwise the string stays empty.
                    String agreeTermsStr = "";
                    for (int i = 0; i < terms.length; i++)
                    {
                        if (terms[i].termCheckBox.getTag() != null && terms[i].termCheckBox.isChecked())
                        {
                            
                            if (agreeTermsStr.length() > 0)
                            {
                                agreeTermsStr += ",";
                            }
                            
                            agreeTermsStr += terms[i].termCheckBox.getTag();
                            
                        }
                    }
                    final String termsParams = agreeTermsStr;
                    LLog.d(TAG, "agreeTermsStr = " + agreeTermsStr);
                    // Nothing to send: the dialog just closes without a server request.
                    if (agreeTermsStr.length() == 0)
                    {
                        dismiss();
                        return;
                    }
                    if(FsDebug.DEV_CONECT_SERVER.isEnabled()){
                        // The request runs off the UI thread; the reply arrives through
                        // mSetTermsListener.
                        Thread checkTermsThread = new Thread() {
                            @Override
                            public void run()
                            {
                                Bundle bundle = new Bundle();
                                bundle.putString("terms", termsParams);
                                
                                EPMConnector conn = EPMConnector.getInstance(mContext);
                                // Loads the stored login session (preference slot 45) into the
                                // shared connector; without a valid session an error dialog is
                                // shown and no command is sent.
                                conn.setLoginSession(UserSharedPref.getStringValue(mContext.getApplicationContext(), 45));
                                if (!conn.hasValidSession()) {
                                    Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                                }else{
                                    
                                    Command cmd;
                                    if(checkIsService){
                                        cmd = new Command(EPMServerCommand.SET_SERVICE, bundle, mSetTermsListener);
                                    }else{
                                        cmd = new Command(EPMServerCommand.SET_TERMS, bundle, mSetTermsListener);
                                    }
                                    conn.request(cmd);
                                    
                                    super.run();
                                }
                            } // end run()
                        };
                        checkTermsThread.start();   
                    }
                    
                }
                else
                {
                    ToastDialog toastDialog = new ToastDialog(mContext);
                    toastDialog.setMessage(mContext.getString(R.string.more_connecting_no_network));
                    toastDialog.show();
                }
            }
            else
            {
                // Ask the user to agree to all terms
                CustomDialog dialog = new CustomDialog(mContext);
                dialog.setTitle(R.string.terms_title_agree);
                dialog.setContent(R.string.terms_agree_descript);
                dialog.setCloseBtnDisplay();
                dialog.show();
            }
        }
    };
    
    /*==========================================================
     *
     * Server response.
     *
     ========================================================*/
    private ResponseListener mSetTermsListener = new ResponseListener()
    {
        @Override
        public void onResultOK(final ResultData result)
        {
            ((Activity) mContext).runOnUiThread(new Runnable()
            {
                public void run()
                {
                    if (result != null)
                    {
                        JSONObject json = result.getJsonObj();
                        // An "account" key counts as success: it clears preference flag 52 and
                        // closes the dialog. An "error" key shows the server error. A reply with
                        // neither key leaves the dialog open.
                        if(json.has("account")){
                            UserSharedPref.setBoolean(mContext, 52, false);
                            dismiss();
                        }else if(json.has("error")){
                            Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                        }
                    }
                    else
                    {
                        Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
                    }
                }
            });
        } // end onResultOK()
        
        @Override
        public void onResultError(ResultData result)
        {
            Util.showErrorDialog(mContext, R.string.select_ok, R.string.more_connecting_server_error);
        }
    };
    
    /**
     * Static helper that uses none of this dialog's state; the message is set after show(), and an
     * outside touch doesn't close the dialog.
     */
    public static void showOkDialog(Context ctx, String message)
    {
        DialogOk dialogAddDevice = new DialogOk(ctx);
        dialogAddDevice.show();
        dialogAddDevice.setMessage(message);
        dialogAddDevice.setCanceledOnTouchOutside(false);
        dialogAddDevice.setOkButton();
    }
    
    /**
     * Rebuilds the term rows from termList; getString throws JSONException when an entry lacks
     * termsType, termsID, termsLang or termsSvcCode. Text comes from fetching "url" with
     * HttpUtils.getContents on the calling thread, else from "detail"; with neither key the
     * content stays null.
     */
    public void setTermList(JSONArray termList) throws JSONException
    {
        LLog.d(TAG, "termList.length() = " + termList.length());
        
        // Read once here and captured by every row's layout listener.
        final float subTitleHeight = mContext.getResources().getDimension(R.dimen.terms_sub_title_height);
        final float subTitleMargin = mContext.getResources().getDimension(R.dimen.terms_box_margin_top);
        
        // Create terms
        terms = new Terms[termList.length()];
        
        // Clears earlier rows so a repeated call doesn't add duplicates.
        mTermsLayout.removeAllViews();
        
        for (int i = 0; i < termList.length(); i++)
        {
            // Each entry: termsType, termsID, termsLang, termsSvcCode and either url or detail
            final String termsType = termList.getJSONObject(i).getString("termsType");
            final String termsID = termList.getJSONObject(i).getString("termsID");
            final String termsLang = termList.getJSONObject(i).getString("termsLang");
            final String termsSvcCode = termList.getJSONObject(i).getString("termsSvcCode");
            
            String content = null;
            if (termList.getJSONObject(i).has("url"))
            {
                final String url = termList.getJSONObject(i).getString("url");
                content = HttpUtils.getContents(url);
            }
            else if (termList.getJSONObject(i).has("detail"))
            {
                final String detail = termList.getJSONObject(i).getString("detail");
                content = detail;
            }
            
            // The tag is sent to the server as one item of the comma-separated terms list, in the
            // form type:ID:lang:svcCode.
            final String agressTermsParam = termsType+":"+termsID+":"+termsLang+":"+termsSvcCode;
            View termLayout = LayoutInflater.from(mContext).inflate(R.layout.terms_box, null);
            
            final View marginTop = (View) termLayout.findViewById(R.id.margin);
            // Only rows after the first show the top margin view.
            if (i > 0)
            {
                marginTop.setVisibility(View.VISIBLE);
            }
            terms[i] = new Terms();
            terms[i].termTitle = (TextView) termLayout.findViewById(R.id.terms_title);
            terms[i].termCheckBox = (CheckBox) termLayout.findViewById(R.id.terms_check);
            if(FsDebug.DEV_CONECT_SERVER.isEnabled())
                terms[i].termCheckBox.setTag(agressTermsParam);
            terms[i].termContent = (TextView) termLayout.findViewById(R.id.terms_content);
            terms[i].termContent.setText(Html.fromHtml(content));
            terms[i].termContent.setTag(i);
            terms[i].termContent.setOnClickListener(mShowContentListener);
            
            final int j = i;
            // Each row adds its own one-shot listener that removes itself on the first layout
            // pass, once the scroll view has a measured height, and then sets that row's text
            // height.
            mTermsScroll.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    mTermsScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    
                    // adjust content height depending on number of terms (at most three share the height)
                    int numberTerms = terms.length > 3 ? 3 : terms.length;
                    // Example: scroll height 900, sub-title height 60, margin 20 and four terms
                    // give numberTerms 3 and (900 - (180 + 40)) / 3 = 226.67, so height 226. The
                    // fourth row then lies below the fold and is reached by scrolling. One term
                    // gets 900 - 60 = 840.
                    float contentHeight = (mTermsScroll.getMeasuredHeight() - (subTitleHeight * numberTerms + subTitleMargin * (numberTerms-1))) / (float)numberTerms;
                    terms[j].termContent.setHeight((int) contentHeight);
                }
            });
            
            // Kept for the full-text dialog that mShowContentListener opens.
            terms[i].termHtml = content;
            mTermsLayout.addView(termLayout);
        }
    } // end setTermList(JSONArray termList)
    
    /**
     * Must be called before Accept is tapped to take effect for that request.
     */
    public void setApiMP500(boolean setService){
        checkIsService = setService;
    }
}
