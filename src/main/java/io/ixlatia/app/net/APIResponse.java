/*
 * A generic response envelope holding an integer code, a message, and a payload of type E. With
 * the Gson converter that ApiClient installs, a reply that omits a field leaves it at its default:
 * zero for code and null for data or msg.
 */
package io.ixlatia.app.net;

public class APIResponse<E> {
    private int code;
    private E data;
    private String msg;

    public final int getCode() {
        return this.code;
    }

    public final E getData() {
        return this.data;
    }

    public final String getMsg() {
        return this.msg;
    }

    public final void setCode(int code) {
        this.code = code;
    }

    public final void setData(E data) {
        this.data = data;
    }

    public final void setMsg(String msg) {
        this.msg = msg;
    }

    public APIResponse(int code, E data, String msg) {
        this.code = code;
        this.data = data;
        this.msg = msg;
    }
}
