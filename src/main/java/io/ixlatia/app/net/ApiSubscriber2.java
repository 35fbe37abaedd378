/*
 * Same status handling as ApiSubscriber, but for APIResponse<T>. A code from 200 to 299 inclusive
 * passes response.getData() to onSuccess, other codes go to onError with the response's code and
 * message, and stream failures become code -1 with a fixed message. A null callback drops its
 * outcome without notice.
 */
package io.ixlatia.app.net;

import kotlin.jvm.functions.Function1;
import io.reactivex.subscribers.ResourceSubscriber;
import kotlin.Unit;

public final class ApiSubscriber2<T> extends ResourceSubscriber<APIResponse<T>> {

    private final Function1<? super T, Unit> onSuccess;

    private final Function1<? super ErrorResponse, Unit> onError;

    public ApiSubscriber2() {
        this(null, null);
    }

    public ApiSubscriber2(Function1<? super T, Unit> onSuccess, Function1<? super ErrorResponse, Unit> onError) {
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    public void onNext(APIResponse<T> APIResponse) {

        handleResponse((APIResponse<T>) APIResponse);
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
     * For example, a response with code 201 delivers its data, while 400 delivers an ErrorResponse
     * carrying code 400 and the server's message.
     */
    public void handleResponse(APIResponse<T> response) {
        // any code outside 2xx is reported as an error
        if (200 > response.getCode() || 299 < response.getCode()) {

            if (onError != null) {
                String msg = response.getMsg();
                onError.invoke(new ErrorResponse(response.getCode(), msg, null));
            }
        } else {

            if (onSuccess != null) {
                onSuccess.invoke(response.getData());
            }
        }
    }
}
