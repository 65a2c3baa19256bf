package com.nearme.sync.source.pim.contact;

/**
 * The app's own kinds of ContactsContract.Data rows, beside the CommonDataKinds.
 */
public final class AdditionalDataKinds {

    private static final String PREFIX = "vnd.android.cursor.item/vnd.nearme.sync.";

    public static final class UID {
        public static final String CONTENT_ITEM_TYPE = PREFIX + "uid";
    }

    public static final class TimeZone {
        public static final String CONTENT_ITEM_TYPE = PREFIX + "timezone";
    }

    public static final class Revision {
        public static final String CONTENT_ITEM_TYPE = PREFIX + "revision";
    }

    public static final class Geo {
        public static final String CONTENT_ITEM_TYPE = PREFIX + "geo";
    }

    /** A named extension value: KEY holds its name, VALUE its value. */
    public static final class Ext {
        public static final String CONTENT_ITEM_TYPE = PREFIX + "ext";
        public static final String KEY = "data1";
        public static final String VALUE = "data2";
    }
}
