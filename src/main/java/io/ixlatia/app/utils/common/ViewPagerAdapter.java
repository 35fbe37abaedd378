package io.ixlatia.app.utils.common;

import android.os.Parcelable;
import android.support.v4.view.ViewPager;
import android.support.v4.view.q;
import android.view.View;

import java.util.List;

public class ViewPagerAdapter extends q {
    private List<View> views;

    public ViewPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int a(Object object) {
        return super.a(object);
    }

    @Override
    public Parcelable a() {
        return null;
    }

    @Override
    public Object a(View container, int position) {
        ((ViewPager) container).addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void a(Parcelable state, ClassLoader loader) {

    }

    @Override
    public void a(View container) {

    }

    @Override
    public void a(View container, int position, Object object) {
        ((ViewPager) container).removeView(views.get(position));
    }

    @Override
    public boolean a(View view, Object object) {
        return view == object;
    }

    @Override
    public int b() {
        return views.size();
    }

    @Override
    public void b(View container) {

    }

}
