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

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
    }

    //令牌不写进日志
    @Override
    public String toString() {
        return "LoginBean{access_token=" + (access_token != null ? "***" : null)
                + ", refresh_token=" + (refresh_token != null ? "***" : null)
                + ", expires_in=" + expires_in + "}";
    }
}
