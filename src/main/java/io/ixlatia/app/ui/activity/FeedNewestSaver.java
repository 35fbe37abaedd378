/*
 * Success callback for the newest-feed request in MainActivity.loadFeedNewest: the shared,
 * stateless instance casts each result to FeedNewestModel and passes it to the RedDotManager
 * singleton through notifyFeedUpdate.
 */
package io.ixlatia.app.ui.activity;

import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.utils.RedDotManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class FeedNewestSaver extends Lambda implements Function1 {
   public static final FeedNewestSaver INSTANCE = new FeedNewestSaver();

   FeedNewestSaver() {
      super(1);
   }

   @Override
   public Object invoke(Object value) {
      this.saveFeed((FeedNewestModel) value);
      return Unit.INSTANCE;
   }

   public final void saveFeed(FeedNewestModel data) {
      RedDotManager.Companion.getInstance().notifyFeedUpdate(data);
   }
}
