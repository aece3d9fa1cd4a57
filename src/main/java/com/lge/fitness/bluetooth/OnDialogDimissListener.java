/*
 * Callbacks for a dialog closing: plainly, confirmed with a value, or cancelled.
 */
package com.lge.fitness.bluetooth;

import android.app.Dialog;

public interface OnDialogDimissListener {
	public void onDismiss(Dialog dialog);

	public void onDismissOk(Dialog dialog, Object addredd);
	
	public void onDismissCancel(Dialog dialog);
}
