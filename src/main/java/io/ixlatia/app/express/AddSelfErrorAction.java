/*
 * Error callback for the add-to-portfolio request. Called as a one-argument Kotlin function with
 * the ErrorResponse, it closes the progress HUD and shows the response message as a toast in the
 * stored context.
 */
package io.ixlatia.app.express;

import android.content.Context;

import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.utils.ProgressHudKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class AddSelfErrorAction extends Lambda<Unit> implements Function1<ErrorResponse, Unit> {
    final Context context;

    AddSelfErrorAction(Context context) {
        // The arity passed to Lambda is 1, matching Function1's single ErrorResponse argument.
        super(1);
        this.context = context;
    }

    public final void onError(ErrorResponse it) {
        ProgressHudKt.dismissHud();
        ProgressHudKt.showToast(this.context, it.getMessage());
    }

    @Override
    public Unit invoke(ErrorResponse error) {
        this.onError(error);
        return Unit.INSTANCE;
    }
}
