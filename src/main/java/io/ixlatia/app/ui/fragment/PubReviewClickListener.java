/*
 * A single shared click listener that posts event code 3 through EventBusUtils and does nothing
 * else.
 */
package io.ixlatia.app.ui.fragment;

import android.view.View;

import io.ixlatia.app.utils.EventBusUtils;

final class PubReviewClickListener implements View.OnClickListener {
   public static final PubReviewClickListener INSTANCE = new PubReviewClickListener();

   @Override
   public final void onClick(View view) {
      EventBusUtils.postEventCode(3);
   }
}
