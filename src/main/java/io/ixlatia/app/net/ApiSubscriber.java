package io.ixlatia.app.net;

import b.c.a.a_2;
import b.c.a.b_2;
import b.c.b.f;
import b.e_2;

/**
 * Maps an APIEmptyResponse stream to two callbacks. Success carries no data, and either callback
 * may be null, which drops that outcome.
 */
public final class ApiSubscriber extends io.a.k.a_2 {

    private final a_2<e_2> onSuccess;

    private final b_2<ErrorResponse, e_2> onError;

    public ApiSubscriber() {
        this(null, null);
    }

    public ApiSubscriber(a_2<e_2> onSuccess, b_2<? super ErrorResponse, e_2> onError) {
        this.onSuccess = onSuccess;
        this.onError = (b_2<ErrorResponse, e_2>) onError;
    }

    @Override
    public void onNext(Object APIEmptyResponse) {

        // Any emitted value that is not an APIEmptyResponse fails this cast.
        handleResponse((APIEmptyResponse) APIEmptyResponse);
    }

    @Override
    public void onError(Throwable t) {
        // The Throwable is not forwarded; every failure reports code -1 with the same fixed
        // message.
        if (onError != null) {
            // the third constructor argument keeps its default value
            onError.a(new ErrorResponse(-1, "网络异常，请检查网络连接", null, 4, null));
        }
    }

    @Override
    public void onComplete() {

    }

    public void handleResponse(APIEmptyResponse response) {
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
                onSuccess.a();
            }
        }
    }
}
