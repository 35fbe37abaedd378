/*
 * Loads server settings at startup and sends the user on to MainActivity. The settings request
 * stores the API and image base URLs in AppConfig and then tries a saved-token login. A 2.5 second
 * timer runs alongside it and opens the main page whatever the request does. The timer and a
 * successful login both call openMainActivity, and the isFinishing check there lets only the first
 * call through. The subscription is passed to addSubscription, and onDestroy clears the handler so
 * the timer cannot fire after the activity is gone.
 */
package io.ixlatia.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import io.ixlatia.app.R;
import io.ixlatia.app.config.AppConfig;
import io.ixlatia.app.model.APIModel;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import io.reactivex.subscribers.ResourceSubscriber;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SplashActivity extends BaseActivity {


   /**
    * Created on first use by findView and maps a view id to the view found for it.
    */
   private HashMap viewCache12;


   /**
    * Built with no looper argument, so it posts to the thread that creates the activity. That
    * thread is the main thread, so the delayed open runs on the UI thread.
    */
   private Handler handler = new Handler();

   @Override
   protected void initPage(Bundle savedInstanceState, String tag) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
   }

   /**
    * Caches findViewById results by id. A missing view is stored as null, so get returns null
    * again and the lookup is repeated on every call.
    */
   @Override
   public View findView(int id) {
      if(this.viewCache12 == null) {
         this.viewCache12 = new HashMap();
      }

      View view = (View)this.viewCache12.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache12.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected void initViews() {
      this.setStatusBarColor(R.color.transparent);
   }

   @Override
   protected void initListeners() {
      // subscribeWith returns the subscriber it was given, so the same object can be handed to
      // addSubscription below.
      ResourceSubscriber<APIModel> subscriber = ApiClient.INSTANCE.createApiService().getApi().compose(RxSchedulers.<APIModel>applySchedulers()).subscribeWith((new ResourceSubscriber<APIModel>() {
         public void handleModel(APIModel it) {
            // Both URLs are stored before checkLogin is called, so they are already set when the
            // login starts.
            AppConfig.instance.setApiUrl(it.getApiUrl());
            AppConfig.instance.setImageUrl(it.getImageUrl());
            SplashActivity.this.checkLogin();
         }

         @Override
         public void onComplete() {
         }

         @Override
         public void onError(Throwable t) {
            // On failure only a toast appears. checkLogin is skipped and the main page still opens
            // from the timer.
            Toast.makeText((Context)SplashActivity.this, (CharSequence)"\u8bf7\u6c42URL\u51fa\u9519", 1).show();
         }

         @Override
         public void onNext(APIModel value) {
            this.handleModel((APIModel)value);
         }
      }));
      // Throws if subscribeWith returned null.
      Intrinsics.checkExpressionValueIsNotNull(subscriber, "APIClient.settingApi().a\u2026     }\n                })");
      this.addSubscription(subscriber);
      // Opens the main page after the splash delay, whether or not the setting request has finished.
      this.handler.postDelayed((Runnable)(new Runnable() {
         @Override
         public final void run() {
            openMainActivity();
         }
      }), 2500L);

   }

   /**
    * Tries a login only when the saved token is non-empty. With an empty token nothing happens
    * here and the timer opens the main page.
    */
   public final void checkLogin() {
      if(LoginUtil.Companion.getInstance().getLoginToken().length() != 0) {
         // On success the main page opens before the timer fires. On error only a toast appears
         // and the timer still opens it.
         LoginUtil.Companion.getInstance().loginByToken((Function1)(new SplashActivity.OnLoginSuccess()), (Function1)(new SplashActivity.OnLoginError()));
      }

   }

   public final void openMainActivity() {
      // The splash delay and a saved login's reply both land here; only the first one opens.
      if (this.isFinishing()) {
         return;
      }
      Bundle bundle;
      // Launch extras are passed through, so data the app was started with reaches MainActivity.
      if(this.getIntent() != null && this.getIntent().getExtras() != null) {
         bundle = this.getIntent().getExtras();
         Intrinsics.checkExpressionValueIsNotNull(bundle, "intent.extras");
         this.openActivity(MainActivity.class, bundle);
      } else {
         this.openActivity(MainActivity.class);
      }

      // Finishing here makes isFinishing true, which turns the later second call into a no-op.
      this.finish();
   }

   @Override
   protected void onDestroy() {
      // A null token removes every pending callback and message, including the delayed open.
      this.handler.removeCallbacksAndMessages((Object)null);
      super.onDestroy();
   }

   /**
    * Kotlin one-argument function that casts its argument to ErrorResponse and shows its message
    * as a toast.
    */
   public final class OnLoginError extends Lambda implements Function1 {

      public final void handleError(ErrorResponse err) {
         Intrinsics.checkParameterIsNotNull(err, "err");
         ProgressHudKt.showToast((Context)SplashActivity.this, err.getMessage());
      }

      @Override
      public Object invoke(Object p1) {
         this.handleError((ErrorResponse)p1);
         return Unit.INSTANCE;
      }

      OnLoginError() {
         // 1 is the arity of the function.
         super(1);
      }
   }

   /**
    * Opens the main page once the token login succeeds. The LoginModel it receives is not read.
    */
   public final class OnLoginSuccess extends Lambda implements Function1 {

      public final void handleLogin(LoginModel it) {
         Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
         SplashActivity.this.openMainActivity();
      }

      @Override
      public Object invoke(Object p1) {
         this.handleLogin((LoginModel)p1);
         return Unit.INSTANCE;
      }

      OnLoginSuccess() {
         super(1);
      }
   }


}
