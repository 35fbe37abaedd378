// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.layout.footer;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.xiniu.librefresh.layout.api.RefreshFooter;

/** The classic load-more footer: a line of text saying what the footer is doing. */
public class ClassicsFooter extends TextView implements RefreshFooter {

    private boolean noMoreData;

    public ClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setText("上拉加载更多");
    }

    /** Text size in sp. */
    public ClassicsFooter setTextSizeTitle(float size) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        return this;
    }

    /** Text colour, from a colour resource id. */
    public ClassicsFooter setAccentColorId(int colorId) {
        setTextColor(getResources().getColor(colorId));
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading() {
        setText("正在加载...");
    }

    @Override
    public void onLoadFinished() {
        // This stub goes straight back to the idle text; the library's ClassicsFooter first shows
        // a load-finished message for a moment.
        setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
    }

    @Override
    public void onNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
    }
}
