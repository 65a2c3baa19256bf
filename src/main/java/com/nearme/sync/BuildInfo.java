/*
 * Build constants for the package; isInDebugMode compares MODE with "debug" ignoring case, so with
 * the MODE set here it returns true.
 */
package com.nearme.sync;

public class BuildInfo {
    // Package Name
    public static final String PACKAGE_NAME = "com.nearme.sync";

    public static final String DATE         = "20130508";
    public static final String MODE         = "debug";
    public static final String VERSION      = "V2.1.0 (Release)";
    public static final boolean TEST_RECORDING_ENABLED = false;
    
    public static final boolean UNIT_TEST = false;
    
    public static final boolean isInDebugMode() {
        return MODE.equalsIgnoreCase("debug");
    }

}
