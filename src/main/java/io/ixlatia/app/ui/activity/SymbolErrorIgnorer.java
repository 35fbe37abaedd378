/*
 * Error callback for the symbol price request in MainActivity.loadNewestSymbols: one shared,
 * stateless instance casts its argument to ErrorResponse, ignores it and returns Unit.
 */
package io.ixlatia.app.ui.activity;

import io.ixlatia.app.net.ErrorResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SymbolErrorIgnorer extends Lambda implements Function1 {
   public static final SymbolErrorIgnorer INSTANCE = new SymbolErrorIgnorer();

   SymbolErrorIgnorer() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      this.ignoreError((ErrorResponse) value);
      return Unit.INSTANCE;
   }

   // Errors of this request are ignored.
   public final void ignoreError(ErrorResponse err) {
   }
}
