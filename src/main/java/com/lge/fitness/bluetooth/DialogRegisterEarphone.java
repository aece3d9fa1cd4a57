/*
 * Dialog for registering, connecting or disconnecting a heart-rate earphone. The mode set through
 * setLayoutStatus before creation picks the title, the text, and which before/after panel pair is
 * shown. Opening the HEADSET and A2DP profile proxies is asynchronous; once both have arrived, the
 * panels are checked again. The search buttons send the user to enable Bluetooth or to the
 * Bluetooth settings, and onActivityResult updates the panels on return. Connection callbacks from
 * the Minerva service also switch panels. hasPairingHrm sets the shared mDevice, which the name
 * and address labels read.
 */
package com.lge.fitness.bluetooth;

import android.app.Dialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lge.ble.bluetooth.BleSdkUtils;
import com.lge.fitness.R;
import com.lge.fitness.minerva.MinervaDialogFragment;
import com.lge.fitness.minerva.MinervaUtils;
import com.lge.fitness.minerva.service.CallbackParcel;
import com.lge.fitness.minerva.service.OnRequestCallback;
import com.lge.fitness.minerva.service.type.ReqType;
import com.lge.fitness.util.LLog;

import java.util.Set;

public class DialogRegisterEarphone extends MinervaDialogFragment implements OnRequestCallback, View.OnClickListener {

    /**
     * Values for mLayStatus. An int field starts at 0, so CONNECT_LAY applies if setLayoutStatus
     * is never called.
     */
    public static final int CONNECT_LAY 		= 0;
    public static final int CONNECTING_LAY 		= 1;
    public static final int DISCONNECT_LAY		= 2;
    /**
     * Request codes that onActivityResult matches.
     */
    private static final  int REQUEST_ENABLE_BT	= 2;
    private static final int REQUEST_BLUETOOTH_SETTINGS = 3;

    private BluetoothAdapter mBtAdapter			= null;
    /**
     * Assigned only inside hasPairingHrm, when a matching bonded device reports connected. It is
     * never reset to null afterward.
     */
    private BluetoothDevice mDevice 			= null;
	/**
	 * Both proxies arrive asynchronously through mBluetoothServiceListener and are released in
	 * onDestroy.
	 */
	private BluetoothHeadset mBluetoothHeadset	= null;
	private BluetoothA2dp mBluetoothA2dp		= null;
    private Button mBtnConnectSearch;
    private Button mBtnConnectOk;
    private Button mBtnDisconnectSearch;
    private Button mBtnDisconnectOk;
    private LinearLayout mLayConnectBefore;
    private LinearLayout mLayConnectAfter;
    private LinearLayout mLayDisconnectBefore;
    private LinearLayout mLayDisconnectAfter;
    private TextView mDeviceName;
    private TextView mTxtAddress;
    private TextView mTxtDisDevName;
    private TextView mTxtDisDevAddr;
    private TextView mTxtTitle;
    private TextView mTxtConnectDesc1;
    private TextView mTxtConnectDesc2;

