/*
 * Base for the app's activities. onCreate runs a fixed setup sequence: the subclass's initPage,
 * the back button, status bar tinting and immersion, then the subclass's initViews, initListeners
 * and initDatas. It then registers with EventBus and pushes itself onto ActivityStack. EventBus
 * events that are Bundles are routed to handleEvent by their "event_bus_code" int. RxJava
 * disposables added through addSubscription, the EventBus registration and the immersion bar are
 * all released in onDestroy, and analytics pause and resume calls follow the activity lifecycle.
 */
package io.ixlatia.app.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;


import com.umeng.analytics.MobclickAgent;

import io.ixlatia.app.R;
import io.ixlatia.app.ui.widget.immersion.ImmersionBar;
import io.ixlatia.app.utils.common.ActivityStack;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Simple base activity.
 *
 */
public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Maps a view id, boxed as an Integer, to the View that findView found for it; findView
     * creates it on first use, and nothing here clears it.
     */
    private HashMap viewCache;
    /**
     * Runtime class name of the concrete subclass, passed to initPage.
     */
    private String className = getClass().getName();
    private io.reactivex.disposables.CompositeDisposable subscriptions;
    private ImmersionBar immersionBar;
    private com.readystatesoftware.systembartint.SystemBarTintManager statusBarHelper;

    /**
     * set translucent status bar
     */
    @TargetApi(19)
    private void setTranslucentFlag(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit changes. If flags held some other bit A, turning it on
        // gives A plus that bit, and turning it off, by AND with the complement, leaves just A.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        // The window picks up the change only when the attributes are passed back through
        // setAttributes.
        win.setAttributes(winParams);
    }

    /**
     * init status bar
     */
    private void initStatusBar() {
        // translucent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The flag exists only from API 19, which matches the @TargetApi(19) on
            // setTranslucentFlag; older devices get only the tint and immersion steps.
            setTranslucentFlag(true);
        }

        // init status bar helper
        statusBarHelper = new com.readystatesoftware.systembartint.SystemBarTintManager((Activity) this);
        // The status bar is tinted with colorPrimaryDark while navigation bar tinting stays off;
        // setStatusBarColor later changes this same tint.
        if (statusBarHelper != null) {
            statusBarHelper.setStatusBarTintEnabled(true);
        }
        if (statusBarHelper != null) {
            statusBarHelper.setNavigationBarTintEnabled(false);
        }
        if (statusBarHelper != null) {
            statusBarHelper.setStatusBarTintResource(R.color.colorPrimaryDark);
        }

        // init immersion bar
        initImmersionBar();
    }

    /**
     * init immersion bar
     */
    private void initImmersionBar() {
        // Kept in a field so onDestroy can call destroy on the same instance. It is applied after
        // the tint manager, so its transparent status bar color and dark font are set last.
        immersionBar = ImmersionBar.with((Activity) this);
        immersionBar.statusBarColor(android.R.color.transparent)
                .statusBarDarkFont(true, 0.2f)
                .init();
    }

    /**
     * init back button
     */
    private void initBackButton() {
        // If the layout has no btn_back, findView gives null and no listener is set. A click
        // routes to onBackPressed, so a subclass that overrides it changes this button too.
        ImageView backBtn = (ImageView) findView(R.id.btn_back);
        if (backBtn != null) {
            backBtn.setOnClickListener((View.OnClickListener) (new View.OnClickListener() {
                @Override
                public final void onClick(View it) {
                    onBackPressed();
                }
            }));
        }
    }

    /**
     * Hook for EventBus bundle events. what is the bundle's "event_bus_code" value, or 0 when the
     * key is absent. It does nothing unless overridden.
     */
    public void handleEvent(int what, Bundle bundle) {}

    public final void openActivity(Context context, Class<?> cls) {
        openActivity(context, cls, null);
    }

    /**
     * All the openActivity overloads end here. Extras are copied only for a non-null bundle, and
     * the activity is started from the given context.
     */
    public final void openActivity(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * Called first in onCreate, before any view lookup, with the saved state (null on a fresh
     * start) and the concrete class name.
     */
    protected abstract void initPage(Bundle bundle, String className);

    /**
     * Creates the CompositeDisposable on first use; unsubscribe disposes everything added here,
     * and onDestroy calls unsubscribe.
     */
    protected final void addSubscription(io.reactivex.disposables.Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new io.reactivex.disposables.CompositeDisposable();
        }
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    public final void openActivity(Class<?> cls) {
        openActivity(this, cls);
    }

    public final void openActivity(Class<?> cls, Bundle bundle) {
        openActivity(this, cls, bundle);
    }

    /**
     * Returns the cached view for id, or else calls findViewById and stores the result. A null
     * result is stored too, but get then returns null, so the next call looks it up again and can
     * still find a view added later.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * Changes only the SystemBarTintManager tint. It has an effect once initStatusBar has created
     * the manager in onCreate; before that it does nothing.
     */
    protected final void setStatusBarColor(int colorId) {
        if (statusBarHelper != null) {
            if (statusBarHelper != null) {
                statusBarHelper.setStatusBarTintResource(colorId);
            }
        }
    }

    @Override
    public void finish() {
        // ActivityStack is told before super.finish() runs.
        ActivityStack.getInstance().finishActivity((Activity) this);
        super.finish();
    }

    /**
     * Initializes view.
     */
    protected abstract void initViews();

    /**
     * Initializes listeners.
     */
    protected abstract void initListeners();

    /**
     * Loads the page's data once views and listeners are set up. Empty by default.
     */
    protected void initDatas() {}

    /**
     * unsubscribe all subscriptions
     *
     */
    protected final void unsubscribe() {
        // clear disposes every held disposable but keeps the container usable, so addSubscription
        // can still add to it afterwards.
        if (subscriptions != null) {
            if (subscriptions != null) {
                subscriptions.clear();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here. initPage runs before the steps that look up views. EventBus
        // registration comes after initDatas, so events posted during the init steps never reach
        // handleEvent. The activity is pushed onto ActivityStack last.
        super.onCreate(savedInstanceState);
        initPage(savedInstanceState, className);
        initBackButton();
        initStatusBar();
        initViews();
        initListeners();
        initDatas();

        // eventBus
        EventBus.getDefault().register(this);

        // push activity stack
        ActivityStack.getInstance().push((Activity) this);
    }

    @Override
    protected void onDestroy() {
        // Releases the disposables, the EventBus subscription and the immersion bar before
        // super.onDestroy. The immersion bar is skipped if it was never created.
        unsubscribe();

        // eventBus
        EventBus.getDefault().unregister(this);

        // destroy immersion bar
        if (immersionBar != null) {
            immersionBar.destroy();
        }

        super.onDestroy();
    }

    /**
     * No threadMode is given, so EventBus uses its default mode. Events that are not Bundles are
     * ignored, and a Bundle without "event_bus_code" arrives as what = 0.
     */
    @Subscribe
    public final void onEventMainThread(Object event) {
        if (event instanceof Bundle) {
            handleEvent(((Bundle) event).getInt("event_bus_code"), (Bundle) event);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng analytics session call, paired with the onResume call below.
        MobclickAgent.onPause((Context) this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume((Context) this);
    }
}
