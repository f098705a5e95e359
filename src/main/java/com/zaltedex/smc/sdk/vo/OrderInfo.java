/*
 * Holds one flag, signFromClient, which can be set but has no getter here.
 */
package com.zaltedex.smc.sdk.vo;

public class OrderInfo {

    private boolean signFromClient;

    public void setSignFromClient(boolean signFromClient) {
        this.signFromClient = signFromClient;
    }
}
