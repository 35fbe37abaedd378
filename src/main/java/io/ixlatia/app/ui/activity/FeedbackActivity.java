/*
 * Collects free-text feedback and posts it to the server. initViews turns the toolbar's right text
 * into a submit button that checks the input and calls submitFeedback. submitFeedback shows a
 * progress HUD, sends the text through the API service and hands the subscriber to
 * addSubscription. Both outcomes dismiss the HUD. Success also clears the input, thanks the user
 * and closes the screen, while failure shows the error message and leaves the text in place for
 * another try.
 */
package io.ixlatia.app.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

import io.ixlatia.app.R;
import io.ixlatia.app.net.ApiClient;
import io.ixlatia.app.net.ApiSubscriber;
import io.ixlatia.app.net.ErrorResponse;
import io.ixlatia.app.net.RxSchedulers;
import io.ixlatia.app.utils.ProgressHudKt;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

public final class FeedbackActivity extends BaseActivity {

    private HashMap _$_findViewCache;

    @Override
    protected void initPage(@org.jetbrains.annotations.Nullable final Bundle savedInstanceState, @NotNull String tag) {
        setContentView(R.layout.activity_feedback);
    }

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
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right)).setVisibility(View.VISIBLE);
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right)).setText("提交");
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_title)).setText(R.string.tilte_feedback);
        ((TextView) _$_findCachedViewById(R.id.txt_toolbar_right))
                .setOnClickListener((View.OnClickListener) new View.OnClickListener() {
                    @Override
                    final public void onClick(View view) {
                        // Only an exactly empty field is blocked with a toast; text made only of
                        // whitespace is submitted.
                        if (((EditText) _$_findCachedViewById(R.id.feedback_text)).getText().toString().isEmpty()) {
                            ProgressHudKt.showToast(((Context) FeedbackActivity.this), "请填写建议的内容哦~");
                        } else {
                            FeedbackActivity.this.submitFeedback(((EditText) _$_findCachedViewById(R.id.feedback_text)).getText().toString());
                        }
                    }
                });
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Does no validation itself; the non-empty check lives only in the submit click handler.
     */
    public final void submitFeedback(@NotNull String content) {
        ProgressHudKt.showHud(((Context) this));
        // Success callback taking no arguments, passed to ApiSubscriber as its first function.
        final class OnSubmitSuccess extends Lambda implements Function0 {
            OnSubmitSuccess() {
                super(0);
            }

            @Override
            public Object invoke() {
                onSuccess();
                return Unit.INSTANCE;
            }

            public final void onSuccess() {
                ProgressHudKt.dismissHud();
                ((EditText) _$_findCachedViewById(R.id.feedback_text)).getText().clear();
                ProgressHudKt.showToast(((Context) FeedbackActivity.this), "感谢你的建议，我们一定悉心接受！");
                finish();
            }
        }
        // Failure callback taking one argument, which is cast to ErrorResponse; it leaves the
        // typed text untouched so the user can resend it.
        final class OnSubmitError extends Lambda implements Function1 {
            OnSubmitError() {
                super(1);
            }

            @Override
            public Object invoke(@NotNull Object p1) {
                handleError((ErrorResponse) p1);
                return Unit.INSTANCE;
            }

            public final void handleError(@NotNull ErrorResponse it) {
                ProgressHudKt.dismissHud();
                ProgressHudKt.showToast(((Context) FeedbackActivity.this), it.getMessage());
            }
        }
        // The request is built, given the schedulers from applySchedulers and subscribed in one
        // chain; the resulting subscriber then goes to addSubscription.
        ApiSubscriber subscriber = ApiClient.INSTANCE.getApiService().submitSuggestion(content).compose(RxSchedulers.applySchedulers())
                .subscribeWith(new ApiSubscriber(new OnSubmitSuccess(), new OnSubmitError()));
        addSubscription(subscriber);
    }
}
