/*
 * Shared constants for the push feature: server endpoints, the device-class codes that
 * PushUtils.phoneORPad returns, a debug flag held as a string, and channel codes.
 */
package com.zenlanor.privacysecurity.push;

public class PushConstant {
    
    public static final String ADPOSITIONID_URL = "http://applockadmin.example/appController.do?listforjson";
    public static final String ISOPEN_URL = "http://applockadmin.example/appController.do?isopen";
    public static final String HOST = "http://applockadmin.example/";
    public static final int PHONE = 1;
    public static final int PAD = 2;
    
    public static final String DEBUG = "false";
    
    public static final int CHANNL_GP = 1001;
    public static final int CHANNL_MOBO = 1002;
}
