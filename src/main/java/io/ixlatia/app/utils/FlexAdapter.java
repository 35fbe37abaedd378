/*
 * A FlexibleAdapter whose constructors reject a null items list once super has run. Its two
 * updateDataSet overrides only forward to FlexibleAdapter.
 */
package io.ixlatia.app.utils;

import java.util.List;

import eu.davidea.flexibleadapter.FlexibleAdapter;

public final class FlexAdapter extends FlexibleAdapter {

   public FlexAdapter(List items, Object listener) {
      super(items, listener);
      // The items check runs after super, so FlexibleAdapter receives the list before it is
      // checked.
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(items, "items");
   }

   public FlexAdapter(List items, Object listener, boolean stableIds) {
      super(items, listener, stableIds);
      // Throws when items is null, giving the parameter name items.
      kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(items, "items");
   }

   @Override
   public void updateDataSet(List items) {
      super.updateDataSet(items);
   }

   @Override
   public void updateDataSet(List items, boolean animate) {
      super.updateDataSet(items, animate);
   }

}
