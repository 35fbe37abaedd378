/*
 * Hosts three bottom tabs, showing one fragment per tab in a shared container as radio buttons are
 * checked, and runs two repeating refreshes. initListeners checks for an update, opens a feed
 * named by push extras, may prompt to enable notifications, then starts loops on one Handler that
 * reload the newest feed every 30 seconds and symbol prices every 10 seconds; onDestroy clears
 * them. Tab changes flow from a RadioButton check through onCheckedChanged and selectTab into
 * showFragment, so events and new intents switch tabs just by checking a button. Two back presses
 * within 3 seconds exit the app.
 */
package io.ixlatia.app.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import io.ixlatia.app.DBDApplication;
import io.ixlatia.app.R;
import io.ixlatia.app.model.FeedNewestModel;
import io.ixlatia.app.model.SymbolModel;
import io.ixlatia.app.model.Version;
import io.ixlatia.app.net.APIResponse;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.ui.fragment.MainFragment;
import io.ixlatia.app.ui.fragment.MarketMainFragment;
import io.ixlatia.app.ui.fragment.MeFragment;
import io.ixlatia.app.ui.widget.dialog.ConfirmDialog;
import io.ixlatia.app.utils.EventBusUtils;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.common.UpdateDialogHelper;
import io.ixlatia.app.utils.notification.NotificationUtils;

import java.util.HashMap;
import java.util.List;

import io.reactivex.subscribers.ResourceSubscriber;

