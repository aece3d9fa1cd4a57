package com.lge.fitness.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lge.fitness.R;
import com.lge.fitness.data.PersonalInfo;
import com.lge.fitness.data.RegistIntentConstant;

import java.util.Calendar;

/**
 * 회원가입 시 Title부분을 가지고 있는 Activity<br>
 */
public class TitleActivity extends Activity implements RegistIntentConstant {

    protected PersonalInfo mPersonalInfo = null;
    
    private TextView mTitleTextView;
    private TextView mIndicating01, mIndicating02, mIndicating03, mIndicating04, mIndicating05,
            mIndicating06;
    private Button mPreviousBtn, mNextBtn, mExitBtn;

    private static final int AGE_REQUIREMENT_13 = 13;
    private static final int AGE_REQUIREMENT_14 = 14;
    private static final int AGE_REQUIREMENT_18 = 18;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // The extra is read before super.onCreate so that mPersonalInfo is never null by the time
        // init() runs.
        mPersonalInfo = (PersonalInfo) getIntent().getSerializableExtra(
                "key.personal.info");
        /* Personal Information 객체를 전달받지 못한 경우 새로 생성 */
        if (mPersonalInfo == null)
            mPersonalInfo = new PersonalInfo();
        super.onCreate(savedInstanceState);
        // Subclasses must call setContentView before super.onCreate; otherwise every view lookup
        // in init() is null and isVisibleBtn throws.
        init();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing zero resources turns off the transition animation between sign-up steps.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        overridePendingTransition(0, 0);
    }

    
    /** 
     * 회원가입 시 공통으로 사용되어질 View들을 초기화하기 위한 메소드
     */
    protected void init() {
        mTitleTextView = (TextView) findViewById(R.id.titleTextView);
        mIndicating01 = (TextView) findViewById(R.id.indicating01);
        mIndicating02 = (TextView) findViewById(R.id.indicating02);
        mIndicating03 = (TextView) findViewById(R.id.indicating03);
        mIndicating04 = (TextView) findViewById(R.id.indicating04);
        mIndicating05 = (TextView) findViewById(R.id.indicating05);
        mIndicating06 = (TextView) findViewById(R.id.indicating06);

        mPreviousBtn = (Button) findViewById(R.id.title_previous_button);
        mNextBtn = (Button) findViewById(R.id.title_next_button);
        mExitBtn = (Button) findViewById(R.id.btn_exit);

        // Each step starts with Previous and Next shown and Exit hidden.
        isVisibleBtn(false);

        // getBandDeviceId() must not be null. With an empty id there is no sixth step, so its
        // indicator is removed.
        if (mPersonalInfo.getBandDeviceId().length() == 0) {
            mIndicating06.setVisibility(View.GONE);
        }

        // Registration from login skips the fifth step.
        if (mPersonalInfo.isRegisterFromLogin() || mPersonalInfo.isRegisterDeviceFromLogin()) {
            mIndicating05.setVisibility(View.GONE);
        }
    }
    
    /** 
     * 회원가입 시 좌측 상단의 Previous Button의 문자열 id를 설정하기 위한 메소드<br>
     * @param resId - 리소스 문자열 ID
     */
    public void setLeftButtonText(int resId) {
        // This is guarded so it can be called before init(); signUpFailBtn and the listener
        // setters have no such guard.
        if (mPreviousBtn != null)
            mPreviousBtn.setText(resId);
    }

    /** 
     * 회원가입 시 좌측 상단의 Previous Button의 문자열을 설정하기 위한 메소드<br>
     * @param text - 문자열
     */
    public void setLeftButtonText(String text) {
        if (mPreviousBtn != null)
            mPreviousBtn.setText(text);
    }

    /** 
     * 회원가입 시 우측 상단의 Next Button의 문자열 id를 설정하기 위한 메소드<br>
     * @param resId - 리소스 문자열 ID
     */
    public void setRightButtonText(int resId) {
        if (mNextBtn != null)
            mNextBtn.setText(resId);
    }

    /** 
     * 회원가입 시 우측 상단의 Next Button의 문자열을 설정하기 위한 메소드<br>
     * @param text - 문자열
     */
    public void setRightButtonText(String text) {
        if (mNextBtn != null)
            mNextBtn.setText(text);
    }

    /** 
     * 회원가입 실패 시 좌측 상단의 Previous Button이 보이는 형태로 설정해주기 위한 메소드
     */
    public void signUpFailBtn() {
        mExitBtn.setVisibility(View.INVISIBLE);
        mPreviousBtn.setVisibility(View.VISIBLE);
        mNextBtn.setVisibility(View.INVISIBLE);
    }
    
    /** 
     * Exit Button 또는 Previous/Next Button이 보이는 형태로 설정해주기 위한 메소드<br>
     * @param btn - Exit Button이 보이거나 보이지 않거나
     */
    protected void isVisibleBtn(boolean btn) {
        if (btn) {
            mExitBtn.setVisibility(View.VISIBLE);
            mPreviousBtn.setVisibility(View.INVISIBLE);
            mNextBtn.setVisibility(View.INVISIBLE);
        } else {
            mExitBtn.setVisibility(View.INVISIBLE);
            mPreviousBtn.setVisibility(View.VISIBLE);
            mNextBtn.setVisibility(View.VISIBLE);
        }
    }

    /** 
     * Previous Button의 리스너를 설정하는 메소드<br>
     * @param previousListener - 리스너
     */
    protected void setPreviousListener(View.OnClickListener previousListener) {
        mPreviousBtn.setOnClickListener(previousListener);
    }

    /** 
     * Next Button의 리스너를 설정하는 메소드<br>
     * @param nextListener - 리스너
     */
    protected void setNextListener(View.OnClickListener nextListener) {
        mNextBtn.setOnClickListener(nextListener);
    }
    
    /** 
     * Next Button의 클릭을 설정하는 메소드<br>
     * @param clickable - true, false 값
     */
    protected void setNextClickable(boolean clickable) {
        mNextBtn.setClickable(clickable);
    }
    
    /** 
     * Exit Button의 리스너를 설정하는 메소드<br>
     * @param exitListener - 리스너
     */
    protected void setExitListener(View.OnClickListener exitListener) {
        mExitBtn.setOnClickListener(exitListener);
    }

    /** 
     * 회원가입 제목 기본 텍스트 설정하는 메소드<br>
     * @param titleId - resource ID
     */
    @Override
    public void setTitle(int titleId) {
        // This replaces Activity.setTitle without calling super, so only the title text view
        // changes and init() must already have run.
        mTitleTextView.setText(titleId);
    }
    
    /** 
     * 회원가입 제목 View 설정하는 메소드
     * @param type - 회원가입 Title View Type
     */
    public void setIndicatingType(int type) {
        // Steps before the given type are drawn as passed and the given one as selected. Case 0
        // has no break, so it also marks the first indicator. Values outside 0 to 6 change
        // nothing.
        switch (type) {
        case 0:
            findViewById(R.id.indicating_layout).setVisibility(View.GONE);
        case 1:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_sel);
            break;
        case 2:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_pass);
            mIndicating02.setBackgroundResource(R.drawable.top_cue_m_sel);
            break;
        case 3:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_pass);
            mIndicating02.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating03.setBackgroundResource(R.drawable.top_cue_m_sel);
            break;
        case 4:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_pass);
            mIndicating02.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating03.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating04.setBackgroundResource(R.drawable.top_cue_m_sel);
            break;
        case 5:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_pass);
            mIndicating02.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating03.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating04.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating05.setBackgroundResource(R.drawable.top_cue_r_sel);
            break;
        case 6:
            mIndicating01.setBackgroundResource(R.drawable.top_cue_l_pass);
            mIndicating02.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating03.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating04.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating05.setBackgroundResource(R.drawable.top_cue_m_pass);
            mIndicating06.setBackgroundResource(R.drawable.top_cue_r_sel);
            break;
        }
    }

    /* Returns true if the birth date is later than today minus the
     * country's age requirement (MX: 18, US: 13, otherwise 14).
     */
    public boolean getOver(){
        String mCountry = mPersonalInfo.getCountryCode();
        boolean mFlag = false;
        
        Calendar now = Calendar.getInstance();
        // The clone keeps today's time of day, so the comparison depends only on the date.
        Calendar temp = (Calendar) now.clone();
        temp.set(Calendar.YEAR, mPersonalInfo.getBirthYear());
        // PersonalInfo months are 1-based; Calendar months are 0-based.
        temp.set(Calendar.MONTH, mPersonalInfo.getBirthMonth() - 1);
        temp.set(Calendar.DAY_OF_MONTH, mPersonalInfo.getBirthDay());
        
        // getCountryCode() must not be null. Codes are compared case-sensitively.
        if(mCountry.equals("MX")){
            now.add(Calendar.YEAR, - AGE_REQUIREMENT_18);
            // The check is strict. In the US, someone whose 13th birthday is today gets false,
            // meaning the age requirement is met.
            if(now.getTimeInMillis() < temp.getTimeInMillis())
                mFlag = true;
        } else if (mCountry.equals("US")){
            now.add(Calendar.YEAR, - AGE_REQUIREMENT_13);
            if(now.getTimeInMillis() < temp.getTimeInMillis())
                mFlag = true;
        } else {
            now.add(Calendar.YEAR, - AGE_REQUIREMENT_14);
            if(now.getTimeInMillis() < temp.getTimeInMillis())
                mFlag = true;
        }
        
        return mFlag;
    }
}
