// Stand-in for the image preview library com.previewlibrary (not served by any registry): only the members this app calls.
package com.previewlibrary;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.previewlibrary.enitity.IThumbViewInfo;
import com.previewlibrary.loader.MySimpleTarget;

import java.util.ArrayList;

/**
 * The preview screen started by {@link GPreviewBuilder}: the images side by side in a ViewPager,
 * each loaded by the loader set on {@link ZoomMediaLoader}, starting at the chosen one, with dots
 * or "n/total" below.
 * A tap closes the screen when the builder asked for it (setSingleFling(true)); Back always does.
 * Declare it in the app's manifest.
 */
public class GPreviewActivity extends FragmentActivity {

    private ArrayList<IThumbViewInfo> images;
    private GPreviewBuilder.IndicatorType type;
    private boolean singleFling;
    private TextView marker;
    private FrameLayout root;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getParcelableArrayListExtra(GPreviewBuilder.KEY_IMAGES);
        if (images == null) {
            images = new ArrayList<>();
        }
        type = (GPreviewBuilder.IndicatorType) getIntent().getSerializableExtra(GPreviewBuilder.KEY_TYPE);
        if (type == null) {
            type = GPreviewBuilder.IndicatorType.Dot;
        }
        singleFling = getIntent().getBooleanExtra(GPreviewBuilder.KEY_SINGLE_FLING, false);
        int position = getIntent().getIntExtra(GPreviewBuilder.KEY_POSITION, 0);

        root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        marker = new TextView(this);
        marker.setTextColor(Color.WHITE);
        int margin = (int) (24 * getResources().getDisplayMetrics().density);
        FrameLayout.LayoutParams markerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        markerParams.bottomMargin = margin;
        root.addView(marker, markerParams);
        setContentView(root);

        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return ImageFragment.of(images.get(i).getUrl());
            }

            @Override
            public int getCount() {
                return images.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                showMarker(i);
            }
        });
        if (position >= 0 && position < images.size()) {
            pager.setCurrentItem(position, false);
        }
        showMarker(pager.getCurrentItem());
    }

    private void showMarker(int current) {
        int count = images.size();
        if (count <= 1) {
            marker.setText("");
            return;
        }
        if (type == GPreviewBuilder.IndicatorType.Number) {
            marker.setText((current + 1) + "/" + count);
        } else {
            StringBuilder dots = new StringBuilder();
            for (int i = 0; i < count; i++) {
                dots.append(i == current ? '\u25CF' : '\u25CB');
                if (i < count - 1) {
                    dots.append(' ');
                }
            }
            marker.setText(dots);
        }
    }

    /** The screen's root, over which subclasses may add their own controls. */
    protected FrameLayout getRootLayout() {
        return root;
    }

    /** Index of the image shown. */
    protected int getCurrentIndex() {
        return pager.getCurrentItem();
    }

    void onImageTapped() {
        if (singleFling) {
            finish();
        }
    }

    @Override
    public void finish() {
        // The screen closes at once, with no animation. Nothing here reads getBounds, so no image
        // zooms out of its thumbnail on open or back into it on close, unlike the library's
        // preview, which animates between those bounds.
        super.finish();
        overridePendingTransition(0, 0);
    }

    /** One image of the preview, loaded through the loader set on {@link ZoomMediaLoader}. */
    public static class ImageFragment extends Fragment {

        private static final String KEY_URL = "url";
        private ImageView imageView;

        public static ImageFragment of(String url) {
            ImageFragment fragment = new ImageFragment();
            Bundle args = new Bundle();
            args.putString(KEY_URL, url);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // This is a plain ImageView fitted to the screen, so the image cannot be pinch-zoomed,
            // unlike the library's preview, whose images zoom.
            imageView = new ImageView(getActivity());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() instanceof GPreviewActivity) {
                        ((GPreviewActivity) getActivity()).onImageTapped();
                    }
                }
            });
            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            String url = getArguments() == null ? null : getArguments().getString(KEY_URL);
            if (url == null) {
                return;
            }
            ZoomMediaLoader.getInstance().getLoader().displayImage(this, url, new MySimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource) {
                    if (imageView != null) {
                        imageView.setImageBitmap(resource);
                    }
                }

                @Override
                public void onLoadFailed(Drawable errorDrawable) {
                    if (imageView != null && errorDrawable != null) {
                        imageView.setImageDrawable(errorDrawable);
                    }
                }

                @Override
                public void onLoadStarted() {
                }
            });
        }

        @Override
        public void onStop() {
            super.onStop();
            ZoomMediaLoader.getInstance().getLoader().onStop(this);
        }

        @Override
        public void onDestroyView() {
            imageView = null;
            super.onDestroyView();
        }
    }
}
