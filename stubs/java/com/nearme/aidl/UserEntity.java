// Plain stand-in for the account service's sign-in result.
package com.nearme.aidl;

public class UserEntity {
    private final String username;
    private final String authToken;

    public UserEntity(String username, String authToken) {
        this.username = username;
        this.authToken = authToken;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthToken() {
        return authToken;
    }

    /**
     * Always 0 in this stub, as getResultMsg is always "ok", whatever happened at sign-in, while
     * the account service's entity carries the result it reports.
     */
    public int getResult() {
        return 0;
    }

    public String getResultMsg() {
        return "ok";
    }
}
