/*
 * Drives the profile screen: a header with the user's name and avatar, a credits line, a sign
 * button and several shortcut rows. initData wires every click and fills the header and credits
 * from the user held by LoginUtil. loadUserCredits then refreshes credits and sign state from the
 * server, and runs again on each onResume. A successful sign writes the new credits into that
 * shared user and posts code 4, which handleEvent turns into a redraw of the credits line. Views
 * are reached through findView, whose id cache must be cleared when the view hierarchy is
 * destroyed.
 */
package io.ixlatia.app.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.Unit;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;

import io.ixlatia.app.R;
import io.ixlatia.app.image.ImageLoader;
import io.ixlatia.app.model.DbModel;
import io.ixlatia.app.model.UserModel;
import io.ixlatia.app.model.UserUpdateEvent;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber2;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.ui.activity.DisclosurePublishActivity;
import io.ixlatia.app.ui.activity.LoginActivity;
import io.ixlatia.app.ui.activity.SettingActivity;
import io.ixlatia.app.ui.activity.UserModifyActivity;
import io.ixlatia.app.ui.widget.ShareSuccessToast;
import io.ixlatia.app.utils.BitmapUtils;
import io.ixlatia.app.utils.EventBusUtils;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;

/**
 * 我的页面fragment
 */
public final class MeFragment extends BaseFragment {
    /**
     * Empty holder with a private constructor; nothing in this class reads it.
     */
    public static final Companion Companion = new Companion();

    // Views already looked up, keyed by id
    private HashMap<Integer, View> findViewCache;

