/*
 * Adapts an ErrorResponse callback to ImageUploader's string failure callback by passing on only
 * the message. The argument must be an ErrorResponse, or the cast throws.
 */
package io.ixlatia.app.utils;

import io.ixlatia.app.net.ErrorResponse;

final class UploadErrorHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    final kotlin.jvm.functions.Function1 onFailure;

    UploadErrorHandler(kotlin.jvm.functions.Function1 callback) {
        super(1);
        this.onFailure = callback;
    }

    @Override
    public Object invoke(Object obj) {
        onError((ErrorResponse) obj);
        return kotlin.Unit.INSTANCE;
    }

    public final void onError(ErrorResponse it) {
        onFailure.invoke(it.getMessage());
    }


}
