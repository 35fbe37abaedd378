/*
 * Signs the user in with a phone number and an SMS code, and reports the outcome through callbacks
 * held by the LoginUtil singleton. sendCode validates the phone and requests a code, then starts
 * tickCountdown, which relabels the send button each second and keeps repeat requests blocked
 * until countdown drops below 0. login validates the form and delegates to loginBySms; success
 * reaches finishWithCallback, which closes the screen and runs onLoginSuccess, while the nav
 * button closes it and runs onLoginFail. Both exits clear both callbacks afterwards, so a later
 * exit cannot run a callback stored for an earlier attempt.
 */
package io.ixlatia.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import io.ixlatia.app.R;
import io.ixlatia.app.model.LoginModel;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.LoginUtil;
import io.ixlatia.app.utils.ProgressHudKt;
import io.ixlatia.app.validation.PhoneValidator;

import java.util.Arrays;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.jetbrains.annotations.NotNull;

public final class LoginActivity extends BaseActivity {

    private HashMap _$_findViewCache;
    /**
     * Seconds left before another code may be requested; -1 means no countdown is running and
     * sendCode may proceed.
     */
    private int countdown = -1;

    @Override
    protected void initPage(@org.jetbrains.annotations.Nullable final Bundle savedInstanceState, @NotNull String tag) {
        setContentView(R.layout.activity_login);
    }

