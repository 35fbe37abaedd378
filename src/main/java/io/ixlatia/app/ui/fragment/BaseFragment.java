/*
 * Base for the app's fragments: it inflates the layout named by getLayoutId, then runs initViews
 * and initData once the view exists. EventBus registration spans onCreate to onDestroy, and Bundle
 * events are routed to handleEvent by their "event_bus_code" int. RxJava disposables added through
 * addSubscription are cleared in onDestroy. findView memoizes lookups in the fragment's root view,
 * and the cache is emptied in onDestroyView so a recreated view is searched afresh.
 */
package io.ixlatia.app.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Simple base fragment.
 *
 */
public abstract class BaseFragment extends Fragment {
    private HashMap viewCache;
    private io.reactivex.disposables.CompositeDisposable subscriptions;

    public void handleEvent(int what, android.os.Bundle bundle) {}

    // inflates the layout given by getLayoutId()
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    // runs once the view has been created
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Both hooks run after the view exists, so findView can resolve ids inside them.
        initViews();
        initData();
    }

    protected final void addSubscription(io.reactivex.disposables.Disposable subscription) {
        if (subscriptions == null) {
            subscriptions = new io.reactivex.disposables.CompositeDisposable();
        }
        if (subscriptions != null) {
            subscriptions.add(subscription);
        }
    }

    public final void openActivityForResult(Class<?> cls, Bundle bundle, int requestCode) {
        Intent intent = new Intent(this.getActivity(), cls);
        intent.putExtras(bundle);
        this.startActivityForResult(intent, requestCode);
    }

    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    protected abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Initializes view.
     */
    protected abstract void initViews();

    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        // Before onCreateView, or after onDestroyView, getView() is null. Then null is returned
        // and nothing is cached, so a later call tries again.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View findViewById = getView();
            if (findViewById == null) {
                view = null;
            } else {
                view = findViewById.findViewById(id);
                viewCache.put(id, view);
            }
        }
        return view;
    }

    /**
     * Initializes data.
     */
    protected abstract void initData();

    /**
     * unsubscribe all subscriptions
     *
     */
    protected final void unsubscribe() {
        if (subscriptions != null) {
            if (subscriptions != null) {
                subscriptions.clear();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Dropping the cached views here keeps findView from returning views from the destroyed
        // hierarchy once the view is recreated.
        clearViewCache();
    }

    @Subscribe
    public final void onEventMainThread(Object event) {
        if (event instanceof Bundle) {
            // A Bundle without the key gives what = 0; events of other types are ignored.
            handleEvent(((Bundle) event).getInt("event_bus_code"), (Bundle) event);
        }
    }

    @Override
    public void onDestroy() {
        // Released before super.onDestroy(), matching the registration made in onCreate().
        unsubscribe();

        // EventBus
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }
}
