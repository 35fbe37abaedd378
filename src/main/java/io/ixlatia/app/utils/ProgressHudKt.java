package io.ixlatia.app.utils;

import android.content.Context;
import android.widget.Toast;

import com.kaopiz.kprogresshud.KProgressHUD;

public final class ProgressHudKt {
   private static KProgressHUD hud;

   public static final void dismissHud() {
      KProgressHUD current = hud;
      if(current != null) {
         current.c();
      }

      hud = null;
   }

   /**
    * Only one HUD exists at a time. Further calls do nothing until dismissHud clears the field.
    */
   public static final void showHud(Context context) {
      if(hud == null) {
         hud = KProgressHUD.create(context).setStyle(KProgressHUD.Style.SPIN_INDETERMINATE).a(true).a();
      }

   }

   public static final void showToast(Context context, String text) {
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(context, text, 0).show();
   }
}
