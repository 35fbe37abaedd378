package io.ixlatia.app.net;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;

public class RxSchedulers {

    // Transformer that applies the app's subscribe and observe schedulers to a stream
    public static <T> FlowableTransformer<T, T> applySchedulers() {
        return new FlowableTransformer<T, T>() {

            public Flowable<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
            }
        };
    }
}
