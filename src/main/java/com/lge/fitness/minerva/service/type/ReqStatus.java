/*
 * Request states: INVALID is -1, then normal 0, waiting to send 1, sending 2, processing response
 * 3.
 */
package com.lge.fitness.minerva.service.type;

public final class ReqStatus {
	
	public static final int INVALID					= -1;
	public static final int REQ_NORMAL					= 0;
	public static final int REQ_WAIT_FOR_SEND			= 1;
	public static final int REQ_ON_SENDING				= 2;
	public static final int REQ_PROCESSING_RESPONSE	= 3;
	

}
