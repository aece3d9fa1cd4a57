/*
 * Service, connection, sync and boolean status codes. The groups reuse numbers: SERVICE_MAIN,
 * DISCONNECT and FALSE are all 0, while CONNECT and TRUE are 1. A bare value is therefore only
 * meaningful together with its group.
 */
package com.lge.fitness.minerva.service.type;

public interface DevStatus {

	public static final int  SERVICE_MAIN	                   = 0x00000000;
	public static final int  SERVICE_REGISGER                  = 0x00000001;
	
	public static final int  DISCONNECT                        = 0x00000000;
	public static final int  CONNECT                           = 0x00000001;
	/**
	 * 0xFFFFFFFF overflows a positive int, so Java stores it as -1.
	 */
	public static final int  CONNECT_NONE                      = 0xFFFFFFFF;
	public static final int  SYNC_FAIL                         = 0x00000002;
        public static final int  SYNC_BT_OFF                       = 0x00000003;
	
	public static final int  FALSE                           = 0x00000000;
	public static final int  TRUE                            = 0x00000001;
        /**
         * Value 4 continues the sync codes 2 and 3, though it is declared after FALSE and TRUE.
         */
        public static final int  SYNC_WRONG_ID                   = 0x00000004;	
}
