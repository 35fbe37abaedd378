/*
 * Turns a stream of APIEmptyResponse status replies into two callbacks. A code from 200 to 299
 * inclusive runs onSuccess, any other code runs onError with that code and message, and a
 * transport failure runs onError with code -1 and a fixed message. Either callback may be null, in
 * which case that outcome is ignored.
 */
package io.ixlatia.app.net;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import io.reactivex.subscribers.ResourceSubscriber;
import kotlin.Unit;

public final class ApiSubscriber extends ResourceSubscriber<APIEmptyResponse> {

    private final Function0<Unit> onSuccess;

    private final Function1<? super ErrorResponse, Unit> onError;

    public ApiSubscriber() {
        this(null, null);
    }

    public ApiSubscriber(Function0<Unit> onSuccess, Function1<? super ErrorResponse, Unit> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onNext(APIEmptyResponse APIEmptyResponse) {

        handleResponse((APIEmptyResponse) APIEmptyResponse);
    }

    @Override
    public void onError(Throwable t) {
        if (onError != null) {
            // the third constructor argument keeps its default value
            onError.invoke(new ErrorResponse(-1, "网络异常，请检查网络连接", null));
        }
    }

    @Override
    public void onComplete() {

    }

    /**
     * For example, code 200 or 204 succeeds, while 199, 300 or 0 fail.
     */
    public void handleResponse(APIEmptyResponse response) {
        // any code outside 2xx is reported as an error
        if (200 > response.getCode() || 299 < response.getCode()) {

            if (onError != null) {
                String msg = response.getMsg();
                onError.invoke(new ErrorResponse(response.getCode(), msg, null));
            }
        } else {

            if (onSuccess != null) {
                onSuccess.invoke();
            }
        }
    }
}
