package io.ixlatia.app.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.jaeger.ninegridimageview.NineGridImageView;
import com.jaeger.ninegridimageview.NineGridImageViewAdapter;
import com.previewlibrary.GPreviewBuilder;

import io.ixlatia.app.R;
import io.ixlatia.app.model.ImageModel;

import java.util.List;

/**
 * Extends NineGridImageViewAdapter for the feed image grid. It keeps the grid view so it can read each cell's screen
 * position.
 */
public class NineGridImageAdapter extends NineGridImageViewAdapter<ImageModel> {
    private NineGridImageView<ImageModel> imageView;

    public NineGridImageAdapter(NineGridImageView<ImageModel> imageView) {
        this.imageView = imageView;
    }

    @Override
    protected void onItemImageClick(Context context, int index, List<ImageModel> data) {
        super.onItemImageClick(context, index, data);
        // Bounds are saved before the GPreviewBuilder chain so every model holds its cell's current rectangle.
        saveBounds(data);
        // The context must be an Activity, or this cast throws ClassCastException.
        GPreviewBuilder.from((Activity) context)
                .setData(data)
                .setCurrentIndex(index)
                .setSingleFling(false)
                .setDrag(false)
                .setType(GPreviewBuilder.IndicatorType.Dot)
                .start();
    }

    // Stores each grid cell's on-screen bounds in the matching image model
    private void saveBounds(List<ImageModel> data) {
        // Cell i maps to data.get(i), so data needs at least as many entries as the grid has
        // children. A null child leaves an empty Rect.
        for (int i = 0; i < imageView.getChildCount(); i++) {
            View child = imageView.getChildAt(i);
            Rect bounds = new Rect();
            if (child != null) {
                child.getGlobalVisibleRect(bounds);
            }
            data.get(i).setBounds(bounds);
        }
    }

    @Override
    protected void onDisplayImage(Context context, ImageView imageView, ImageModel image) {
        Glide.with(context)
                .load(image.fullUrl("200m"))
                .centerCrop()
                .placeholder(R.drawable.image_placeholder)
                .error(R.drawable.image_errorholder)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageView);
    }
}
