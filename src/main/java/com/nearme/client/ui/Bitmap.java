package com.nearme.client.ui;

/**
 * An icon of the client framework; the descriptor is the platform's own image (a drawable id on Android).
 */
public class Bitmap {

    private final Object descriptor;

    public Bitmap(Object descriptor) {
        this.descriptor = descriptor;
    }

    public Object getOpaqueDescriptor() {
        return descriptor;
    }
}
