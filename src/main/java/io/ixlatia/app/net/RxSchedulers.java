package io.ixlatia.app.net;

import io.a.f_2;
import io.a.j_2;

public class RxSchedulers {

    // Transformer that applies the app's subscribe and observe schedulers to a stream
    public static <T> j_2<T, T> applySchedulers() {
        return new j_2<T, T>() {

            public f_2<T> apply(f_2<T> upstream) {
                return upstream.b(io.a.i.a_2.b()).a(io.a.a.b.a_2.a());
            }

            // Delegates to apply, so both entry points apply the same schedulers.
            @Override
            public org.a.a_2 b(f_2 upstream) {
                return apply(upstream);
            }
        };
    }
}
