/*
 * Holds a user's account fields; getUCAcountName simply returns ucAccount.
 */
package com.nearme.sync.model;

public class AccountEntity {
    /**登录账号名称*/
    public String ucAccount;
    public String mToken;
    public String account;

    /**获取登录名 */
    public String getUCAcountName() {
        return ucAccount;
    }

}
