package com.velrinia.landing;

/**
 * Holds settings for various environment defined at run time
 * 
 */

public class Initialization {
    
    /**
     * These settings are shared by the whole process. Both stay null until a setter runs.
     */
    private static String Stream_Mode = null;
    private static String ENDPOINT = null;

    /**
     * Get the setting for how frequently data will be pulled
     * @return string
     */
    public static String getStream_Mode() {
        return Stream_Mode;
    }

    /**
     * Set how frequently data will be pulled
     * @param Stream_Mode 
     */
    public static void setStream_Mode(String Stream_Mode) {
        // A switch on a null String throws NullPointerException. Every case falls through to
        // default, so any non-null value is stored as given.
        switch (Stream_Mode){
            case "REALTIME":
                
            case "HOURLY":
                
            case "NIGHTLY":
                
            default:
                Initialization.Stream_Mode = Stream_Mode;
        }
        
    }

    public static String getENDPOINT() {
        return ENDPOINT;
    }

    public static void setENDPOINT(String ENDPOINT) {
        Initialization.ENDPOINT = ENDPOINT;
    }
    
    private void setStreamAlarm(String timeperiod){
        
    }
}
