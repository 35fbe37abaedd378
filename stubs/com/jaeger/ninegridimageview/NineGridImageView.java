// Stand-in for the NineGridImageView library (not served by any registry): only the members this app calls.
package com.jaeger.ninegridimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays out up to nine images: one image as a single larger square (two cells wide), more in a
 * grid of three columns. The adapter shows each image and hears clicks on them.
 */
public class NineGridImageView<T> extends ViewGroup {

    private static final int MAX = 9;
    private static final int COLUMNS = 3;

    private final int gap;
    private NineGridImageViewAdapter<T> adapter;
    private List<T> data = new ArrayList<>();
    private final List<ImageView> imageViews = new ArrayList<>();
    private int cellSize;
    private boolean loadPending;

    public NineGridImageView(Context context) {
        this(context, null);
    }

    public NineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setAdapter(NineGridImageViewAdapter<T> adapter) {
        this.adapter = adapter;
    }

    /** Shows the first nine of the list; an empty or null list hides the view. */
    public void setImagesData(List<T> list) {
        if (list == null || list.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        setVisibility(VISIBLE);
        data = list;
        int count = Math.min(list.size(), MAX);
        while (imageViews.size() < count) {
            imageViews.add(newImageView(imageViews.size()));
        }
        removeAllViews();
        for (int i = 0; i < count; i++) {
            addView(imageViews.get(i), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        // The adapter loads each image once its cell is laid out, so the load knows the cell's size.
        loadPending = true;
        requestLayout();
    }

    private ImageView newImageView(final int index) {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    adapter.onItemImageClick(getContext(), index, data);
                }
            }
        });
        return imageView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int count = getChildCount();
        cellSize = Math.max(0, (inner - gap * (COLUMNS - 1)) / COLUMNS);
        int height = getPaddingTop() + getPaddingBottom();
        if (count == 1) {
            int single = cellSize * 2 + gap;
            measureCell(getChildAt(0), single);
            height += single;
        } else if (count > 1) {
            int rows = (count + COLUMNS - 1) / COLUMNS;
            for (int i = 0; i < count; i++) {
                measureCell(getChildAt(i), cellSize);
            }
            height += rows * cellSize + (rows - 1) * gap;
        }
        setMeasuredDimension(width, height);
    }

    private static void measureCell(View child, int size) {
        int spec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
        child.measure(spec, spec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int size = count == 1 ? cellSize * 2 + gap : cellSize;
        for (int i = 0; i < count; i++) {
            int left = getPaddingLeft() + (i % COLUMNS) * (cellSize + gap);
            int top = getPaddingTop() + (i / COLUMNS) * (cellSize + gap);
            getChildAt(i).layout(left, top, left + size, top + size);
        }
        if (loadPending && adapter != null) {
            loadPending = false;
            for (int i = 0; i < count; i++) {
                adapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), data.get(i));
            }
        }
    }
}
