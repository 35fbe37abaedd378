package io.ixlatia.app.utils;

import io.ixlatia.app.net.ErrorResponse;

/**
 * Adapts an ErrorResponse into the upload failure callback, passing on only its message.
 */
final class UploadErrorHandler extends b.c.b.g implements b.c.a.b_2 {
    final b.c.a.b_2 onFailure;

    UploadErrorHandler(b.c.a.b_2 callback) {
        super(1);
        this.onFailure = callback;
    }

    @Override
    public Object a(Object obj) {
        onError((ErrorResponse) obj);
        return b.e_2.a;
    }

    public final void onError(ErrorResponse it) {
        b.c.b.f.b(it, "it");
        onFailure.a(it.getMessage());
    }


}
