/*
 * onCreateView reads the arguments into all, selected and maxNum, builds a pager that makes one
 * ImageView per picture, and wires the back, check and complete controls. showState redraws the
 * index, the check mark and the complete label from the pager position and selected, and runs
 * after setup, on each page change and after each toggle. toggleCurrent and the complete click
 * both change selected itself rather than a copy, so each listener receives that same list object.
 */
package com.jalvilix;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * The album's pictures one at a time, big, starting at the tapped one ("str_position" among
 * "str_all_pictures"). The check button picks or drops the shown picture in "str_select_pictures"
 * (the grid's own list, changed in place, at most "key_max_num" when above 0), reported through
 * OnSelectionChangedListener; 完成 reports the choice (the shown picture when none is picked)
 * through OnCompleteListener. 返回 closes the preview.
 */
public class AlbumBigPictureFragment extends Fragment {

    public interface OnSelectionChangedListener {
        void onSelectionChanged(List<String> selected);
    }

    public interface OnCompleteListener {
        void onComplete(List<String> paths);
    }

    private OnSelectionChangedListener selectionChangedListener;
    private OnCompleteListener completeListener;
    private ArrayList<String> selected;
    private ArrayList<String> all;
    /**
     * 0, which is also what an absent argument reads as, means no limit; 1 means a new pick
     * replaces the old one.
     */
    private int maxNum;
    private ViewPager pager;
    private TextView indexText;
    private Button checkButton;
    private TextView completeText;

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    public void setOnCompleteListener(OnCompleteListener listener) {
        this.completeListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_album_big_picture, container, false);
        Bundle args = getArguments();
        selected = args.getStringArrayList("str_select_pictures");
        if (selected == null) {
            selected = new ArrayList<>();
        }
        all = args.getStringArrayList("str_all_pictures");
        if (all == null) {
            all = new ArrayList<>();
        }
        // With no album list the preview holds just the picture in str_path, so the pager never
        // starts empty and current() always has an item.
        if (all.isEmpty()) {
            all.add(args.getString("str_path"));
        }
        maxNum = args.getInt("key_max_num");

        pager = (ViewPager) view.findViewById(R.id.album_big_pager);
        indexText = (TextView) view.findViewById(R.id.album_big_index);
        checkButton = (Button) view.findViewById(R.id.album_big_check);
        completeText = (TextView) view.findViewById(R.id.album_big_complete);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return all.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is its ImageView itself, so a page matches only the view
                // made for it.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(container.getContext()).load("file://" + all.get(position)).fitCenter().into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showState();
            }
        });
        int position = args.getInt("str_position");
        // 0 needs no jump because the pager starts on the first picture; an out-of-range value,
        // such as 5 among 3 pictures, also stays on the first.
        if (position > 0 && position < all.size()) {
            pager.setCurrentItem(position, false);
        }

        view.findViewById(R.id.album_big_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCurrent();
            }
        });
        completeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With nothing picked, the shown picture is added to selected itself, so selected
                // still holds it after the listener has run.
                if (selected.isEmpty()) {
                    selected.add(current());
                }
                if (completeListener != null) {
                    completeListener.onComplete(selected);
                }
            }
        });
        // Drawn here as well because starting on the first picture is no page change, and the
        // index and check mark would otherwise stay unset.
        showState();
        return view;
    }

    private String current() {
        // Pager positions match indexes in all one to one, since getCount returns all.size().
        return all.get(pager.getCurrentItem());
    }

    private void toggleCurrent() {
        // A picked picture is always dropped, even at the limit. With maxNum 1, picking b while a
        // is picked leaves just [b]. With maxNum 3 and three picked, a fourth only shows the toast
        // and returns before showState and the listener. Otherwise the path is appended.
        String path = current();
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (maxNum == 1) {
            selected.clear();
            selected.add(path);
        } else if (maxNum > 0 && selected.size() >= maxNum) {
            Toast.makeText(getActivity(), "最多选择" + maxNum + "张", Toast.LENGTH_SHORT).show();
            return;
        } else {
            selected.add(path);
        }
        showState();
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selected);
        }
    }

    private void showState() {
        // The index is 1-based, so the third of ten pictures reads 3/10; the label reads 完成(2)
        // with two picks and plain 完成 with none.
        indexText.setText((pager.getCurrentItem() + 1) + "/" + all.size());
        checkButton.setSelected(selected.contains(current()));
        completeText.setText(selected.isEmpty() ? "完成" : "完成(" + selected.size() + ")");
    }

    /** Removes this preview, showing the grid again. */
    public void close() {
        // commitAllowingStateLoss lets the removal run even after the activity has saved its
        // state, though that removal is then not restored.
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
