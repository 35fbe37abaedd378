/*
 * A mutable error value holding an integer code, a message string, and an optional JSONObject of
 * extra data. AddSelfErrorAction reads only the message, for its toast. Code and extra are not
 * used there, and every field can be replaced through its setter.
 */
package io.ixlatia.app.net;

import org.json.JSONObject;

public final class ErrorResponse {
    private int code;
    private JSONObject extra;
    private String message;

    public ErrorResponse(int code, String message, JSONObject extra) {
        super();
        this.code = code;
        this.message = message;
        this.extra = extra;
    }

    public final int getCode() {
        return this.code;
    }

    public final JSONObject getExtra() {
        return this.extra;
    }

    public final String getMessage() {
        return this.message;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setExtra(JSONObject extra) {
        this.extra = extra;
    }

    public final void setMessage(String message) {
        this.message = message;
    }
}
