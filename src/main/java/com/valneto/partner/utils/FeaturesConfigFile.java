package com.valneto.partner.utils;

public class FeaturesConfigFile {


    
    // Enables the Change Language option
    public static boolean isChangeLanguagesEnable = false;

    /**
     * Mutable static flag; the only one of the three on by default.
     */
    public static boolean isArrivedStateEnable = true;
    
    // Enables the Driver Collect Cash option
    public static boolean isCollectCashEnable = false;


}
