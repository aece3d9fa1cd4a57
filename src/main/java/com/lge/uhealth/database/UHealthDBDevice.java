package com.lge.uhealth.database;

public class UHealthDBDevice {
    /**
     * Defaults to 0xFF (255), unlike the other int fields, which start at 0.
     */
    public int id = 0xFF;           // UH_DEV_ID_XXX -> UTIL_DB_DEVICE_ID_XXX
    public int sync = 0;            // 0 : off, 1 : on
    public int trp = 0;             // UH_TRP_TYPE_XXX -> UTIL_DB_DEVICE_TRP_XXX
    public int prot = 0;            // UH_PROT_TYPE_XXX -> UTIL_DB_DEVICE_PROT_XXX
    public int reg = 0;             // UH_DEV_REG_XXX -> UTIL_DB_DEVICE_REG_XXX
    public int spec = 0;            // UH_DEV_SPEC_XXX -> UTIL_DB_DEVICE_SPEC_XXX
    public int role = 0;            // UH_DEV_ROLE_XXX -> UTIL_DB_DEVICE_ROLE_XXX

    public String name = "";        // Device name
    public String addr = "";        // Device address
    public String man = "";         // Manufacturer name
    public String mod = "";         // Model number
    public String sys = "";         // System ID
    public String srl = "";         // Serial number
    public String sec = "";         // Secure code

    /**
     * Nothing here keeps each length in step with its string. Update both together, e.g. name
     * "Band" with nameLen 4.
     */
    public int nameLen = 0;         // Device name length
    public int addrLen = 0;         // Device address length
    public int manLen = 0;          // Manufacturer name length
    public int modLen = 0;          // Model number length
    public int sysLen = 0;          // System ID length
    public int srlLen = 0;          // Serial number length
    public int secLen = 0;          // Secure code length

    public UHealthDBDevice() {
    }
}
