package io.ixlatia.app.net;

import b.c.a.b_2;
import b.c.b.f;
import b.e_2;

/**
 * Like ApiSubscriber, but success receives the response data. T is unchecked at runtime, so a
 * wrong T fails only where the data is used.
 */
public final class ApiSubscriber2<T> extends io.a.k.a_2 {

    private final b_2<T, e_2> onSuccess;

    private final b_2<ErrorResponse, e_2> onError;

    public ApiSubscriber2() {
        this(null, null);
    }

    public ApiSubscriber2(b_2<? super T, e_2> onSuccess, b_2<? super ErrorResponse, e_2> onError) {
        this.onSuccess = (b_2<T, e_2>) onSuccess;
        this.onError = (b_2<ErrorResponse, e_2>) onError;
    }

    @Override
    public void onNext(Object APIResponse) {

        handleResponse((APIResponse<T>) APIResponse);
    }

    @Override
    public void onError(Throwable t) {
        // Stream failures never reach onSuccess; they arrive as code -1 with a fixed message,
        // without the Throwable.
        if (onError != null) {
            // the third constructor argument keeps its default value
            onError.a(new ErrorResponse(-1, "网络异常，请检查网络连接", null, 4, null));
        }
    }

    @Override
    public void onComplete() {

    }

    public void handleResponse(APIResponse<T> response) {
        // any code outside 2xx is reported as an error
        if (200 > response.getCode() || 299 < response.getCode()) {

            if (onError != null) {
                String msg = response.getMsg();
                if (msg == null) {
                    f.a();
                }
                onError.a(new ErrorResponse(response.getCode(), msg, null, 4, null));
            }
        } else {

            if (onSuccess != null) {
                onSuccess.a(response.getData());
            }
        }
    }
}
