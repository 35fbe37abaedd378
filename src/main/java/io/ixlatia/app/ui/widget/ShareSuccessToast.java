/*
 * Builds a toast whose view is inflated from toast_share_succ, with the given text in toast_tv,
 * duration 0 and gravity 17 at no offset.
 */
package io.ixlatia.app.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import io.ixlatia.app.R;

public class ShareSuccessToast extends Toast {
   public ShareSuccessToast(Context context) {
      super(context);
   }

   public static ShareSuccessToast makeShareSuccessToast(Context context, CharSequence text) {
      ShareSuccessToast toast = new ShareSuccessToast(context);
      LayoutInflater inflater = (LayoutInflater)context.getSystemService("layout_inflater");
      // Inflated without a parent, so layout attributes on the root element are not applied.
      View view = inflater.inflate(R.layout.toast_share_succ, null);
      ((TextView)view.findViewById(R.id.toast_tv)).setText(text);
      toast.setView(view);
      toast.setDuration(0);
      toast.setGravity(17, 0, 0);
      return toast;
   }
}
