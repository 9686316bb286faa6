/*
 * Supplies configured apps, either all at once or by app id.
 */
package org.zj2.sdk.wx.app;

import java.util.List;

import org.zj2.sdk.wx.app.data.WXApp;

public interface WXAppBundle {

    List<WXApp> allApps();

    WXApp getApp(String wxAppId);
}
