/*
 * Holds a user's phone details as three strings: phone number, pure phone number and country code.
 * It is serializable and is carried as the phone_info part of WXUserPhoneResp.
 */
package org.zj2.sdk.wx.user.data;

import java.io.Serializable;

public class WXPhoneInfo implements Serializable {
    private static final long serialVersionUID = 512375091201849535L;
    private String phoneNumber;
    private String purePhoneNumber;

    private String countryCode;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getPurePhoneNumber() {
        return purePhoneNumber;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setPhoneNumber(final String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPurePhoneNumber(final String purePhoneNumber) {
        this.purePhoneNumber = purePhoneNumber;
    }

    public void setCountryCode(final String countryCode) {
        this.countryCode = countryCode;
    }
}