    /**
     * Builds the map on the first lookup and calls findViewById only for ids not yet stored, so
     * repeated lookups of the same id in the click handlers reuse one view.
     */
    public View _$_findCachedViewById(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    protected void initViews() {
        ((TextView) _$_findCachedViewById(R.id.nav_right_button))
                .setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        // The screen is finished before the fail callback runs, so the callback
                        // executes while this activity is already closing.
                        finish();
                        if (LoginUtil.Companion.getInstance().getOnLoginFail() != null) {
                            Function0<Unit> callback = LoginUtil.Companion.getInstance().getOnLoginFail();
                            // The getter is read a second time, and that second read is checked
                            // again before the callback is invoked.
                            if (callback == null) {
                                Intrinsics.throwNpe();
                            }
                            callback.invoke();
                        }
                        // Both callbacks are cleared, not only the fail one, so a stale success
                        // callback cannot run on a later login.
                        LoginUtil.Companion.getInstance().setOnLoginSuccess((Function0<Unit>) null);
                        LoginUtil.Companion.getInstance().setOnLoginFail((Function0<Unit>) null);
                    }
                });
        ((FancyButton) _$_findCachedViewById(R.id.login_button))
                .setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        login();
                    }
                });
        ((Button) _$_findCachedViewById(R.id.send_code_button))
                .setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        sendCode();
                    }
                });
        ((TextView) _$_findCachedViewById(R.id.login_agree_tv))
                .setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        // Opens the agreement page bundled in the app assets, with a fixed title.
                        WebActivity.Companion.startWithTitle(((Context) LoginActivity.this), "用户协议", "file:///android_asset/protocol.html");
                    }
                });
    }

    @Override
    protected void initListeners() {
    }



    /**
     * Validates the form and logs in. Checks run in order: phone present,
     * phone format, code present, code exactly 4 characters, agreement ticked. Only the first
     * failure is shown.
     */
    final public void login() {
        String phone = ((EditText) _$_findCachedViewById(R.id.phone_input)).getText().toString();
        String code = ((EditText) _$_findCachedViewById(R.id.code_input)).getText().toString();
        // Trace: with a phone that passes the validator, the code "123" passes the empty check and
        // stops at the length check with the wrong-code toast; the agreement box is never
        // examined.
        if (phone.length() == 0) {
            ProgressHudKt.showToast(((Context) this), "请输入手机号");
        } else if (!PhoneValidator.isPhoneNumber(phone)) {
            ProgressHudKt.showToast(((Context) this), "手机号格式不正确");
        } else if (code.length() == 0) {
            ProgressHudKt.showToast(((Context) this), "请输入验证码");
        } else if (code.length() != 4) {
            ProgressHudKt.showToast(((Context) this), "请输入正确的验证码");
        } else if (!((CheckBox) _$_findCachedViewById(R.id.login_agree_cb)).isChecked()) {
            ProgressHudKt.showToast(((Context) this), "请认真阅读用户协议，并勾选");
        } else {
            // No progress HUD is shown for the login request, so neither callback has one to
            // dismiss.
            final class OnLoginSuccess extends Lambda implements Function1 {
                OnLoginSuccess() {
                    super(1);
                }

                @Override
                public Object invoke(@NotNull Object p1) {
                    handleLogin((LoginModel) p1);
                    return Unit.INSTANCE;
                }

                /**
                 * The returned LoginModel is not read here; success only closes the screen and
                 * runs the stored callback.
                 */
                public final void handleLogin(@NotNull LoginModel it) {
                    finishWithCallback();
                }
            }
            final class OnLoginError extends Lambda implements Function1 {
                OnLoginError() {
                    super(1);
                }

                @Override
                public Object invoke(@NotNull Object p1) {
                    handleError((ErrorResponse) p1);
                    return Unit.INSTANCE;
                }

                public final void handleError(@NotNull ErrorResponse err) {
                    ProgressHudKt.showToast(((Context) LoginActivity.this), err.getMessage());
                }
            }
            // phone and code are passed as they were read at the start of login, so edits made
            // while the request runs do not affect it.
            LoginUtil.Companion.getInstance().loginBySms(phone, code, new OnLoginSuccess(), new OnLoginError());
        }
    }

    /**
     * Requests a verification code for the entered phone.
     */
    final public void sendCode() {
        // While a countdown is running, the tap does nothing at all, not even a toast.
        if (countdown < 0) {
            String phone = ((EditText) _$_findCachedViewById(R.id.phone_input)).getText().toString();
            if (phone.length() == 0) {
                ProgressHudKt.showToast(((Context) this), "请输入手机号");
            } else if (!PhoneValidator.isPhoneNumber(phone)) {
                ProgressHudKt.showToast(((Context) this), "手机号格式不正确");
            } else {
                ProgressHudKt.showHud(((Context) this));
                final class OnCodeSent extends Lambda implements Function0 {
                    OnCodeSent() {
                        super(0);
                    }

                    @Override
                    public Object invoke() {
                        onCodeSent();
                        return Unit.INSTANCE;
                    }

                    public final void onCodeSent() {
                        ProgressHudKt.dismissHud();
                        ProgressHudKt.showToast(((Context) LoginActivity.this), "验证码已发送");
                        // Sets the count through the static helper, then starts ticking at once so
                        // the button shows 60 immediately.
                        LoginActivity.setCountdown(LoginActivity.this, 60);
                        tickCountdown();
                    }
                }
                final class OnCodeError extends Lambda implements Function1 {
                    OnCodeError() {
                        super(1);
                    }

                    @Override
                    public Object invoke(@NotNull Object p1) {
                        handleError((ErrorResponse) p1);
                        return Unit.INSTANCE;
                    }

                    public final void handleError(@NotNull ErrorResponse it) {
                        ProgressHudKt.dismissHud();
                        ProgressHudKt.showToast(((Context) LoginActivity.this), it.getMessage());
                    }
                }
                // The countdown starts only in the success callback; a failed request leaves
                // countdown at -1 so the user can retry straight away.
                ApiSubscriber subscriber = ApiClient.INSTANCE.getApiService().getVerificationCode(phone).compose(RxSchedulers.applySchedulers())
                        .subscribeWith(new ApiSubscriber(new OnCodeSent(),
                                new OnCodeError()));
                addSubscription(subscriber);
            }
        }
    }

    /**
     * One tick per second: it shows the current count, then decrements. Starting from 60, the
     * button shows 60 down to 1. On the call that would show 0, the count drops to -1 and the
     * label is reset at once, about 60 s after sending. The count ends at -1, which the < 0 guard
     * in sendCode treats as ready; at 0 the last tick is still pending. Ticks stop once the
     * screen finishes.
     */
    final public void tickCountdown() {
        Button button = (Button) _$_findCachedViewById(R.id.send_code_button);
        // For countdown 60 the label reads 60秒后可重发; Arrays.copyOf only copies the one-element
        // argument array.
        String format = String.format("%d秒后可重发", Arrays.copyOf(new Object[]{Integer.valueOf(countdown)}, 1));
        button.setText(format);
        countdown--;
        if (countdown < 0) {
            ((Button) _$_findCachedViewById(R.id.send_code_button)).setText("发送验证码");
        } else {
            // A Handler created without a looper argument posts to the current thread's looper, so
            // each tick schedules the next one on the same thread.
            new Handler().postDelayed((Runnable) new Runnable() {
                @Override
                final public void run() {
                    if (!isFinishing()) tickCountdown();
                }
            }, 1000L);
        }
    }

    /**
     * Called by the login success path: it closes the screen, runs onLoginSuccess if one is
     * stored, then clears both callbacks, mirroring the nav button's exit with the fail callback.
     */
    final public void finishWithCallback() {
        finish();
        if (LoginUtil.Companion.getInstance().getOnLoginSuccess() != null) {
            Function0<Unit> callback = LoginUtil.Companion.getInstance().getOnLoginSuccess();
            if (callback == null) {
                Intrinsics.throwNpe();
            }
            callback.invoke();
        }
        LoginUtil.Companion.getInstance().setOnLoginSuccess((Function0<Unit>) null);
        LoginUtil.Companion.getInstance().setOnLoginFail((Function0<Unit>) null);
    }

    /**
     * Static setter used by the code-sent callback to start the countdown at 60.
     */
    public static final void setCountdown(LoginActivity activity, int i) {
        activity.countdown = i;
    }
}
