/*
 * Holds one app's access token together with its app id and its creation and expiry times in epoch
 * milliseconds. It is serialized to JSON for the repository.
 */
package org.zj2.sdk.wx.app.data;

import java.io.Serializable;

public class WXAccessToken implements Serializable {
    private static final long serialVersionUID = -4970545663149657595L;

    private String wxAppId;

    private String accessToken;

    private long createTime;

    /**
     * Set by WXAppManager to 5 seconds before the real expiry; readers treat the token as invalid
     * once the clock passes it.
     */
    private long expireTime;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setWxAppId(final String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setAccessToken(final String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCreateTime(final long createTime) {
        this.createTime = createTime;
    }

    public void setExpireTime(final long expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Used with the setters when a token is built field by field, as WXAppManager does.
     */
    public WXAccessToken(){
    }

    public WXAccessToken(final String wxAppId, final String accessToken, final long createTime, final long expireTime){
        this.wxAppId = wxAppId;
        this.accessToken = accessToken;
        this.createTime = createTime;
        this.expireTime = expireTime;
    }
}
