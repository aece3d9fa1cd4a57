/*
 * Large single-button dialog whose layout is set in the constructor, so every setter works right
 * after construction. Title, message and button text are set directly. The battery icon, charge
 * text and last-sync text stay as the layout defines them until their setters make them visible.
 * The cancel icon can be hidden, while the OK button gets no listener here.
 */
package com.lge.fitness.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.fitness.R;

public class DialogOneBtnLarge extends DialogBase {

    private TextView mTitle;
    private TextView mMessage;
    private ImageView mBattery;
    private Button mButton;
    private ImageView mButtonCancel;
    private TextView mLastSyncTime;
    private TextView mTxtBatteryCharge;

    public DialogOneBtnLarge(Context context) {
        super(context);
        this.setLayout();
        this.setCanceledOnTouchOutside(false);
    }

    protected void setLayout() {
        setContentView(R.layout.dialog_one_btn_large);
        mTitle = (TextView) findViewById(R.id.title);
        mMessage = (TextView) findViewById(R.id.message);
        mBattery = (ImageView) findViewById(R.id.battery);
        mButton = (Button) findViewById(R.id.button_ok);
        mButtonCancel = (ImageView) findViewById(R.id.button_cancel);
        mLastSyncTime = (TextView) findViewById(R.id.last_syne_time_message);
        mTxtBatteryCharge = (TextView) findViewById(R.id.text_battery_message);
    }

    public void setTitle(int resid) {
        mTitle.setText(resid);
    }

    /**
     * Hides the cancel icon completely (GONE), so it also takes no space in the layout.
     */
    public void disableButtonCancel() {
        mButtonCancel.setVisibility(View.GONE);
    }

    public void setTitle(CharSequence text) {
        mTitle.setText(text);
    }

    /**
     * Levels below 228 show the charge message string; 228 and above show the literal "100%". In
     * both cases the text and the charging icon are made visible.
     */
    public void setVisibleBatteryCharge(int battLevel) {
        if(battLevel < 228) {
            mTxtBatteryCharge.setText(R.string.battery_charge_message);
        }
        else {
            mTxtBatteryCharge.setText("100%");
        }
        
        mTxtBatteryCharge.setVisibility(View.VISIBLE);
        mBattery.setVisibility(View.VISIBLE);
        mBattery.setImageResource(R.drawable.icon_battery_charge);
    }

    /**
     * Hides only the charge text; the battery icon shown by setVisibleBatteryCharge or setBattery
     * stays visible.
     */
    public void setInvisibleBatteryCharge() {
        mTxtBatteryCharge.setVisibility(View.GONE);
    }

    public void setMessage(int resid) {
        mMessage.setText(resid);
    }

    public void setMessage(CharSequence text) {
        mMessage.setText(text);
    }

    /**
     * Picks one of six icons with strict greater-than bounds. For example, 65 and 80 both give
     * icon_battery_04, while 10 or less gives icon_battery_00. It sets the view's background,
     * whereas setVisibleBatteryCharge sets its image, so both can show on the same view.
     */
    public void setBattery(int battery) {
        mBattery.setVisibility(View.VISIBLE);
        if (battery > 80)
            mBattery.setBackgroundResource(R.drawable.icon_battery_05);
        else if (battery > 60)
            mBattery.setBackgroundResource(R.drawable.icon_battery_04);
        else if (battery > 40)
            mBattery.setBackgroundResource(R.drawable.icon_battery_03);
        else if (battery > 20)
            mBattery.setBackgroundResource(R.drawable.icon_battery_02);
        else if (battery > 10)
            mBattery.setBackgroundResource(R.drawable.icon_battery_01);
        else
            mBattery.setBackgroundResource(R.drawable.icon_battery_00);
    }

    public void setButton(int resid) {
        mButton.setText(resid);
    }

    public void setButton(CharSequence text) {
        mButton.setText(text);
    }

    /**
     * Makes the sync-time text visible; nothing in this class hides it again.
     */
    public void setLastSyncTime(CharSequence text) {
        mLastSyncTime.setVisibility(View.VISIBLE);
        mLastSyncTime.setText(text);
    }
}
