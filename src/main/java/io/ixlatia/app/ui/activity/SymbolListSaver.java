/*
 * Success callback for the symbol price request in MainActivity.loadNewestSymbols: the shared,
 * stateless instance casts each result to a List of SymbolModel and passes it to
 * RedDotManager.updateSymbols whenever a request succeeds.
 */
package io.ixlatia.app.ui.activity;

import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.utils.RedDotManager;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SymbolListSaver extends Lambda implements Function1 {
   public static final SymbolListSaver INSTANCE = new SymbolListSaver();

   SymbolListSaver() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      this.saveSymbols((List) value);
      return Unit.INSTANCE;
   }

   public final void saveSymbols(List<SymbolModel> data) {
      RedDotManager.Companion.getInstance().updateSymbols(data);
   }
}
