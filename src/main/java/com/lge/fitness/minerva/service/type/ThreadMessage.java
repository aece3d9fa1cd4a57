package com.lge.fitness.minerva.service.type;

/**
 * MINERVA Thread간 통신의 메세지 Type
 */
public final class ThreadMessage {
    /** Application Framework Request Thread **/
    public static final int PROCESS_FWK_REQUEST = 0;
    /** Application Framework Response Thread **/
    public static final int PROCESS_FWK_RESPONSE = 1;
    /** Http Request Thread **/
    public static final int PROCESS_HTTP_REQUEST = 2;
    /** Http Response Thread **/
    public static final int PROCESS_HTTP_RESPONSE = 3;
    /** Device Command Thread **/
    public static final int PROCESS_DEV_REQUEST = 4;
    /** Device Response Thread **/
    public static final int PROCESS_DEV_RESPONSE = 5;
    /** Device Driver Command Thread **/
    public static final int PROCESS_DEV_DRIVER_REQUEST = 6;
    /** Device Driver Polling **/
    public static final int PROCESS_DEV_DRIVER_POLLING = 7;

}
