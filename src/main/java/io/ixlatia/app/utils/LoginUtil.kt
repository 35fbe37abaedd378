/*
 * Holds the app's login session: a token and a user cached in memory and backed by UserPrefs, the
 * two login calls, and logout. Both login methods, on success, store the returned token and user
 * first (writing them through to UserPrefs), then register the JPush alias for that user's _id,
 * then call the caller's success callback, and finally post a UserUpdateEvent and event code 4.
 * requireLogin either runs onSuccess at once or keeps both callbacks in public fields and opens
 * LoginActivity. logout blanks the caches, clears UserPrefs and posts the same two events.
 */
package io.ixlatia.app.utils

import android.app.Activity
import android.app.Notification
import android.content.Intent
import android.text.TextUtils
import cn.jpush.android.api.BasicPushNotificationBuilder
import cn.jpush.android.api.JPushInterface
import cn.jpush.android.api.TagAliasCallback
import io.ixlatia.app.DBDApplication
import io.ixlatia.app.R
import io.ixlatia.app.model.LoginModel
import io.ixlatia.app.model.UserModel
import io.ixlatia.app.model.UserUpdateEvent
import io.ixlatia.app.net.ApiClient
import io.ixlatia.app.net.ApiSubscriber2
import io.ixlatia.app.net.ErrorResponse
import io.ixlatia.app.net.RxSchedulers
import io.ixlatia.app.ui.activity.LoginActivity
import io.ixlatia.app.utils.common.UserPrefs
import org.greenrobot.eventbus.EventBus

class LoginUtil {

    /**
     * These callbacks are set by requireLogin when the user must log in first; nothing in this
     * class invokes them.
     */
    var onLoginSuccess: (() -> Unit)? = null
    var onLoginFail: (() -> (Unit))? = null

    // Cached token, loaded lazily from UserPrefs
    private var token: String? = null

    /**
     * The getter goes to UserPrefs only while the cache is null. After logout the cache is "", so
     * isLoggedIn returns false without reloading. The setter writes through only when the value
     * changes, so storing the same token again skips saveToken.
     */
    var loginToken: String
        get() {
            if (null == token) {
                token = UserPrefs.getInstance().token
            }
            // This needs UserPrefs to give a non-null token when the cache is empty; otherwise the
            // !! throws NullPointerException.
            return token!!
        }
        set(v) {
            if (v != token) {
                token = v
                UserPrefs.getInstance().saveToken(token)
            }
        }

    // Cached user, loaded lazily from UserPrefs
    private var currentUser: UserModel? = null

    var user: UserModel?
        get() {
            if (null == currentUser) {
                currentUser = UserPrefs.getInstance().user
            }

            // Null when neither the cache nor UserPrefs holds a user, as after logout.
            return currentUser
        }
        set(v) {
            // The check uses UserModel's equals, so a user equal to the cached one is not saved
            // again.
            if (v != currentUser) {
                currentUser = v
                UserPrefs.getInstance().saveUser(currentUser)
            }
        }

    companion object {

        /**
         * It is created on the first getInstance call and reused on every later call.
         */
        private var instance: LoginUtil? = null

        fun getInstance(): LoginUtil {
            if (instance == null) {
                instance = LoginUtil()
            }
            return instance as LoginUtil
        }
    }

    /**
     * This must run after user is set, because the alias is read from user?._id; with no user, the
     * alias passed is null.
     */
    private fun registerPushAlias() {

        var builder = BasicPushNotificationBuilder(DBDApplication.requireInstance())
        builder.statusBarDrawable = R.mipmap.ic_launcher
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL
        builder.notificationDefaults = Notification.DEFAULT_SOUND or Notification.DEFAULT_VIBRATE
        JPushInterface.setPushNotificationBuilder(1, builder)

        // Every user is tagged with the single tag "all".
        var tags = HashSet<String>()
        tags.add("all")
        JPushInterface.setAliasAndTags(DBDApplication.requireInstance(), user?._id, tags, AliasResultCallback())
    }

    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(loginToken)
    }

    @JvmOverloads
    fun requireLogin(activity: Activity, onSuccess: (() -> Unit)? = null, onFail: (() -> Unit)? = null) {
        if (isLoggedIn()) {
            onSuccess?.invoke()
        } else {
            // This overwrites any callbacks left over from an earlier requireLogin call.
            onLoginSuccess = onSuccess
            onLoginFail = onFail
            activity.startActivity(Intent(activity, LoginActivity::class.java))
        }
    }

    fun loginByToken(success: ((LoginModel) -> Unit), failure: ((ErrorResponse) -> Unit)) {
        // The stored token is sent as the credential, so this only works after a successful login
        // has saved one.
        ApiClient.INSTANCE.apiService.login("1", loginToken)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2(
                        {
                            // The token and user are assigned before the callback and events, so
                            // listeners reading LoginUtil see the new session.
                            loginToken = it.loginToken
                            user = it.user
                            registerPushAlias()

                            success.invoke(it)
                            EventBus.getDefault().post(UserUpdateEvent())
                            EventBusUtils.postEventCode(4)
                        }, failure))
    }

    fun loginBySms(phone: String, code: String, success: ((LoginModel) -> Unit), failure: ((ErrorResponse) -> Unit)) {
        // The credential is the phone and code joined by a colon; for example, phone 5550100 and
        // code 1234 give "5550100:1234".
        ApiClient.INSTANCE.apiService.login("3", phone + ":" + code)
                .compose(RxSchedulers.applySchedulers())
                .subscribeWith(ApiSubscriber2(
                        {
                            loginToken = it.loginToken
                            user = it.user
                            registerPushAlias()

                            success.invoke(it)
                            EventBus.getDefault().post(UserUpdateEvent())
                            EventBusUtils.postEventCode(4)
                        }, failure))
    }

    fun logout() {
        // The fields are assigned directly instead of through the setters, so saveToken and
        // saveUser do not run; clear() wipes the stored copies instead.
        token = ""
        currentUser = null
        UserPrefs.getInstance().clear()
        EventBus.getDefault().post(UserUpdateEvent())
        EventBusUtils.postEventCode(4)
    }

    /**
     * The alias result is ignored; gotResult does nothing with the response code.
     */
    class AliasResultCallback : TagAliasCallback {
        override fun gotResult(responseCode: Int, alias: String?, tags: MutableSet<String>?) {
        }
    }
}
