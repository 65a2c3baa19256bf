package com.nearme.sync.common.model;

/**
 * The answer of a request that only reports a result code ("result").
 */
public class BasicResult {

    private int result;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
