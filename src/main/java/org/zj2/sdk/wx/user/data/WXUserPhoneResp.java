/*
 * Carries a phone reply on top of the base response fields, with its phone_info object mapped by
 * Jackson into WXPhoneInfo.
 */
package org.zj2.sdk.wx.user.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import org.zj2.sdk.wx.WXBaseResp;

public class WXUserPhoneResp extends WXBaseResp {

    private static final long serialVersionUID = -3410254398615085854L;

    @JsonProperty("phone_info")
    private WXPhoneInfo phoneInfo;

    public WXPhoneInfo getPhoneInfo() {
        return phoneInfo;
    }

    /**
     * The setter repeats the annotation so Jackson also binds phone_info when deserializing
     * through it.
     */
    @JsonProperty("phone_info")
    public void setPhoneInfo(final WXPhoneInfo phoneInfo) {
        this.phoneInfo = phoneInfo;
    }
}
