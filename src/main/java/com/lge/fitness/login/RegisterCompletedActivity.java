/*
 * Shows the outcome of registration, chosen by the boolean extra key.register.issuccess in the
 * launching intent. On success it shows the completion title, an HTML-formatted message built
 * around the member id, and the verification box. On failure it shows the failure title and
 * message and hides both extra texts. Closing returns nowhere in particular, while the right
 * button opens DummyActivity.
 */
package com.lge.fitness.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.util.Util;

public class RegisterCompletedActivity extends TitleActivity {
    private TextView mCompletedRegister;
    private TextView mResendEmailText;
    private TextView mVerificationInfoBox;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.regist_completed);
        super.onCreate(savedInstanceState);
        setIndicatingType(0);

        setPreviousListener(mPreviousListener);
        setNextListener(mNextListener);
        // getExtras() must be non-null, so this screen must be started with that extra; a missing
        // key reads as false and shows the failure view.
        boolean isSuccess = getIntent().getExtras().getBoolean("key.register.issuccess");

        if (isSuccess) {
            setTitle(R.string.reg_completed_title);
            // The TextView fields are assigned only in init(), so they must already be set when
            // this runs after super.onCreate.
            mCompletedRegister.setText(R.string.reg_completed_upper);
            mResendEmailText.setVisibility(View.VISIBLE);

            // The string resource takes the member id as a format argument, and Html.fromHtml
            // turns its markup into styled text.
            Spanned htmlString = Html.fromHtml(getResources().getString(R.string.reg_completed_lower,
                    mPersonalInfo.getMemberId()));

            mResendEmailText.setText(htmlString);
            mVerificationInfoBox.setVisibility(View.VISIBLE);
        } else {
            setTitle(R.string.sign_up_fail_information_popup_title);
            mCompletedRegister.setText(R.string.sign_up_fail_information_popup_content);
            // INVISIBLE rather than GONE keeps the hidden views' space, so the layout does not
            // shift.
            mResendEmailText.setVisibility(View.INVISIBLE);
            mVerificationInfoBox.setVisibility(View.INVISIBLE);
            signUpFailBtn();
        }
    }

    @Override
    protected void onResume() {
        Util.setLocaleByLanguage(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        Util.RecycleUtils.recursiveRecycle(getWindow().getDecorView());
        System.gc();
        super.onDestroy();
    }

    @Override
    protected void init() {
        super.init();

        mCompletedRegister = (TextView) findViewById(R.id.completed_register);
        mResendEmailText = (TextView) findViewById(R.id.send_register_email);
        mVerificationInfoBox = (TextView) findViewById(R.id.verification_info_box);
        setLeftButtonText(R.string.workout_close);
        setRightButtonText(R.string.reg_completed_login);

    }

    @Override
    public void onBackPressed() {
        this.finish();
    }

    private View.OnClickListener mNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Disabled so a repeated tap cannot start the activity twice.
            v.setClickable(false);
            Intent intent = new Intent(RegisterCompletedActivity.this, DummyActivity.class);
            intent.putExtra("extra_go", 2002);
            startActivity(intent);
            finish();
        }
    };

    private View.OnClickListener mPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.setClickable(false);
            RegisterCompletedActivity.this.finish();
        }
    };
}
