package com.lge.fitness.data;

/**
 * Intent Key Constants for Register
 */
public interface RegistIntentConstant {

    /**
     * PersonalInfo Key
     */
    String KEY_PERSONAL_INFO = "key.personal.info";

    /**
	 * Regist success key
	 * 
	 */
    String KEY_REGISTER_ISSUCCESS = "key.register.issuccess";
}
