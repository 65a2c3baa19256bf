package com.nearme.syncml.protocol;

/**
 * A parameter of a device property (SyncML DevInf). The app only passes these along with a Property.
 */
public class PropParam {
}
