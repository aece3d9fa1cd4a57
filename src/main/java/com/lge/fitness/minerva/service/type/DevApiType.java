/*
 * API operation codes that are multiples of 0x00100000 (1 to 6 in bits 20 to 22). Their low 20
 * bits stay clear, and those bits hold every device code (up to 0x00090000) and command code in
 * this package.
 */
package com.lge.fitness.minerva.service.type;

public interface DevApiType {
	public static final int  DEV_API_OPEN						= 1048576;    //0x00100000
	public static final int  DEV_API_CLOSE						= 2097152;    //0x00200000
	public static final int  DEV_API_COMMAND					= 3145728;    //0x00300000
	public static final int  DEV_API_COMMAND_PARCEL 			= 4194304;    //0x00400000
	public static final int  DEV_API_REGISTER_LISTENER 			= 5242880;    //0x00500000
	public static final int  DEV_API_UNREGISTER_LISTENER 		= 6291456;    //0x00600000
}
