/*
 * Carries a user auth reply on top of the base response fields: session key, union id and open id.
 * fastjson's JSONField names map the reply's snake_case session_key onto sessionKey, while the
 * other two names match their fields.
 */
package org.zj2.sdk.wx.user.data;

import com.alibaba.fastjson.annotation.JSONField;

import org.zj2.sdk.wx.WXBaseResp;

public class WXUserJSAuthResp extends WXBaseResp {

    private static final long serialVersionUID = -3410254398615085854L;

    @JSONField(name = "session_key")
    private String sessionKey;

    @JSONField(name = "unionid")
    private String unionid;

    @JSONField(name = "openid")
    private String openid;

    public String getSessionKey() {
        return sessionKey;
    }

    public String getUnionid() {
        return unionid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setSessionKey(final String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setUnionid(final String unionid) {
        this.unionid = unionid;
    }

    public void setOpenid(final String openid) {
        this.openid = openid;
    }
}
