package org.zj2.sdk.wx.user;

import java.util.Collections;

import org.zj2.sdk.wx.WXBaseClient;
import org.zj2.sdk.wx.app.WXAppManager;
import org.zj2.sdk.wx.app.data.WXApp;
import org.zj2.sdk.wx.user.data.WXUserJSAuthResp;
import org.zj2.sdk.wx.user.data.WXUserPhoneResp;

public class WXUserClient extends WXBaseClient {

    /**
     * Exchanges a mini-program js code for the user's openid, unionid and session key.
     */
    public WXUserJSAuthResp jsAuth(String appId, String jsCode) {
        // For an app the manager doesn't know, the secret is sent empty and the API refuses it.
        WXApp app = WXAppManager.getApp(appId);
        return call(WXUserJSAuthResp.class, "/sns/jscode2session", null, "appid", appId,
                "secret", app == null ? null : app.getWxAppSecret(), "js_code", jsCode, "grant_type", "authorization_code");
    }

    /**
     * Exchanges a phone code for the user's phone number, with the app's current access token.
     */
    public WXUserPhoneResp getPhone(String appId, String code) {
        // The token is null until a refresh has fetched one, and is then sent empty. The code
        // travels in a JSON body.
        return call(WXUserPhoneResp.class, "/wxa/business/getuserphonenumber", Collections.singletonMap("code", code),
                "access_token", WXAppManager.getAccessToken(appId));
    }
}