public final class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
   /**
    * Tab indices used only by selectTab; onCheckedChanged maps each footer radio button id to one
    * of them.
    */
   private final int mainTab = 1;

   private final int marketTab = 0;
   private final int meTab = 2;
   /**
    * The fragment now shown, null until the first tab is selected; showFragment hides it before
    * showing another.
    */
   private Fragment currentFragment;
   /**
    * True during the 3 seconds after a first back press; while set, the next back press exits the
    * app.
    */
   private boolean exitPending;
   /**
    * One handler carries both refresh loops, so a single removeCallbacksAndMessages in onDestroy
    * stops them both.
    */
   private Handler handler;

   /**
    * Time of the last tap on the main tab button in milliseconds; it starts at 0, so the first tap
    * never counts as a double tap.
    */
   private long lastClickTime;
   /**
    * Created lazily by findView.
    */
   private HashMap viewCache;

   public MainActivity() {
      this.handler = new Handler();
   }

   /**
    * These static accessors let the anonymous listeners, runnables and timer reach private fields
    * of the activity.
    */
   public static final long getLastClickTime(MainActivity activity) {
      return activity.lastClickTime;
   }

   public static final void setLastClickTime(MainActivity activity, long time) {
      activity.lastClickTime = time;
   }

   public static final void setExitPending(MainActivity activity, boolean exitPending) {
      activity.exitPending = exitPending;
   }

   // Hides the current fragment and shows the one with the given tag, creating it on first use.
   private final void showFragment(String tag) {
      // Fragments are tagged with their class name, so the tag both finds an existing instance and
      // tells Fragment.instantiate which class to create.
      Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
      // Selecting the fragment already shown does nothing; otherwise one transaction hides the old
      // fragment and shows the new one.
      if (this.currentFragment == null || fragment != this.currentFragment) {
         FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
         // Example: the first selection of MainFragment finds no fragment, so one is created,
         // added to the container and shown; switching back to it later only hides and shows, so
         // each fragment is created once.
         if (fragment == null) {
            fragment = Fragment.instantiate(this, tag);
            transaction.add(R.id.fragment_container, fragment, tag);
            transaction.addToBackStack((String) null);
         }

         if (this.currentFragment != null) {
            transaction.hide(this.currentFragment);
         }

         this.currentFragment = fragment;
         transaction.show(fragment);
         transaction.commit();
      }
   }

   public static final void loadFeedNewestStatic(MainActivity activity) {
      activity.loadFeedNewest();
   }

   public static final Handler getHandler(MainActivity activity) {
      return activity.handler;
   }

   /**
    * Maps a tab index to its fragment class name; any other index shows nothing.
    */
   private final synchronized void selectTab(int tabIndex) {
      if (tabIndex == this.marketTab) {
         String name = MarketMainFragment.class.getName();
         this.showFragment(name);
      } else if (tabIndex == this.mainTab) {
         String name = MainFragment.class.getName();
         this.showFragment(name);
      } else if (tabIndex == this.meTab) {
         String name = MeFragment.class.getName();
         this.showFragment(name);
      }

   }

   public static final void loadNewestSymbolsStatic(MainActivity activity) {
      activity.loadNewestSymbols();
   }

   private final void checkVersion() {
      // Requests version info once. A non-null Version shows the update dialog, while errors and
      // completion are ignored. The subscription is handed to addSubscription.
      ResourceSubscriber<Version> subscriber = ApiClient.INSTANCE.createApiService().getVersion().compose(RxSchedulers.<Version>applySchedulers()).subscribeWith(new ResourceSubscriber<Version>() {
         public void handleVersion(Version version) {
            if (version != null) {
               UpdateDialogHelper.show(MainActivity.this, version);
            }

         }

         @Override
         public void onComplete() {
         }

         @Override
         public void onError(Throwable e) {
         }

         @Override
         public void onNext(Version value) {
            this.handleVersion((Version) value);
         }
      });
      this.addSubscription(subscriber);
   }

   private final void openPushedFeed() {
      // push_type defaults to 0 when absent, which opens nothing. Types 1 and 2 open
      // DisclosureDetailActivity for a non-empty key_feed_id, with type 1 marked as coming from a
      // push and type 2 given the default source.
      int type = this.getIntent().getIntExtra("push_type", 0);
      if (type == 1 || type == 2) {
         String feedId = this.getIntent().getStringExtra("key_feed_id");
         if (!TextUtils.isEmpty(feedId)) {
            Bundle bundle = new Bundle();
            bundle.putString("key_feed_id", feedId);
            if (type == 1) {
               bundle.putInt("from_type", DisclosureDetailActivity.Companion.getFromTypePush());
            } else {
               bundle.putInt("from_type", DisclosureDetailActivity.Companion.getFromTypeDefault());
            }

            this.openActivity(DisclosureDetailActivity.class, bundle);
         }
      }

   }

   private final void promptNotifications() {
      // Runs on each initListeners call while notifications are off; confirming opens the
      // notification settings, and cancelling only closes the dialog.
      if (!NotificationUtils.isNotificationEnabled(this)) {
         ConfirmDialog confirm = new ConfirmDialog(this, "开启推送", "开启后将在第一时间收到消息推送，\n再也不担心错过最新消息啦");
         confirm.setListener(new ConfirmDialog.OnDialogClickListener() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onConfirm() {
               NotificationUtils.openNotificationSettings(MainActivity.this);
            }
         });
         confirm.showDialog();
      }

   }

   private final void scheduleFeedRefresh() {
      // The runnable reposts itself after each load, so the first feed load happens 30 seconds
      // after start and then every 30 seconds until onDestroy removes it.
      Runnable runnable = new Runnable() {
         @Override
         public void run() {
            MainActivity.loadFeedNewestStatic(MainActivity.this);
            MainActivity.getHandler(MainActivity.this).postDelayed(this, 30000L);
         }
      };
      this.handler.postDelayed(runnable, 30000L);
   }

   private final void loadFeedNewest() {
      // Fetches the newest feed with the current login token; results go to FeedNewestSaver,
      // errors to FeedErrorIgnorer, and each call registers one more subscription.
      ApiSubscriber2<FeedNewestModel> subscriber = ApiClient.INSTANCE.getApiService().getNewestFeed(LoginUtil.Companion.getInstance().getLoginToken()).compose(RxSchedulers.<APIResponse<FeedNewestModel>>applySchedulers())
            .subscribeWith(new ApiSubscriber2<FeedNewestModel>(FeedNewestSaver.INSTANCE, FeedErrorIgnorer.INSTANCE));
      this.addSubscription(subscriber);
   }

   private final void scheduleNewestRefresh() {
      // Same self-reposting loop as scheduleFeedRefresh, at 10-second intervals, for symbol
      // prices.
      Runnable runnable = new Runnable() {
         @Override
         public void run() {
            MainActivity.loadNewestSymbolsStatic(MainActivity.this);
            MainActivity.getHandler(MainActivity.this).postDelayed(this, 10000L);
         }
      };
      this.handler.postDelayed(runnable, 10000L);
   }

   private final void loadNewestSymbols() {
      // Results go to SymbolListSaver, and errors are dropped by SymbolErrorIgnorer.
      ApiSubscriber2<List<SymbolModel>> subscriber = ApiClient.INSTANCE.getApiService().getSymbolPrices().compose(RxSchedulers.<APIResponse<List<SymbolModel>>>applySchedulers())
            .subscribeWith(new ApiSubscriber2<List<SymbolModel>>(SymbolListSaver.INSTANCE, SymbolErrorIgnorer.INSTANCE));
      this.addSubscription(subscriber);
   }

   private final void exitApp() {
      DBDApplication.Companion.requireInstance().exitApp();
   }

   @Override
   public void handleEvent(int event, Bundle bundle) {
      // Event codes 1, 2 and 3 switch to the market tab by checking its button, which reaches
      // selectTab through onCheckedChanged; other codes are ignored.
      if (event == 1 || event == 2 || event == 3) {
         ((RadioButton) this.findView(R.id.main_footbar_market)).setChecked(true);
      }

   }

   @Override
   protected void initPage(Bundle savedInstanceState, String tag) {
      this.setContentView(R.layout.activity_main);
   }

   // Looks up views by id and caches them.
   @Override
   public View findView(int id) {
      if (this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      // Keys are boxed view ids. A null lookup result is stored too, and because a stored null
      // reads like a miss, such ids are looked up again on every call.
      View view = (View) this.viewCache.get(id);
      if (view == null) {
         view = this.findViewById(id);
         this.viewCache.put(id, view);
      }

      return view;
   }

   /**
    * The change listener has to be set before the main tab is checked: that check fires
    * onCheckedChanged, which shows MainFragment as the first page, and without this order no
    * fragment would appear at start.
    */
   @Override
   protected void initViews() {
      ((RadioGroup) this.findView(R.id.radioGroup)).setOnCheckedChangeListener(this);
      ((RadioButton) this.findView(R.id.main_footbar_dynamic)).setChecked(true);
      ((RadioButton) this.findView(R.id.main_footbar_dynamic)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View it) {
            // Example: taps at 1000 ms and 1400 ms differ by 400, under 600, so code 6 is posted;
            // a third tap at 2100 ms differs by 700 and posts nothing. The time is saved on every
            // tap.
            long current = System.currentTimeMillis();
            // Two taps within 600 ms post event code 6.
            if (current - MainActivity.getLastClickTime(MainActivity.this) < 600) {
               EventBusUtils.postEventCode(6);
            }

            MainActivity.setLastClickTime(MainActivity.this, current);
         }
      });
   }

   @Override
   protected void initListeners() {
      // Each call starts another pair of repeating loops on the handler, after the version check,
      // push feed and notification prompt.
      this.checkVersion();
      this.openPushedFeed();
      this.promptNotifications();
      this.scheduleFeedRefresh();
      this.scheduleNewestRefresh();
   }

   @Override
   public void onCheckedChanged(RadioGroup radioGroup, int idRes) {
      // Ids other than the three footer buttons leave the current tab unchanged.
      switch (idRes) {
         case R.id.main_footbar_dynamic:
            this.selectTab(this.mainTab);
            break;
         case R.id.main_footbar_market:
            this.selectTab(this.marketTab);
            break;
         case R.id.main_footbar_my:
            this.selectTab(this.meTab);
            break;
         default:
            break;
      }

   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      // Drops both self-reposting refresh runnables, so no load runs after the activity is
      // destroyed.
      this.handler.removeCallbacksAndMessages(null);
   }

   // The first back press shows a hint; a second one within 3 seconds exits the app.
   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Key code 4 is KeyEvent.KEYCODE_BACK. Example: a first press at 0 s shows the hint and
      // consumes the key; a press at 2 s exits, while one at 4 s finds the flag cleared by the
      // timer and shows the hint again.
      if (keyCode == 4) {
         if (!this.exitPending) {
            Toast.makeText(this, this.getString(R.string.sys_exit), Toast.LENGTH_SHORT).show();
            this.exitPending = true;
            (new CountDownTimer(3000L, 1000L) {
               @Override
               public void onFinish() {
                  MainActivity.setExitPending(MainActivity.this, false);
               }

               @Override
               public void onTick(long millisUntilFinished) {
               }
            }).start();
            return true;
         }

         // After exitApp the back key still falls through to the default handling below.
         this.exitApp();
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      // A new intent reselects the main tab; push extras are read only by openPushedFeed from
      // initListeners, not here.
      super.onNewIntent(intent);
      ((RadioButton) this.findView(R.id.main_footbar_dynamic)).setChecked(true);
   }
}
