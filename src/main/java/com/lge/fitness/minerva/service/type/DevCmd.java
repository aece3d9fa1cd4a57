/*
 * Integer command codes, grouped by device into blocks: a BT type pair, then band, Mercury, Polar
 * and Zephyr commands. Each block's values share the hex hundreds digit, so each block fits one of
 * the decimal ranges in the comments. For example, 0x201 is 513, inside 512~767. Within a block,
 * values are neither declared in numeric order nor gap-free. Check a new code against every
 * constant in its block, not just the last one listed.
 */
package com.lge.fitness.minerva.service.type;

public interface DevCmd {
	// BT TYPE (1~255 per Mask)
	public static final int  DEV_CMD_BT_TYPE_NORMAL							= 0x00000000;
	/**
	 * NORMAL is 0 and BLE is 1, below every device block, so neither can equal a device command
	 * value here.
	 */
	public static final int  DEV_CMD_BT_TYPE_BLE							= 0x00000001;
	
	// DEVICE BAND  (256~511 per Mask)
	public static final int  DEV_CMD_BAND_CONNECT							= 0x00000101;
	public static final int  DEV_CMD_BAND_DISCONNECT						= 0x00000102;
	
	public static final int  DEV_CMD_BAND_WORKOUT_START						= 0x00000103;
	public static final int  DEV_CMD_BAND_WORKOUT_STOP						= 0x00000104;
	public static final int  DEV_CMD_BAND_WORKOUT_PAUSE						= 0x00000105;
	public static final int  DEV_CMD_BAND_WORKOUT_RESUME					= 0x00000106;
	public static final int  DEV_CMD_BAND_WORKOUT_GET_DATA					= 0x00000107;
	public static final int  DEV_CMD_BAND_SYNC          					= 0x00000108;
	public static final int  DEV_CMD_BAND_SET_POFILE    					= 0x00000109;
	
	/**
	 * The values are hex, so 0x110 (272) follows 0x109 (265), and 0x10A through 0x10F have no
	 * constant in this block.
	 */
	public static final int  DEV_CMD_BAND_INIT          				   	= 0x00000110;
	public static final int  DEV_CMD_BAND_ADD_NEW        			    	= 0x00000111;
	public static final int  DEV_CMD_BAND_PAIRING        			    	= 0x00000112;
	/**
	 * No constant in this interface takes 0x113; the block steps from 0x112 to 0x114.
	 */
	public static final int  DEV_CMD_BAND_PRACEL_TEST 			        	= 0x00000114;
	public static final int  DEV_CMD_BAND_MUSIC_PLAY      			    	= 0x00000115;
	public static final int  DEV_CMD_BAND_MUSIC_PAUSE     			    	= 0x00000116;
	public static final int  DEV_CMD_BAND_BATTERY			            	= 0x00000117;
	public static final int  DEV_CMD_BAND_MUSIC_FORWARD   				    = 0x00000118;
	public static final int  DEV_CMD_BAND_MUSIC_BACKWARD  			    	= 0x00000119;
	public static final int  DEV_CMD_BAND_CLEAR_USER_PROFILE  		   		= 0x00000122;
	public static final int  DEV_CMD_BAND_AUTO_SYNC	  			        	= 0x00000123;
	/**
	 * Value order and declaration order differ here: 0x121 is declared after 0x122 and 0x123, and
	 * 0x120 comes later still.
	 */
	public static final int  DEV_CMD_BAND_RETRY_PAIRING             		= 0x00000121;
	public static final int  DEV_CMD_BAND_HRM_PUT             		        = 0x00000139;	
	public static final int  DEV_CMD_BAND_SEND_ACK             		        = 0x00000120;
	public static final int  DEV_CMD_BAND_DATA_REFRESH                      = 0x00000128;
        public static final int  DEV_CMD_BAND_FIRMWARE_UPGRADE                  = 0x00000126;
        public static final int  DEV_CMD_BAND_LINK                 		        = 0x00000129;
        public static final int  DEV_CMD_BAND_OPEN_MUSIC                        = 0x00000124;
        public static final int  DEV_CMD_BAND_WORKOUT_HR_PUT                  = 0x00000125;
        public static final int  DEV_CMD_BAND_FIRMWARE_UPGRADE_BT                  = 0x00000136;
        public static final int  DEV_CMD_BAND_OTAU_ABNORMAL_STOP                  = 0x00000137;
        public static final int  DEV_CMD_BAND_DISABLE                      = 0x00000138;
        /**
         * Firmware codes are spread across the block (0x126, 0x132, 0x136, 0x140, 0x141) rather
         * than kept together, so look a code up by value, not by its neighbours.
         */
        public static final int  DEV_CMD_BAND_FIRMWARE_FORCE_UPGRADE            = 0x00000132;
        public static final int  DEV_CMD_BAND_WRONG_ID_DISCONNECT               = 0x00000130;
        public static final int  DEV_CMD_BAND_WRONG_ID_UPDATE                   = 0x00000131;
        public static final int  DEV_CMD_BAND_WORKOUT_GET_HRDATA                   = 0x00000133;
        public static final int  DEV_CMD_BAND_WORKOUT_POLLING_START                 = 0x00000134;
        public static final int  DEV_CMD_BAND_WORKOUT_POLLING_STOP                  = 0x00000135;
        public static final int  DEV_CMD_BAND_FIRMWARE_RETRY_UPGRADE            = 0x00000140;
        public static final int  DEV_CMD_BAND_FIRMWARE_STOP                        = 0x00000141;
        public static final int  DEV_CMD_BAND_COUNT_TIMER_START                         = 0x00000142;

        /**
         * 0x127 fills the one value missing between 0x126 and 0x128 above. With it, every value
         * from 0x120 to 0x142 has exactly one constant.
         */
        public static final int  DEV_CMD_BAND_WORKOUT_GET_STATE = 0x00000127;