    /**
     * Shows the credits line and hides the first-login prompt when logged in, and the reverse when
     * not. Credits come only from the locally held user, with no request, so the line shows
     * whatever the last response stored there.
     */
    private void updateCreditsView() {
        if (LoginUtil.Companion.getInstance().isLoggedIn()) {
            // A null user still sets the text, passing null as the format argument.
            UserModel user = LoginUtil.Companion.getInstance().getUser();
            ((TextView) findView(R.id.user_db_tv)).setText(
                    getString(R.string.db, user != null ? Integer.valueOf(user.getCredits()) : null));
            ((TextView) findView(R.id.user_db_tv)).setVisibility(View.VISIBLE);
            ((TextView) findView(R.id.first_login_tv)).setVisibility(View.GONE);
        } else {
            ((TextView) findView(R.id.user_db_tv)).setVisibility(View.GONE);
            ((TextView) findView(R.id.first_login_tv)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches credits and sign state for the current token. When logged out it does nothing, and
     * the views keep what they showed before.
     */
    private void loadUserCredits() {
        if (LoginUtil.Companion.getInstance().isLoggedIn()) {
            addSubscription(ApiClient.INSTANCE.getApiService()
                    .getCredits(LoginUtil.Companion.getInstance().getLoginToken())
                    .compose(RxSchedulers.applySchedulers())
                    .subscribeWith(new ApiSubscriber2<DbModel>(result -> {
                        DbModel data = (DbModel) result;
                        UserModel user = LoginUtil.Companion.getInstance().getUser();
                        // Stores the server's credits on the shared user first, so
                        // updateCreditsView and later screens read the new value.
                        if (user != null) {
                            user.setCredits(data.getCredits());
                        }
                        // The user is read again after the update, and a null user sets the text
                        // with a null argument instead of failing.
                        UserModel updatedUser = LoginUtil.Companion.getInstance().getUser();
                        ((TextView) findView(R.id.user_db_tv)).setText(
                                getString(R.string.db,
                                        updatedUser != null ? Integer.valueOf(updatedUser.getCredits()) : null));
                        ((TextView) findView(R.id.sign_tv)).setEnabled(!data.isSign());
                        // The button is enabled only while isSign is false. For example, isSign
                        // false gives an enabled button labelled my_sign, and true gives a
                        // disabled one labelled my_signed.
                        if (data.isSign()) {
                            ((TextView) findView(R.id.sign_tv)).setText(R.string.my_signed);
                        } else {
                            ((TextView) findView(R.id.sign_tv)).setText(R.string.my_sign);
                        }
                        return Unit.INSTANCE;
                    }, error -> {
                        // Failures only show the error message, and credits and button keep their
                        // previous state.
                        ErrorResponse err = (ErrorResponse) error;
                        ProgressHudKt.showToast(getActivity(), err.getMessage());
                        return Unit.INSTANCE;
                    })));
        }
    }

    /**
     * Has no login check of its own; the sign button's click reaches it only through requireLogin.
     */
    private void requestSign() {
        addSubscription(ApiClient.INSTANCE.getApiService()
                .signIn(LoginUtil.Companion.getInstance().getLoginToken())
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(new ApiSubscriber2<DbModel>(result -> {
                    // Success disables the button at once, so further taps are ignored until a
                    // later credits load finds isSign false and enables it again.
                    DbModel data = (DbModel) result;
                    ((TextView) findView(R.id.sign_tv)).setEnabled(false);
                    ((TextView) findView(R.id.sign_tv)).setText(R.string.my_signed);
                    UserModel user = LoginUtil.Companion.getInstance().getUser();
                    if (user != null) {
                        user.setCredits(data.getCredits());
                    }
                    // The reward toast appears only when credits were gained. For example,
                    // addCredits 5 shows it and 0 shows nothing.
                    if (data.getAddCredits() > 0) {
                        ShareSuccessToast.makeShareSuccessToast(getActivity(),
                                getString(R.string.add_db, data.getAddCredits())).show();
                    }
                    // The credits text is not set here; handleEvent below answers code 4 by
                    // redrawing it from the user updated above.
                    EventBusUtils.postEventCode(4);
                    return Unit.INSTANCE;
                }, error -> {
                    ErrorResponse err = (ErrorResponse) error;
                    ProgressHudKt.showToast(getActivity(), err.getMessage());
                    return Unit.INSTANCE;
                })));
    }

    @Override
    public void handleEvent(int code, Bundle bundle) {
        // Only code 4 has an effect, and every other code is ignored.
        switch (code) {
            case 4:
                updateCreditsView();
                break;
            default:
                break;
        }
    }

    @Override
    public void clearViewCache() {
        // findView creates the cache lazily, so it may still be null here.
        if (findViewCache != null) {
            findViewCache.clear();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_me;
    }

    @Override
    protected void initViews() {
    }

    /**
     * Returns the cached view for an id or falls back to findViewById on the root view, storing
     * the result. Before the view exists or after it is gone, getView is null, so the method
     * returns null and caches nothing. Callers here cast and use the result directly, so they need
     * a live view.
     */
    @Override
    public View findView(int id) {
        if (findViewCache == null) {
            findViewCache = new HashMap<>();
        }
        View view = findViewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                view = null;
            } else {
                view = root.findViewById(id);
                // A missing id stores null, which the check above treats as uncached, so that id
                // is searched again on every call.
                findViewCache.put(id, view);
            }
        }
        return view;
    }

    @Override
    protected void initData() {
        // Fills the header once directly, as if a UserUpdateEvent had arrived.
        onUserUpdate(new UserUpdateEvent());
        ((TextView) findView(R.id.txt_toolbar_right)).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            startActivity(intent);
        });
        // Shows the locally held credits first, then asks the server for fresh ones.
        updateCreditsView();
        loadUserCredits();

        ((LinearLayout) findView(R.id.me_user_cell)).setOnClickListener(view -> {
            // Logged-out users go to the login screen, and others go to profile editing.
            if (!LoginUtil.Companion.getInstance().isLoggedIn()) {
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(getActivity(), UserModifyActivity.class);
                startActivity(intent);
            }
        });
        // Signs in first if needed, then requests the daily sign
        ((TextView) findView(R.id.sign_tv)).setOnClickListener(view ->
                LoginUtil.Companion.getInstance().requireLogin(getActivity(),
                        () -> {
                            requestSign();
                            return Unit.INSTANCE;
                        }));
        ((TextView) findView(R.id.share_express_tv)).setOnClickListener(ShareExpressClickListener.INSTANCE);
        ((TextView) findView(R.id.pub_disclosure_tv)).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), DisclosurePublishActivity.class);
            startActivity(intent);
        });
        ((TextView) findView(R.id.pub_review_tv)).setOnClickListener(PubReviewClickListener.INSTANCE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Entries point into the old hierarchy, so without this a later view would be served stale
        // views.
        clearViewCache();
    }

    @Override
    public void onResume() {
        // Refreshes credits and sign state each time the fragment resumes, for example after
        // returning from the login screen.
        loadUserCredits();
        super.onResume();
    }

    /**
     * EventBus calls this for each posted UserUpdateEvent, but only while this fragment is
     * registered with the bus.
     */
    @Subscribe
    public final void onUserUpdate(UserUpdateEvent event) {
        // Logged out shows a fixed prompt and the default avatar.
        if (!LoginUtil.Companion.getInstance().isLoggedIn()) {
            ((TextView) findView(R.id.me_user_nickname_text)).setText("点击登录");
            ((TextView) findView(R.id.me_user_more_text)).setVisibility(View.VISIBLE);
            ((RoundedImageView) findView(R.id.me_user_avatar_image)).setImageDrawable(
                    ContextCompat.getDrawable(getActivity(), R.drawable.default_avatar));
        } else {
            UserModel user = LoginUtil.Companion.getInstance().getUser();
            ((TextView) findView(R.id.me_user_nickname_text)).setText(user != null ? user.getUsername() : null);
            ((TextView) findView(R.id.me_user_more_text)).setVisibility(View.VISIBLE);
            UserModel avatarUser = LoginUtil.Companion.getInstance().getUser();
            // An empty avatar string skips loading and leaves the avatar view with its current
            // image.
            if (!"".equals(avatarUser != null ? avatarUser.getAvatar() : null)) {
                UserModel urlUser = LoginUtil.Companion.getInstance().getUser();
                // Builds the avatar URL with the argument "120" and loads it as a bitmap into the
                // rounded view.
                String avatar = BitmapUtils.INSTANCE.buildImageUrl(urlUser != null ? urlUser.getAvatar() : null, "120");
                ImageLoader.load(Glide.with(this).load(avatar).asBitmap())
                        .into((RoundedImageView) findView(R.id.me_user_avatar_image));
            }
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
