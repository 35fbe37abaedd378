/*
 * Converts a dp count into whole pixels using the system display density, truncating: 3 dp at
 * density 2.625 gives 7.875, returned as 7.
 */
package io.ixlatia.app.utils;

import android.content.res.Resources;

public final class DensityUtils {
   public static final DensityUtils.Companion Companion = new DensityUtils.Companion();

   public static final class Companion {
      private Companion() {
      }

      public final int dp2px(int dp) {
         return (int)((float)dp * Resources.getSystem().getDisplayMetrics().density);
      }
   }
}
