package com.nearme.syncml.protocol;

/**
 * A device property (SyncML DevInf CTCap), e.g. "TEL" with the values "HOME", "WORK". The app reads only the name
 * and the values; the other descriptors are taken for the call's sake.
 */
public class Property {

    private final String propName;
    private final String[] valEnums;

    public Property(String propName, String dataType, int maxOccur, int maxSize, boolean noTruncate, String[] valEnums,
            String displayName, PropParam[] propParams) {
        this.propName = propName;
        this.valEnums = (valEnums == null) ? new String[0] : valEnums;
    }

    public String getPropName() {
        return propName;
    }

    public String[] getValEnums() {
        return valEnums;
    }
}
