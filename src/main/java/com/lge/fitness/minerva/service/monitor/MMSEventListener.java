/*
 * Receiver that logs each incoming action and MIME type. For a WAP push that carries extras, it
 * sends a new MMS-received broadcast through the context it was called with.
 */
package com.lge.fitness.minerva.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lge.fitness.util.LLog;

public class MMSEventListener extends BroadcastReceiver{
	private Context mContext;
	private final String TAG="MMSEventListener";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		this.mContext = context;
		
		String action = intent.getAction();
		String type= intent.getType();

		LLog.d(TAG,"action "+action);
		LLog.d(TAG,"type "+type);
		
		/** wapPush start */
		if ( action.equals("android.provider.Telephony.WAP_PUSH_RECEIVED") ) {
			
			Bundle dataBundle = intent.getExtras();	
		
			// A push without extras sends nothing; the new intent carries only its action and none
			// of the push data.
			if (null != dataBundle) {
				Intent mIntent = new Intent();
				mIntent.setAction("android.provider.Telephony.MMS_RECEIVED");
				mContext.sendBroadcast(mIntent);
			}
		}

	}
}
