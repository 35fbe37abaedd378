/*
 * Lets the user rate and review one symbol, identified by the "id" intent extra, and post the
 * review. The right nav button calls submitClick, which checks the star rating and text, shows a
 * progress hud, disables the button and sends the comment; success closes the screen, while an
 * error shows its message and re-enables the button. The left nav button closes the screen, and a
 * keyboard listener scrolls the form to the bottom while the keyboard is shown, unregistered again
 * in onDestroy.
 */
package io.ixlatia.app.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import io.ixlatia.app.R;
import io.ixlatia.app.model.SymbolCommentModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.LayoutUtils;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class MarketCommentActivity extends BaseActivity {
   /**
    * Replaced in initListeners by the "id" extra, which is null when the extra is absent.
    */
   private String symbolId = "";
   private HashMap viewCache;

   @Override
   protected void initPage(Bundle savedInstanceState, String tag) {
      this.setContentView(R.layout.activity_market_comment);
   }

   // Looks up views by id and caches them.
   @Override
   public View findView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // Ids whose lookup returns null are stored as null and so searched again on each call.
      View view = (View) this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   @Override
   protected void initViews() {
      ((TextView) this.findView(R.id.nav_left_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            MarketCommentActivity.this.finish();
         }
      });
      ((TextView) this.findView(R.id.nav_right_button)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // The clicked button is passed on so submitClick can disable it while the request
            // runs.
            MarketCommentActivity activity = MarketCommentActivity.this;
            activity.submitClick(it);
         }
      });
      LayoutUtils.addKeyboardListener(this, new LayoutUtils.OnKeyboardChangeListener() {
         // 130 is View.FOCUS_DOWN, so fullScroll jumps to the bottom of content_sv each time the
         // keyboard appears.
         @Override
         public void onKeyboardChanged(int keyboardHeight, boolean isShow) {
            // Keep the input visible above the keyboard.
            if (isShow) {
               ((ScrollView) MarketCommentActivity.this.findView(R.id.content_sv)).fullScroll(130);
            }

         }
      });
   }

   @Override
   protected void initListeners() {
      String id = this.getIntent().getStringExtra("id");
      this.symbolId = id;
   }

   @Override
   protected void onDestroy() {
      // Undoes the addKeyboardListener registration made in initViews, before the base teardown.
      LayoutUtils.removeKeyboardListener(this);
      super.onDestroy();
   }

   public final void submitClick(final View btn) {
      float rating = ((SimpleRatingBar) this.findView(R.id.comment_rating_bar)).getRating();
      final String content = ((EditText) this.findView(R.id.comment_content_text)).getText().toString();
      // A rating under 0.1 means no star was chosen. Only an exactly empty text is rejected, so
      // text made of spaces passes.
      if (rating < 0.1) {
         ProgressHudKt.showToast(this, "请先打分哦");
      } else if (content.equals("")) {
         ProgressHudKt.showToast(this, "评价内容不能为空");
      } else {
         ProgressHudKt.showHud(this);
         // The button stays disabled until an error arrives; on success the screen finishes
         // instead, so repeated taps cannot send a second comment.
         btn.setEnabled(false);
         final class CommentSuccessCallback extends Lambda implements Function1 {
            CommentSuccessCallback() {
               super(1);
            }

            @Override
            public Object invoke(Object value) {
               this.handleSuccess((SymbolCommentModel) value);
               return Unit.INSTANCE;
            }

            /**
             * Success path: close the hud, thank the user with a toast and finish the activity.
             */
            public final void handleSuccess(SymbolCommentModel it) {
               ProgressHudKt.dismissHud();
               ProgressHudKt.showToast(MarketCommentActivity.this, "评论成功，感谢您的参与！");
               MarketCommentActivity.this.finish();
            }
         }
         final class CommentErrorCallback extends Lambda implements Function1 {
            CommentErrorCallback() {
               super(1);
            }

            @Override
            public Object invoke(Object value) {
               this.handleError((ErrorResponse) value);
               return Unit.INSTANCE;
            }

            /**
             * Error path: show the server message, then re-enable the button so the user can
             * retry.
             */
            public final void handleError(ErrorResponse it) {
               ProgressHudKt.showToast(MarketCommentActivity.this, it.getMessage());
               btn.setEnabled(true);
               ProgressHudKt.dismissHud();
            }
         }
         // The 5-star rating is sent on a 10-point scale.
         ApiSubscriber2<SymbolCommentModel> subscriber = ApiClient.INSTANCE.getApiService()
               .postSymbolComment(this.symbolId, rating * 2, content, ((CheckBox) this.findView(R.id.anony_cb)).isChecked() ? 1 : 0)
               .compose(RxSchedulers.applySchedulers()).subscribeWith(new ApiSubscriber2<SymbolCommentModel>(new CommentSuccessCallback(), new CommentErrorCallback()));
         // Example: 3.5 stars is posted as 7.0, and the anonymity flag is 1 when anony_cb is
         // checked and 0 otherwise.
         this.addSubscription(subscriber);
      }
   }
}
