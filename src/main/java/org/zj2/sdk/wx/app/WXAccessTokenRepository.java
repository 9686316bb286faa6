/*
 * Defines per-app token storage plus a lock that guards refreshes; timeouts are in milliseconds.
 */
package org.zj2.sdk.wx.app;

import org.zj2.sdk.wx.app.data.WXAccessToken;

public interface WXAccessTokenRepository {
    boolean lock(String appId);

    WXAccessToken getByAppId(String appId);

    void setAccessToken(WXAccessToken token, long timeout);
}
