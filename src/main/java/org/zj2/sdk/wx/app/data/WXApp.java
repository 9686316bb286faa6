/*
 * Describes one configured app: its id, the secret used to request access tokens, and a separate
 * AES secret.
 */
package org.zj2.sdk.wx.app.data;

public class WXApp {

    private String wxAppId;

    /**
     * When null or empty, WXAppManager skips the app and never requests a token for it.
     */
    private String wxAppSecret;

    private String aesSecret;

    public String getWxAppId() {
        return wxAppId;
    }

    public String getWxAppSecret() {
        return wxAppSecret;
    }

    public String getAesSecret() {
        return aesSecret;
    }

    public void setWxAppId(final String wxAppId) {
        this.wxAppId = wxAppId;
    }

    public void setWxAppSecret(final String wxAppSecret) {
        this.wxAppSecret = wxAppSecret;
    }

    public void setAesSecret(final String aesSecret) {
        this.aesSecret = aesSecret;
    }

    public WXApp(){

    }

    public WXApp(final String wxAppId, final String wxAppSecret, final String aesSecret){
        this.wxAppId = wxAppId;
        this.wxAppSecret = wxAppSecret;
        this.aesSecret = aesSecret;
    }
}
