/*
 * Asks /cgi-bin/token for an app's access token with the client-credential grant, sending appid
 * and secret in the query of a GET.
 */
package org.zj2.sdk.wx.app;

import org.zj2.sdk.wx.WXBaseClient;
import org.zj2.sdk.wx.app.data.WXAccessTokenResp;

public class WXAppClient extends WXBaseClient {

    public WXAccessTokenResp getAccessToken(String appId, String secret) {
        return call(WXAccessTokenResp.class, "/cgi-bin/token", null,
                "grant_type", "client_credential", "appid", appId, "secret", secret);
    }
}
