/*
 * Shows a web page in a WebView and takes the URL and an optional fixed title from intent extras,
 * which Companion.startWithUrl or startWithTitle fills. Inside the view, http and https links load
 * in place and any other scheme is sent out as a VIEW intent. The toolbar shows the fixed title
 * when there is one and otherwise the page's own title, cut to 17 characters. Both finish() and
 * the back-key listener step back through the WebView history before the activity closes.
 */
package io.ixlatia.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import io.ixlatia.app.R;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class WebActivity extends BaseActivity {

   /**
    * Kotlin-style companion holding the start helpers and the key getters.
    */
   public static final WebActivity.Companion Companion;

   /**
    * Extra keys for the title and URL. Both are set in the static block below.
    */
   private static String titleKey;

   private static String urlKey;

   private HashMap viewCache14;

   /**
    * Read from the extras in initPage and loaded in initViews. It is null if the key is absent.
    */
   private String url;

   private String title;


   @Override
   protected void initPage(Bundle savedInstanceState, String tag) {
      Intrinsics.checkParameterIsNotNull(tag, "tag");
      this.setContentView(R.layout.activity_web);
      // Without extras the activity finishes. setContentView has already run, so the overridden
      // finish finds a fresh WebView with no history and really closes.
      if(this.getIntent().getExtras() == null) {
         this.finish();
      } else {
         Bundle extras = this.getIntent().getExtras();
         this.url = extras.getString(Companion.getUrlKey());
         this.title = extras.getString(Companion.getTitleKey());
      }

   }

   @Override
   public View findView(int id) {
      if(this.viewCache14 == null) {
         this.viewCache14 = new HashMap();
      }

      View view = (View)this.viewCache14.get(Integer.valueOf(id));
      if(view == null) {
         view = this.findViewById(id);
         this.viewCache14.put(Integer.valueOf(id), view);
      }

      return view;
   }


   /**
    * Every finish call, including the back-key fallback, first goes back a page when the WebView
    * has history. The activity closes only from the first page.
    */
   @Override
   public void finish() {
      if(((WebView)this.findView(R.id.webview)).canGoBack()) {
         ((WebView)this.findView(R.id.webview)).goBack();
      } else {
         super.finish();
      }

   }

   @Override
   protected void initViews() {
      WebSettings settings = ((WebView)this.findView(R.id.webview)).getSettings();
      settings.setJavaScriptEnabled(true);
      settings.setPluginState(WebSettings.PluginState.ON);
      settings.setUseWideViewPort(true);
      settings.setLoadWithOverviewMode(true);
      settings.setDomStorageEnabled(true);
      settings.setSupportZoom(true);
      settings.setBuiltInZoomControls(true);
      settings.setDisplayZoomControls(false);
      // 1 is WebSettings.LOAD_CACHE_ELSE_NETWORK, which uses cached copies even when expired and
      // goes to the network only when nothing is cached.
      settings.setCacheMode(1);
      settings.setAllowFileAccess(true);
      settings.setJavaScriptCanOpenWindowsAutomatically(true);
      settings.setLoadsImagesAutomatically(true);
      settings.setDefaultTextEncodingName("utf-8");
      // Mixed-content mode exists from API 21. 0 is MIXED_CONTENT_ALWAYS_ALLOW, which lets https
      // pages load http resources.
      if(Build.VERSION.SDK_INT >= 21) {
         ((WebView)this.findView(R.id.webview)).getSettings().setMixedContentMode(0);
      }

      ((WebView)this.findView(R.id.webview)).setWebViewClient((WebViewClient)(new WebViewClient() {
         @Override
         public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(url, "url");
            // Non-http links are handed to whichever installed app can open them from a browser link.
            if(!StringsKt.startsWith(url, "http:", false) && !StringsKt.startsWith(url, "https:", false)) {
               try {
                  Intent intent = new Intent();
                  intent.setAction("android.intent.action.VIEW");
                  intent.addCategory(Intent.CATEGORY_BROWSABLE);
                  // Clearing the component and selector leaves only the action, category and data
                  // to decide which app handles the link.
                  intent.setComponent(null);
                  intent.setSelector(null);
                  intent.setData(Uri.parse(url));
                  WebActivity.this.startActivity(intent);
               } catch (Exception ex) {
                  ProgressHudKt.showToast((Context)WebActivity.this, "\u672a\u5b89\u88c5\u5e94\u7528");
               }
            } else {
               view.loadUrl(url);
            }

            return true;
         }
      }));
      ((WebView)this.findView(R.id.webview)).setWebChromeClient((WebChromeClient)(new WebChromeClient() {
         @Override
         public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(url, "url");
            Intrinsics.checkParameterIsNotNull(message, "message");
            Intrinsics.checkParameterIsNotNull(result, "result");
            return super.onJsAlert(view, url, message, result);
         }

         @Override
         public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar is hidden (8 is GONE). Below 100 it is made visible (0 is VISIBLE)
            // and set to the new value.
            if(newProgress == 100) {
               ((ProgressBar)WebActivity.this.findView(R.id.progressbar)).setVisibility(8);
            } else {
               if(((ProgressBar)WebActivity.this.findView(R.id.progressbar)).getVisibility() != 0) {
                  ((ProgressBar)WebActivity.this.findView(R.id.progressbar)).setVisibility(0);
               }

               ((ProgressBar)WebActivity.this.findView(R.id.progressbar)).setProgress(newProgress);
            }

         }

         @Override
         public void onReceivedTitle(WebView view, String titleNew) {
            Intrinsics.checkParameterIsNotNull(view, "view");
            Intrinsics.checkParameterIsNotNull(titleNew, "title");
            String text;
            // A title longer than 17 characters keeps its first 17 and gains "...". For example, a
            // 25-character title becomes 20 characters.
            if(titleNew.length() > 17) {
               text = titleNew.substring(0, 17);
               Intrinsics.checkExpressionValueIsNotNull(text, "(this as java.lang.Strin\u2026ing(startIndex, endIndex)");
               titleNew = (new StringBuilder()).append(text).append("...").toString();
            }

            TextView txt_toolbar_title = (TextView)WebActivity.this.findView(R.id.txt_toolbar_title);
            // A non-empty title extra always wins, so a fixed title from startWithTitle never
            // changes as pages load.
            if(TextUtils.isEmpty((CharSequence)WebActivity.getPageTitle(WebActivity.this))) {
               text = titleNew;
            } else {
               text = WebActivity.getPageTitle(WebActivity.this);
            }

            txt_toolbar_title.setText((CharSequence)text);
            super.onReceivedTitle(view, titleNew);
         }
      }));
      ((WebView)this.findView(R.id.webview)).loadUrl(this.url);
      ((WebView)this.findView(R.id.webview)).setOnKeyListener((View.OnKeyListener)(new View.OnKeyListener() {
         @Override
         public final boolean onKey(View view, int keyCode, KeyEvent event) {
            boolean handled;
            // Only ACTION_DOWN (0) of KEYCODE_BACK (4) with history is used, so each press goes
            // back one page. In every other case it returns false and normal back handling reaches
            // the overridden finish.
            if(event.getAction() == 0 && keyCode == 4 && ((WebView)WebActivity.this.findView(R.id.webview)).canGoBack()) {
               ((WebView)WebActivity.this.findView(R.id.webview)).goBack();
               handled = true;
            } else {
               handled = false;
            }

            return handled;
         }
      }));

   }

   @Override
   protected void initListeners() {
   }

   /**
    * Static accessor that the Chrome client uses to read the title extra.
    */
   public static final String getPageTitle(WebActivity activity) {
      return activity.title;
   }

   public static final String getTitleKey() {
      return titleKey;
   }

   public static final String getUrlKey() {
      return urlKey;
   }

   static {
      // The keys are set before Companion is created, so its getters never return null.
      titleKey = "title";
      urlKey = "url";
      Companion = new WebActivity.Companion((DefaultConstructorMarker)null);
      titleKey = "title";
      urlKey = "url";
   }

   public static final class Companion {
      private Companion() {
      }

      /**
       * The marker argument is ignored and only calls the private constructor.
       */
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      public final String getTitleKey() {
         return WebActivity.getTitleKey();
      }

      public final String getUrlKey() {
         return WebActivity.getUrlKey();
      }

      public final void startWithUrl(Context context, String url) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(url, "url");
         Intent intent = new Intent(context, WebActivity.class);
         // An empty title makes onReceivedTitle use the page's own title.
         intent.putExtra(this.getTitleKey(), "");
         intent.putExtra(this.getUrlKey(), url);
         context.startActivity(intent);
      }

      public final void startWithTitle(Context context, String title, String url) {
         Intrinsics.checkParameterIsNotNull(context, "context");
         Intrinsics.checkParameterIsNotNull(title, "title");
         Intrinsics.checkParameterIsNotNull(url, "url");
         Intent intent = new Intent(context, WebActivity.class);
         // A non-empty title is fixed in the toolbar for every page this activity shows.
         intent.putExtra(this.getTitleKey(), title);
         intent.putExtra(this.getUrlKey(), url);
         context.startActivity(intent);
      }
   }
}
