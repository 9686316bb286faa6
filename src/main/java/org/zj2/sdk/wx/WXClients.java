/*
 * Creates one user client and one app client when the class loads, shared by all callers.
 */
package org.zj2.sdk.wx;

import org.zj2.sdk.wx.app.WXAppClient;
import org.zj2.sdk.wx.user.WXUserClient;

public class WXClients {

    public static final WXUserClient userClient = new WXUserClient();

    public static final WXAppClient appClient = new WXAppClient();
}
