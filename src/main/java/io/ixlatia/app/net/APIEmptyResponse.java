/*
 * A response shape with only a numeric code and a message string, for replies that have no
 * payload. APIResponse adds a typed data field to these same two.
 */
package io.ixlatia.app.net;

public class APIEmptyResponse {
    private int code;
    private String msg;

    public final int getCode() {
        return this.code;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public APIEmptyResponse(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
