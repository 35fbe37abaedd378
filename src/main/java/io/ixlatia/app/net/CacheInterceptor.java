/*
 * A network interceptor that rewrites cache headers based on connectivity. When offline, the
 * outgoing request is given a force-cache control, and the response is marked to be served only
 * from cache within a long staleness window. When online, the response gets a max-age of zero, so
 * a stored copy counts as stale at once.
 */
package io.ixlatia.app.net;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import io.ixlatia.app.utils.NetworkUtils;

import java.io.IOException;

final class CacheInterceptor implements Interceptor {
    public static final CacheInterceptor INSTANCE = new CacheInterceptor();

    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Request request = chain.request();
        // Connectivity is checked separately before and after proceed. If the state changes during
        // the call, the request and response branches can differ.
        if (!NetworkUtils.isNetworkAvailable()) {
            request = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
        }

        Response response = chain.proceed(request);
        if (NetworkUtils.isNetworkAvailable()) {
            StringBuilder builder = new StringBuilder();
            builder.append("public, max-age=");
            int maxAge = 0;
            builder.append(maxAge);
            response = response.newBuilder().header("Cache-Control", builder.toString()).removeHeader("Pragma").build();
        } else {
            // 2419200 seconds = 4 weeks
            response = response.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                    .removeHeader("Pragma").build();
        }
        return response;
    }
}
