/*
 * Shows one sign-up step listing the agreement texts held in mPersonalInfo, each in its own
 * inflated box with a checkbox and an HTML preview. Tapping a preview opens it in a dialog, and
 * that dialog's OK checks the matching box. Next goes on only when every box is checked. It then
 * saves the email choice, builds a comma-joined agreement parameter if the server flag is on, and
 * starts the account or age step. Previous and Back start the device or country step instead, and
 * every exit passes mPersonalInfo along under the "key.personal.info" extra.
 */
package com.lge.fitness.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.dialog.CustomDialog;
import com.lge.fitness.dialog.DialogBase;
import com.lge.fitness.util.FsDebug;
import com.lge.fitness.util.Util;

public class TermsPrivacyActivity extends TitleActivity implements RadioGroup.OnCheckedChangeListener {
    private ScrollView mTermsScroll;
    private LinearLayout mTermsLayout;
    private CheckBox mEmailReceive;
    /**
     * Holds one entry per agreement text, at the same index as getAgreeTermsContentHtml and, when
     * the server flag is on, getAgreeTermsParam.
     */
    private Terms[] terms;

    private class Terms {
        TextView termTitle;
        CheckBox termCheckBox;
        TextView termContent;
        String termHtml;
    }
    
    /**
     * Finds the term through the Integer index that onCreate stores as the tag of each content
     * view; the dialog is shown before its title and content are set.
     */
    private View.OnClickListener mShowContentListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            DialogAgreeTerms mShowContent = new DialogAgreeTerms(TermsPrivacyActivity.this);
            mShowContent.show();
            mShowContent.setCanceledOnTouchOutside(false);
            mShowContent.setTitle(R.string.terms_title);
            mShowContent.setContent(terms[(Integer) v.getTag()].termHtml);
            mShowContent.setDialogBaseOnDismissListener(new DialogBase.OnDialogBaseDismissListener() {

                @Override
                public void onDismiss(Dialog dialog) {
                    
                }

                @Override
                public void onDismissOk(Dialog dialog, Object data) {
                    // Reads the tapped view's index tag again, so OK checks the box of the term
                    // that was opened.
                    terms[(Integer) v.getTag()].termCheckBox.setChecked(true);
                }

                @Override
                public void onDismissCancel(Dialog dialog) {
                    
                }
                
            });
        }
    };

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because TitleActivity.onCreate calls init(),
        // which looks up views in this layout; reversing the order would leave those views null.
        setContentView(R.layout.terms_privacy);
        super.onCreate(savedInstanceState);

        setTitle(R.string.terms_title);
        // Type 2 marks the first progress indicator as passed and the second as selected.
        setIndicatingType(2);

        float subTitleHeight = getResources().getDimension(R.dimen.terms_sub_title_height);
        float subTitleMargin = getResources().getDimension(R.dimen.terms_box_margin_top);

        // mPersonalInfo is ready here because super.onCreate took it from the intent or created a
        // new one.
        String[] agreeTermsContent = mPersonalInfo.getAgreeTermsContentHtml();
        terms = new Terms[agreeTermsContent.length];
        mTermsLayout.removeAllViews();

        for (int i = 0; i < agreeTermsContent.length; i++) {
            View termBox = LayoutInflater.from(this).inflate(R.layout.terms_box, null);

            View marginTop = termBox.findViewById(R.id.margin);
            // Only boxes after the first make their margin view visible, so the first box keeps
            // its layout default.
            if (i > 0) {
                marginTop.setVisibility(View.VISIBLE);
            }

            terms[i] = new Terms();
            terms[i].termTitle = (TextView) termBox.findViewById(R.id.terms_title);
            terms[i].termCheckBox = (CheckBox) termBox.findViewById(R.id.terms_check);
            if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                String[] agreeTermsParam = mPersonalInfo.getAgreeTermsParam();
                // Stores the server parameter for this term in the checkbox tag; mNextListener
                // joins these tags.
                terms[i].termCheckBox.setTag(agreeTermsParam[i]);
            }
            terms[i].termContent = (TextView) termBox.findViewById(R.id.terms_content);
            terms[i].termContent.setText(Html.fromHtml(agreeTermsContent[i]));
            // The index tag lets the shared mShowContentListener find this term.
            terms[i].termContent.setTag(i);
            terms[i].termContent.setOnClickListener(mShowContentListener);
            // A final copy of i is taken so the layout listener below can read it.
            final int j = i;
            // Share the scroll view's height among at most three visible terms
            mTermsScroll.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself on its first call, so each term's height
                            // is set once; one listener is added per term.
                            mTermsScroll.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            int termsLength = terms.length;
                            if (termsLength > 3)
                                termsLength = 3;

                            // The subtitles and the gaps between boxes are subtracted, then the
                            // remainder is split evenly. With height 900, subtitle 60 and margin
                            // 20, two terms get (900-(120+20))/2 = 380 each. Five terms are capped
                            // at three: (900-(180+40))/3 ≈ 226, so the extra terms are reached by
                            // scrolling.
                            final float termContentHeight = (mTermsScroll.getMeasuredHeight() - (termsLength
                                    * subTitleHeight + subTitleMargin * (termsLength - 1)))
                                    / termsLength;
                            terms[j].termContent.setHeight((int) termContentHeight);

                        }
                    });
            terms[i].termHtml = agreeTermsContent[i];
            mTermsLayout.addView(termBox);
        }

    }

    @Override
    protected void onResume() {
        // The locale is applied before super.onResume.
        Util.setLocaleByLanguage(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The whole view tree is recycled before a collection is requested and the activity is
        // torn down.
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void init() {
        // super.init finds the title buttons, which setPreviousListener and setNextListener need.
        super.init();

        setPreviousListener(mPreviouseListener);
        setNextListener(mNextListener);
        mTermsScroll = (ScrollView) findViewById(R.id.terms_scroll);
        mTermsLayout = (LinearLayout) findViewById(R.id.terms_layout);

        mEmailReceive = (CheckBox) findViewById(R.id.email_receive_check);
        // Restores the email checkbox from the stored choice.
        if (mPersonalInfo.getCheckReceiveEmail()) {
            mEmailReceive.setChecked(true);
        } else {
            mEmailReceive.setChecked(false);
        }
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Next is disabled against repeated taps; only the warning dialog's dismiss enables it
            // again, because the success path finishes the activity.
            v.setClickable(false);

            int checkCount = 0;
            for (int i = 0; i < terms.length; i++) {
                if (terms[i].termCheckBox.isChecked()) {
                    checkCount++;
                }
            }

            // Continues only when every term checkbox is checked.
            if (checkCount == terms.length) {
                mPersonalInfo.setCheckReceiveEmail(mEmailReceive.isChecked());
                if (FsDebug.DEV_CONECT_SERVER.isEnabled()) {
                    // The first tag is always added, and later tags only when they are non-null.
                    // For example, tags A, null, C give "A,C".
                    String agreeTermsSendParam = "";
                    agreeTermsSendParam += terms[0].termCheckBox.getTag();
                    for (int i = 1; i < terms.length; i++) {
                        if (terms[i].termCheckBox.getTag() != null) {
                            agreeTermsSendParam += ",";
                            agreeTermsSendParam += terms[i].termCheckBox.getTag();
                        }                        
                    }
                    mPersonalInfo.setAgreeTermsSendParam(agreeTermsSendParam);
                }
                mPersonalInfo.setAgreeTerms(true);

                Intent intent;
    
                // A sign-up that began neither from login nor from Facebook goes to account
                // creation; otherwise it goes to the age step.
                if (!mPersonalInfo.isRegisterFromLogin() && !mPersonalInfo.isRegisterFromFacebook()){
                    intent = new Intent(getApplicationContext(), RegisterAccountActivity.class);
                    intent.putExtra("key.personal.info", mPersonalInfo);
                    startActivity(intent);
                } else {
                    intent = new Intent(getApplicationContext(), RegisterAgeActivity.class);
                    intent.putExtra("key.personal.info", mPersonalInfo);
                    startActivity(intent);
                }
                finish();

            } else {
                CustomDialog dialog = new CustomDialog(TermsPrivacyActivity.this);
                dialog.setTitle(R.string.terms_title_agree);
                dialog.setContent(R.string.terms_agree_descript);
                dialog.setCloseBtnDisplay();
                // Enables Next again once the "must agree" dialog closes, so the user can retry.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        v.setClickable(true);
                    }
                });
                dialog.show();
            }
        }
    };

    private View.OnClickListener mPreviouseListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Disables the button so a second tap cannot start a second navigation.
            v.setClickable(false);
            onBackPressed();
        }
    };

    @Override
    public void onBackPressed() {
        Intent intent;
        
        // Back goes to the device step for sign-ups from login and to the country step otherwise.
        // It finishes this activity instead of calling super.onBackPressed.
        if(mPersonalInfo.isRegisterFromLogin()){
            intent = new Intent(getApplicationContext(), RegDeviceActivity.class);
            intent.putExtra("key.personal.info", mPersonalInfo);
            startActivity(intent);
        } else {
            intent = new Intent(getApplicationContext(), RegisterCountryActivity.class);
            intent.putExtra("key.personal.info", mPersonalInfo);
            startActivity(intent);
        }
        
        finish();
    }

}
