/*
 * Read-only holder for an OAuth2 token response; the fields use the JSON keys' underscored names
 * and have no setters.
 */
package com.melvilor.reader.bean;

/**
 * OAuth2 令牌: {"access_token","refresh_token","expires_in"}
 */
public class LoginBean {

    private String access_token;
    private String refresh_token;
    //有效期(秒)
    private long expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }
}
