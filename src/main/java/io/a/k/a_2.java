package io.a.k;

import io.a.b.b_2;
import io.a.e.a.h;
import io.a.i_2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

import org.a.c_2;

/**
 * Base subscriber that keeps amounts asked for in requested until a subscription is accepted, then
 * hands them over.
 */
public abstract class a_2<T> implements b_2, i_2<T> {

    private final AtomicReference<c_2> subscription = new AtomicReference<>();

    private final h resources = new h();

    private final AtomicLong requested = new AtomicLong();

    /**
     * Start hook run once a subscription is accepted. By default it asks for Long.MAX_VALUE;
     * override it to ask for less.
     */
    protected void a() {
        a(Long.MAX_VALUE);
    }

    protected final void a(long n) {
        io.a.e.i.b_2.a(subscription, requested, n);
    }

    @Override
    public final void a(c_2 s) {
        if (io.a.e.j.h.a(subscription, s, getClass())) {
            // hand over anything requested before the subscription arrived
            long r = requested.getAndSet(0L);
            if (r != 0L) {
                s.a(r);
            }
            // Runs after the stored count is passed on, so earlier requests reach s first.
            a();
        }
    }

    @Override
    public final void dispose() {
        if (io.a.e.i.b_2.a(subscription)) {
            resources.dispose();
        }
    }
}
