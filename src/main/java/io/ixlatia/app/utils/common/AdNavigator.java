/*
 * Turns an ad tap into navigation. A URL-type ad opens its data in the web screen, and a
 * detail-type ad opens the market detail screen with the data as the "id" extra.
 */
package io.ixlatia.app.utils.common;

import android.content.Context;
import android.content.Intent;

import io.ixlatia.app.model.AdModel;
import io.ixlatia.app.ui.activity.MarketDetailActivity;
import io.ixlatia.app.ui.activity.WebActivity;

public class AdNavigator {

    public static void handleClick(Context context, AdModel adModel) {
        if (adModel != null) {
            // A null ad, or a type that matches neither constant, starts nothing.
            if (adModel.getType() == AdModel.Companion.getAD_TYPE_URL()) {
                WebActivity.Companion.startWithUrl(context, adModel.getData());
            } else if (adModel.getType() == AdModel.Companion.getAD_TYPE_DETAIL()) {
                Intent intent = new Intent(context, MarketDetailActivity.class);
                intent.putExtra("id", adModel.getData());
                context.startActivity(intent);
            }
        }
    }
}
