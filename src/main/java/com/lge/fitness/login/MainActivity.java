/*
 * Start screen that offers login or device registration, returns the choice to its caller as a
 * DummyActivity result code, and then finishes. On creation it asks the user to turn Bluetooth on
 * if the device has an adapter that is switched off.
 */
package com.lge.fitness.login;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lge.fitness.R;
import com.lge.fitness.util.Util;

public class MainActivity extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main_activity);
		
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getDefaultAdapter returns null on devices without Bluetooth, so no prompt is shown
        // there.
        if (adapter != null && !adapter.isEnabled())
        {
	        Intent bleIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
	        startActivity(bleIntent);
        }
        
		Button longBtn = (Button)findViewById(R.id.loginBtn);
		longBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				// Login needs a network connection; without one an alert is shown and this screen
				// stays open.
				if(!Util.checkNetworkConnected(MainActivity.this))
					Util.toAlertBox(MainActivity.this, getResources().getString(R.string.more_connecting_no_network));
				else{
					setResult(DummyActivity.RESULT_CODE_GO_LOGIN);
					finish();					
				}
			}
		});
		
		Button regBtn = (Button)findViewById(R.id.registerBtn);
		regBtn.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				setResult(DummyActivity.RESULT_CODE_GO_REGISGER);
				finish();
			}
		});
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
}
