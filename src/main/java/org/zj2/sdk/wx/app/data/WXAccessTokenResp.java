/*
 * The token call's answer, mapped by fastjson from the JSON names access_token and expires_in; on
 * an error the token stays null.
 */
package org.zj2.sdk.wx.app.data;

import com.alibaba.fastjson.annotation.JSONField;

import org.zj2.sdk.wx.WXBaseResp;

public class WXAccessTokenResp extends WXBaseResp {
    private static final long serialVersionUID = -1502532935379504398L;

    @JSONField(name = "access_token")
    private String accessToken;

    /**
     * Seconds the token lives.
     */
    @JSONField(name = "expires_in")
    private long expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * A missing expires_in leaves 0, since the field is a primitive long.
     */
    public long getExpiresIn() {
        return expiresIn;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setExpiresIn(final long expiresIn) {
        this.expiresIn = expiresIn;
    }
}