        /**
         * 0x501 is 1281 in decimal, above the Zephyr range of 1024~1279. It lies outside every
         * range named in this interface, although it is declared among the band codes.
         */
        public static final int DEV_CMD_WAHOO_WORKOUT_RESUME = 0x00000501;



         // DEVICE MERCURY (512~767)
        public static final int  DEV_CMD_MERCURY_WORKOUT_START					= 0x00000201;
        /**
         * Every Mercury code falls between 0x201 (513) and 0x224 (548), inside the 512~767 range
         * named above.
         */
        public static final int  DEV_CMD_MERCURY_WORKOUT_STOP					= 0x00000202;
        public static final int  DEV_CMD_MERCURY_WORKOUT_PAUSE          	    = 0x00000203;
        public static final int  DEV_CMD_MERCURY_WORKOUT_RESUME         	    = 0x00000204;
        
        public static final int  DEV_CMD_MERCURY_DEVICE_CONNECT					= 0x00000205;
        public static final int  DEV_CMD_MERCURY_DEVICE_DISCONNECT              = 0x00000206;
        public static final int  DEV_CMD_MERCURY_CHECK_CONNETION          	    = 0x00000207;
        public static final int  DEV_CMD_MERCURY_WORKOUT_GET_DATA				= 0x00000208;
        public static final int  DEV_CMD_MERCURY_DEVICE_RECONNECT         	    = 0x00000209;
        
        /**
         * As in the band block, 0x210 follows 0x209 because the values are hex, so 0x20A to 0x20F
         * are unassigned.
         */
        public static final int  DEV_CMD_MERCURY_REOPEN         	            = 0x00000210;
        public static final int  DEV_CMD_MERCURY_START_HRM         	            = 0x00000211;
        public static final int  DEV_CMD_MERCURY_STOP_HRM         	            = 0x00000212;
	    /**
	     * The HRM workout codes 0x213 to 0x216 follow the same start, stop, pause, resume order as
	     * 0x201 to 0x204.
	     */
	    public static final int  DEV_CMD_MERCURY_WORKOUT_START_HRM				= 0x00000213;
        public static final int  DEV_CMD_MERCURY_WORKOUT_STOP_HRM				= 0x00000214;
        public static final int  DEV_CMD_MERCURY_WORKOUT_PAUSE_HRM          	= 0x00000215;
        public static final int  DEV_CMD_MERCURY_WORKOUT_RESUME_HRM         	= 0x00000216;
        public static final int  DEV_CMD_MERCURY_WORKOUT_GET_HRDATA         	= 0x00000217;
        /**
         * VERSION (0x219) is declared before BATTERY (0x218), so the lower value comes second.
         */
        public static final int  DEV_CMD_MERCURY_VERSION            	        = 0x00000219;    
        public static final int  DEV_CMD_MERCURY_BATTERY            	        = 0x00000218;    
        public static final int  DEV_CMD_MERCURY_OUT_OF_EAR   					= 0x00000220;
        public static final int  DEV_CMD_MERCURY_SEARCH_MODE   					= 0x00000221;
        public static final int  DEV_CMD_MERCURY_POLLING_STOP   				= 0x00000222;
        public static final int  DEV_CMD_MERCURY_WORKOUT_INIT                   = 0x00000223;
        public static final int  DEV_CMD_MERCURY_WORKOUT_GOAL_STOP              = 0x00000224;
                                                                         
        // DEVICE POLAR (768~1023)                                       
        // POLAR FOR WORKOUT            									                         
        public static final int  DEV_CMD_POLAR_WORKOUT_RESUME					= 0x00000301;      
        /**
         * The Polar block has no start, stop or pause code. RESUME takes 0x301 (769), and the rest
         * run 0x302 to 0x307.
         */
        public static final int  DEV_CMD_POLAR_CONNECT							= 0x00000302;      
        public static final int  DEV_CMD_POLAR_DISCONNECT    		            = 0x00000303;      
        public static final int  DEV_CMD_POLAR_RECONNECT    		   	        = 0x00000304;      
        public static final int  DEV_CMD_POLAR_START_HRM    		            = 0x00000305;      
        public static final int  DEV_CMD_POLAR_STOP_HRM     		            = 0x00000306;      
        public static final int  DEV_CMD_POLAR_BATTERY            	            = 0x00000307;      
                                                                               
        // DEVICE ZEPHYR (1024~1279)                                           
        // ZEPHYR FOR WORKOUT                                                  
        public static final int  DEV_CMD_ZEPHYR_WORKOUT_START					= 0x00000401;
        /**
         * Zephyr codes run from 0x401 (1025) to 0x408 (1032), inside 1024~1279.
         */
        public static final int  DEV_CMD_ZEPHYR_WORKOUT_RESUME					= 0x00000402;
        public static final int  DEV_CMD_ZEPHYR_CONNECT    		   	        = 0x00000403;
        public static final int  DEV_CMD_ZEPHYR_DISCONNECT					    = 0x00000404;
        public static final int  DEV_CMD_ZEPHYR_RECONNECT    		   	        = 0x00000405;
        /**
         * Each device has its own HRM start and stop pair (Mercury 0x211/0x212, Polar 0x305/0x306,
         * Zephyr 0x406/0x407). Code that handles HRM start must therefore match each device's
         * value separately.
         */
        public static final int  DEV_CMD_ZEPHYR_START_HRM    		   	        = 0x00000406;
        public static final int  DEV_CMD_ZEPHYR_STOP_HRM    		   	        = 0x00000407;        
        public static final int  DEV_CMD_ZEPHYR_BATTERY            	        = 0x00000408;
}
