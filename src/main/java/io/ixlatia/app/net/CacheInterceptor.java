package io.ixlatia.app.net;

import c.ab;
import c.ad;
import c.v;

import io.ixlatia.app.utils.NetworkUtils;

import java.io.IOException;

/**
 * Shared instance, installed as ApiClient's networkInterceptor.
 */
final class CacheInterceptor implements v {
    public static final CacheInterceptor INSTANCE = new CacheInterceptor();

    @Override
    public final ad a(v.a_2 chain) throws IOException {
        ab request = chain.a();
        // When offline, the request is rewritten before it is passed on.
        if (!NetworkUtils.isNetworkAvailable()) {
            request = request.f().a(c.d_2.b).b();
        }

        ad response = chain.a(request);
        // Network availability is checked again after the call, so the result may differ from the
        // check before it.
        if (NetworkUtils.isNetworkAvailable()) {
            StringBuilder builder = new StringBuilder();
            builder.append("public, max-age=");
            int maxAge = 0;
            builder.append(maxAge);
            response.i().a("Cache-Control", builder.toString()).b("Pragma").a();
        } else {
            // 2419200 seconds = 4 weeks
            response.i()
                    .a("Cache-Control", "public, only-if-cached, max-stale=" + 2419200)
                    .b("Pragma").a();
        }
        return response;
    }
}