    /**
     * Must be set before onCreateDialog, because initView and the panel choice read it there.
     */
    private int mLayStatus;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		if(mBtAdapter != null) {
	
	        // Both requests return at once. The proxies reach mBluetoothServiceListener later, so
	        // they may still be null while the rest of this method runs.
	        mBtAdapter.getProfileProxy(getActivity(), mBluetoothServiceListener, BluetoothProfile.HEADSET);
	        mBtAdapter.getProfileProxy(getActivity(), mBluetoothServiceListener, BluetoothProfile.A2DP);
		}
		
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.reg_device_earphone_activity,	null);
        // Must run before the panel code below, which uses the views it assigns.
        initView(v);

        ImageView closeDialog = (ImageView)v.findViewById(R.id.dialog_device_connect_close_button);
        closeDialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        }
        );

        if(mLayStatus == CONNECT_LAY || mLayStatus == CONNECTING_LAY ) {
        	// A true result means mDevice is non-null, so the getName call below cannot hit a null
        	// device.
        	if(hasPairingHrm()) {
        		LLog.i("jdoe","hasPairingHrm true");
         		mLayConnectBefore.setVisibility(View.GONE);
        		mLayConnectAfter.setVisibility(View.VISIBLE);

        		mDeviceName.setText(mDevice.getName());
        		// A BluetoothDevice's string form is its hardware address, so this shows the
        		// address in parentheses.
        		mTxtAddress.setText("(" + mDevice + ")");
        	} else {
        		LLog.i("jdoe","hasPairingHrm fale");
        		mLayConnectBefore.setVisibility(View.VISIBLE);
        		mLayConnectAfter.setVisibility(View.GONE);
            }
        } else {
        	LLog.i("jdoe","hasPairingHrm 2");
        	// Disconnect mode always opens on its before panel. The after panel appears from
        	// onActivityResult or a status callback.
        	mLayDisconnectBefore.setVisibility(View.VISIBLE);
        	mLayDisconnectAfter.setVisibility(View.GONE);
        }
        
        mDialog = new Dialog(getActivity(), R.style.Dialog);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(v);
        return mDialog;
    }
    
    /**
     * Finds every view and routes the four buttons to onClick. It then sets the header and body
     * text for the current mode. Connecting mode also hides the search button.
     */
    private void initView(View v) {
        mLayConnectBefore   = (LinearLayout)v.findViewById(R.id.before_search);
        mLayConnectAfter    = (LinearLayout)v.findViewById(R.id.after_search);
        mLayDisconnectBefore = (LinearLayout)v.findViewById(R.id.disconnect_before_search);
        mLayDisconnectAfter = (LinearLayout)v.findViewById(R.id.layout_disconnect_after_search);
        mBtnConnectSearch   = (Button)v.findViewById(R.id.reg_device_searchBtn);
        mBtnConnectOk       = (Button)v.findViewById(R.id.reg_device_close);
        mBtnDisconnectSearch= (Button)v.findViewById(R.id.btn_disconnect_before_ok);
        mBtnDisconnectOk    = (Button)v.findViewById(R.id.btn_disconnect_after_ok);
        mDeviceName			= (TextView)v.findViewById(R.id.device_name);
        mTxtAddress 		= (TextView)v.findViewById(R.id.device_address);
        mTxtDisDevName 		= (TextView)v.findViewById(R.id.txt_disconnect_device_name);
        mTxtDisDevAddr 		= (TextView)v.findViewById(R.id.txt_disconnect_device_address);
        mTxtTitle 			= (TextView)v.findViewById(R.id.txt_header_title);
        mTxtConnectDesc1	= (TextView)v.findViewById(R.id.reg_device_body_text_1);
        mTxtConnectDesc2	= (TextView)v.findViewById(R.id.reg_device_body_text_2);

        mBtnConnectSearch.setOnClickListener(this);
        mBtnConnectOk.setOnClickListener(this);
        mBtnDisconnectSearch.setOnClickListener(this);
        mBtnDisconnectOk.setOnClickListener(this);

        if(mLayStatus == CONNECT_LAY ) {
        	mTxtTitle.setText(R.string.register);
        	mTxtConnectDesc1.setText(R.string.reg_device_reg_earphone_body_text);
        	mTxtConnectDesc2.setText(R.string.reg_device_reg_earphone_body_sub_text);
        } else if( mLayStatus == CONNECTING_LAY ) {
        	mTxtTitle.setText(R.string.connecting);
        	mTxtConnectDesc1.setText(R.string.earphone_connecting_descript1);
            mTxtConnectDesc2.setText(R.string.earphone_connecting_descript2);
            mBtnConnectSearch.setVisibility(View.GONE);
        } else {
        	mTxtTitle.setText(R.string.disconnecting);
        }
    }

    @Override
    public void onServiceConnected() {
    	// Only the connect modes ask for search mode. The request is sent before the parent's
    	// handling runs.
    	if(mLayStatus == CONNECT_LAY || mLayStatus == CONNECTING_LAY )
			getMinervaService().requestDevCommand(this, ReqType.DEV_MERCURY_SEARCH_MODE); // request device connect status
        super.onServiceConnected();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    
    @Override
    public void onDestroy() {
    	// Closes each proxy that has arrived, then drops both references.
    	if(mBtAdapter != null) {
    		if(mBluetoothHeadset != null) {
   				mBtAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
    		}
    		if(mBluetoothA2dp != null) {
	       		mBtAdapter.closeProfileProxy(BluetoothProfile.A2DP, mBluetoothA2dp);
    		}
    		mBluetoothHeadset = null;
    		mBluetoothA2dp = null;
    	}
    	super.onDestroy();
    }

    /**
     * Records whichever proxy arrives. The connect-mode panels refresh only after both proxies are
     * held and a paired earphone is reported connected.
     */
    private final BluetoothProfile.ServiceListener mBluetoothServiceListener = new BluetoothProfile.ServiceListener() {

		@Override
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (BluetoothProfile.HEADSET == profile) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
			} else if (BluetoothProfile.A2DP == profile) {
				mBluetoothA2dp = (BluetoothA2dp) proxy;
			}
			if(mBluetoothHeadset != null && mBluetoothA2dp != null) {
				if(hasPairingHrm() && (mLayStatus == CONNECT_LAY || mLayStatus == CONNECTING_LAY) 
					&& MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mDevice)) {
					mLayConnectBefore.setVisibility(View.GONE);
	        		mLayConnectAfter.setVisibility(View.VISIBLE);

	        		mDeviceName.setText(mDevice.getName());
	        		mTxtAddress.setText("(" + mDevice + ")");
				}
			}
		}

		@Override
		public void onServiceDisconnected(int profile) {
			// Clears the headset proxy whichever profile disconnected, so the both-proxies check
			// fails until the headset proxy arrives again.
			mBluetoothHeadset = null;
		}
	};
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        // Returning from the enable-Bluetooth request changes nothing.
        boolean isPairing = false;
        switch (requestCode) {
			case REQUEST_ENABLE_BT:
	            break;
	
			case REQUEST_BLUETOOTH_SETTINGS:
	        	isPairing = hasPairingHrm();
	            // Only CONNECT_LAY takes this branch. Connecting mode falls into the else branch
	            // together with disconnect mode.
	            if(mLayStatus == CONNECT_LAY ) {
		            if(isPairing && MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mDevice)) {
		                mDeviceName.setText(mDevice.getName());
		            	mTxtAddress.setText("(" + mDevice + ")");
		            	mLayConnectBefore.setVisibility(View.GONE);
		            	mLayConnectAfter.setVisibility(View.VISIBLE);
		            }
	            } else {
	            	// If the earphone is unpaired or not connected, a disconnect request is sent
	            	// and the after panel is shown. Otherwise the before panel stays.
	            	if(!isPairing || !MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, mDevice)) {
	            		getMinervaService().requestDevCommand(this, ReqType.getReqDisconnect(BleSdkUtils.DEV_DEVICE_MERCURY));
	            		mLayDisconnectBefore.setVisibility(View.GONE);
	                	mLayDisconnectAfter.setVisibility(View.VISIBLE);
	                	if(mDevice != null)
	                	{
	                		mTxtDisDevName.setText(mDevice.getName());
	                    	mTxtDisDevAddr.setText("(" + mDevice + ")");
	                	}
	            	} else {
	            		mLayDisconnectBefore.setVisibility(View.VISIBLE);
	                	mLayDisconnectAfter.setVisibility(View.GONE);
	            	}
	            }
	            break;
			default:
				// Any other request code is only logged.
				LLog.e("", "wrong requst Code");
				break;
		}
    }

    /**
     * Scans bonded devices for an exact name match. Any match counts as paired, but mDevice
     * changes only if that device is connected. For example, a paired but never-connected earphone
     * leaves mDevice null and returns false. The result can also be true from an mDevice found on
     * an earlier call. With no adapter it returns false.
     */
    private boolean hasPairingHrm() {
        boolean isPairing = false;
        if(mBtAdapter == null)
            return false;
        Set<BluetoothDevice> pairedDevices = mBtAdapter.getBondedDevices();
        if(pairedDevices.size()>0) {
            for(BluetoothDevice device : pairedDevices) {
                if("LG Heart Rate Earphones".equals(device.getName())) {
                    isPairing = true;
                    // The device is looked up again by address through the default adapter, not
                    // stored as the set element.
                    if(MinervaUtils.isConnectedHrm(mBluetoothHeadset, mBluetoothA2dp, device) )
                    	mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getAddress());
                }
            }
        }
        return (isPairing && mDevice != null)? true : false;
    }

    @Override
    public void onClick(View v) {
        // Both search buttons share one flow: enable Bluetooth if it is off, otherwise open the
        // system Bluetooth settings. onActivityResult handles the return.
        if(v == mBtnConnectSearch || v == mBtnDisconnectSearch) {
        	if(!mBtAdapter.isEnabled()) {
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
            } else {
                Intent newIntent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                startActivityForResult(newIntent, REQUEST_BLUETOOTH_SETTINGS);
            }
        } else if(v == mBtnConnectOk) {
        	// Passes mDevice as last set by hasPairingHrm.
        	onClickOk(mDevice);
        } else if(v== mBtnDisconnectOk) {
        	dismiss();
        }
    }
    
	@Override
	public void onRequestHandled(int reqID, int rspID, CallbackParcel cp) {
		// Nothing to do
	}
	
	@Override
	public void onDeviceConnectStatus(boolean isConnectedBand, boolean isConnectedEarphone, boolean isConnectedHrm) {
		// Status callbacks can arrive after the fragment is detached. In that case there is no
		// activity and nothing is updated.
		if(getActivity() == null)
			return;
        // If the earphone is connected, the connect modes show the device and disconnect mode
        // returns to its before panel. If not, the connect modes return to search and disconnect
        // mode shows its finished panel.
        if(isConnectedEarphone) {
        	if(mLayStatus == CONNECT_LAY || mLayStatus == CONNECTING_LAY ) {
	    		// The view fields stay null until initView runs, so a callback that arrives before
	    		// the dialog is created is skipped.
	    		if(mDeviceName != null && mLayConnectAfter != null && hasPairingHrm()) {
	    			mLayConnectBefore.setVisibility(View.GONE);
	    			mLayConnectAfter.setVisibility(View.VISIBLE);
	            	mDeviceName.setText(mDevice.getName());
	               	mTxtAddress.setText("(" + mDevice + ")");
	            }
        	} else {
    			if(mLayDisconnectBefore != null) {
    				mLayDisconnectBefore.setVisibility(View.VISIBLE);
    				mLayDisconnectAfter.setVisibility(View.GONE);
    			}
            }
        } else {
        	if(mLayStatus == CONNECT_LAY || mLayStatus == CONNECTING_LAY ) {
    			if(mLayConnectBefore != null) {
    				mLayConnectBefore.setVisibility(View.VISIBLE);
        			mLayConnectAfter.setVisibility(View.GONE);
    			}
    		} else {
             	// Device labels are filled only when a device was found earlier. Otherwise the
             	// panel keeps its current text.
             	if(mTxtDisDevName != null) {
             		mLayDisconnectBefore.setVisibility(View.GONE);
                	mLayDisconnectAfter.setVisibility(View.VISIBLE);
                	if(mDevice != null) {
                    	mTxtDisDevName.setText(mDevice.getName());
                    	mTxtDisDevAddr.setText("(" + mDevice + ")");
                	}
            	}
    		}
        }
    }

    /**
     * Takes effect only if called before onCreateDialog. Later calls change the mode checks but
     * not the title or text already set.
     */
    public void setLayoutStatus(int layStatus) {
    	mLayStatus = layStatus;
    }
}
