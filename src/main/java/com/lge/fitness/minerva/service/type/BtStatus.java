/*
 * Bluetooth state codes: INVALID is -1, then on 0, off 1, retry-sync 2.
 */
package com.lge.fitness.minerva.service.type;

public final class BtStatus {
	
	public static final int INVALID		= -1;
	public static final int BT_ON		= 0;
	public static final int BT_OFF		= 1;
	public static final int BT_RETRY_SYNC		= 2;	
	
}
