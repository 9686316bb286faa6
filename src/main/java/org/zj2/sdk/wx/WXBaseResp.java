package org.zj2.sdk.wx;

import java.io.Serializable;

/**
 * Base of the API's answers: errcode and errmsg are set on an error.
 */
public class WXBaseResp implements Serializable {
    private static final long serialVersionUID = 6386395846165520871L;

    private Integer errcode;

    private String errmsg;

    public boolean isSuccess() {
        // A missing errcode counts as success, since successful answers may leave it out.
        return errcode == null || errcode == 0;
    }

    public Integer getErrcode() {
        return errcode;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public void setErrcode(final Integer errcode) {
        this.errcode = errcode;
    }

    public void setErrmsg(final String errmsg) {
        this.errmsg = errmsg;
    }
}
