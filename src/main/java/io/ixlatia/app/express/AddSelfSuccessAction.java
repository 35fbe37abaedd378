/*
 * Success callback for the add-to-portfolio request, called with no arguments as a Kotlin
 * Function0. It closes the HUD, marks the shared SymbolModel as in the portfolio, disables and
 * relabels the add button, and then shows a toast with the symbol's name.
 */
package io.ixlatia.app.express;

import android.content.Context;
import android.widget.TextView;

import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.utils.ProgressHudKt;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AddSelfSuccessAction extends Lambda<Unit> implements Function0<Unit> {
    final SymbolModel model;
    final TextView view;
    final Context context;

    AddSelfSuccessAction(SymbolModel model, TextView textView, Context context) {
        super(0);
        this.model = model;
        this.view = textView;
        this.context = context;
    }

    public final void onAddSuccess() {
        ProgressHudKt.dismissHud();
        // This changes the same SymbolModel instance the header item reads, so a later
        // bindViewHolder shows the added state without another request.
        this.model.setPortfolied(true);
        // A disabled view fires no clicks, so the same symbol cannot start a second add request.
        // This matches what bindViewHolder sets when the model is already in the portfolio.
        this.view.setEnabled(false);
        this.view.setText("已加入自选");
        ProgressHudKt.showToast(this.context, new StringBuilder().append("已添加").append(this.model.getName()).append("到自选").toString());
    }

    @Override
    public Unit invoke() {
        this.onAddSuccess();
        return Unit.INSTANCE;
    }
}
