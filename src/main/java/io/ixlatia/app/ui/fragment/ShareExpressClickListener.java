/*
 * A single shared click listener for the share row that posts event code 1 through EventBusUtils
 * and nothing more.
 */
package io.ixlatia.app.ui.fragment;

import android.view.View;

import io.ixlatia.app.utils.EventBusUtils;

final class ShareExpressClickListener implements View.OnClickListener {
   public static final ShareExpressClickListener INSTANCE = new ShareExpressClickListener();

   @Override
   public final void onClick(View view) {
      EventBusUtils.postEventCode(1);
   }
}
