// Stand-in for the SmartRefreshLayout library, here in package com.xiniu.librefresh (not served by any registry): only the members this app calls.
package com.xiniu.librefresh.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.xiniu.librefresh.layout.api.RefreshHeader;

/**
 * A refresh header drawing a ring in its colour: the ring grows with the pull and spins while
 * refreshing.
 */
public class MaterialHeader extends View implements RefreshHeader {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    private float percent;
    private boolean refreshing;
    private float angle;

    public MaterialHeader(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.GRAY);
    }

    /** The ring's colour: the first of the colours. */
    public MaterialHeader setColorSchemeColors(int... colors) {
        // Only the first colour is kept in this stub; the library's MaterialHeader cycles its
        // spinner through all the colours it is given.
        paint.setColor(colors[0]);
        invalidate();
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPulling(float percent) {
        this.percent = percent;
        invalidate();
    }

    @Override
    public void onRefreshing() {
        refreshing = true;
        percent = 1f;
        invalidate();
    }

    @Override
    public void onRefreshFinished() {
        refreshing = false;
        percent = 0f;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = Math.min(getWidth(), getHeight()) / 4f;
        if (radius <= 0 || percent <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        ring.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = refreshing ? 270f : 300f * Math.min(percent, 1f);
        canvas.drawArc(ring, angle - 90f, sweep, false, paint);
        if (refreshing) {
            angle = (angle + 8f) % 360f;
            postInvalidateOnAnimation();
        }
    }
}
