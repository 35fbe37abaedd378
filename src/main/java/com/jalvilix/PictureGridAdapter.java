/*
 * Backs a picture grid for one album: an optional camera tile at position 0, then every media
 * item, each with a check button that adds or removes its path in a shared selection list.
 * Selection changes go through toggleSelection, which enforces
 * AlbumSelectorActivity.maxSelectCount, and then updateSelectionState refreshes the confirm text,
 * the count badge and the activity. Tapping a cell opens AlbumBigPictureFragment in place of the
 * content view, passing the image paths and the selection. The fragment's callbacks either replace
 * the selection list or forward the final paths to the selection listener. setConfirmText must be
 * called before any selection change, because updateSelectionState uses confirmText without a null
 * check.
 */
package com.jalvilix;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class PictureGridAdapter extends BaseAdapter {

    /**
     * Only forwarded to the preview fragment as key_max_num; the limit applied in this class is
     * AlbumSelectorActivity.maxSelectCount.
     */
    private int maxNum;
    private OnPathsChangedListener selectionListener;
    private OnCameraClickListener cameraListener;

    public interface OnPathsChangedListener {
        void onPathsChanged(List<String> selectedPaths);
    }

    public interface OnCameraClickListener {
        void onCameraClick();
    }

    private TextView confirmText;
    private AlbumSelectorActivity activity;
    private AlbumDir album;
    private AlbumBigPictureFragment bigPictureFragment;
    private FragmentTransaction transaction;
    /**
     * When true, every media item sits one position later in the grid.
     */
    private boolean showCamera = true;
    /**
     * Set by updateSelectionState to true while at least one path is selected. In that mode videos
     * get a not-selectable overlay and do not open the preview.
     */
    private boolean selectMode = false;
    /**
     * Held by reference and passed to the preview fragment; the fragment's selection callback can
     * swap it for another list.
     */
    private ArrayList<String> selectedPaths;
    private TextView countText;

    public PictureGridAdapter(AlbumSelectorActivity activity,
                              AlbumDir album,
                              ArrayList<String> selectedPaths,
                              TextView countText) {
        this.activity = activity;
        this.album = album;
        this.selectedPaths = selectedPaths;
        this.countText = countText;
    }

    // Collects the paths of all non-video items; the target item's index among them goes to positionHolder[0].
    private ArrayList collectImagePaths(int[] positionHolder, int targetIndex) {
        ArrayList paths = new ArrayList();
        int index = 0;
        for (int i = 0; i < album.images.size(); i++) {
            MediaItem item = album.images.get(i);
            // The index is taken before the target itself is counted, so it equals the number of
            // images before it. For [image, video, image] with targetIndex 2 it is 1, and the list
            // holds two paths.
            if (targetIndex == i) {
                positionHolder[0] = index;
            }
            if (!item.isVideo()) {
                index++;
                paths.add(item.getPath());
            }
        }
        return paths;
    }

    private void setCheckBackground(Button checkButton) {
        checkButton.setBackgroundResource(R.drawable.btn_dynamic_picture_select_bg);
    }

    private void toggleSelection(Button checkButton, MediaItem item) {
        // The limit is checked only when the button is not yet selected, so deselecting is always
        // allowed.
        if (!checkButton.isSelected()) {
            // With a limit of 1, a new pick replaces the previous one instead of being refused.
            if (1 == AlbumSelectorActivity.maxSelectCount) {
                selectedPaths.clear();
            } else {
                // With a limit of 9 and 9 already chosen, 10 > 9 shows the toast and leaves the
                // selection unchanged.
                if (selectedPaths.size() + 1 > AlbumSelectorActivity.maxSelectCount) {
                    Toast.makeText(activity, "最多选择" + AlbumSelectorActivity.maxSelectCount + "张", Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // The toggle follows the path list rather than the button state, so the list and the
        // buttons stay in step.
        if (selectedPaths.contains(item.getPath())) {
            selectedPaths.remove(item.getPath());
        } else {
            selectedPaths.add(item.getPath());
        }
        updateSelectionState();
        checkButton.setSelected(selectedPaths.contains(item.getPath()));
        // Other cells must be redrawn too, because entering or leaving select mode changes their
        // video overlays.
        notifyDataSetChanged();
    }

    private void openPreview(MediaItem item, int index) {
        // Images always open the preview; videos open it only when nothing is selected.
        if (!selectMode || !item.isVideo()) {
            bigPictureFragment = new AlbumBigPictureFragment();
            Bundle args = new Bundle();
            args.putString("str_path", "" + item.getPath());
            args.putStringArrayList("str_select_pictures", selectedPaths);
            // The fragment gets only image paths, so the position is the item's index among
            // images, not among all items.
            int[] posHolder = new int[1];
            args.putStringArrayList("str_all_pictures", collectImagePaths(posHolder, index));
            args.putInt("str_position", posHolder[0]);
            args.putInt("key_max_num", maxNum);
            bigPictureFragment.setArguments(args);
            bigPictureFragment.setOnSelectionChangedListener(new AlbumBigPictureFragment.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged(List<String> selected) {
                    // The fragment's list must be an ArrayList, or this cast throws
                    // ClassCastException. After this, the adapter no longer shares the list passed
                    // to its constructor.
                    selectedPaths = (ArrayList<String>) selected;
                    updateSelectionState();
                    notifyDataSetChanged();
                }
            });
            bigPictureFragment.setOnCompleteListener(new AlbumBigPictureFragment.OnCompleteListener() {
                @Override
                public void onComplete(List<String> paths) {
                    if (selectionListener != null) {
                        selectionListener.onPathsChanged(paths);
                    }
                }
            });
            transaction = activity.getFragmentManager().beginTransaction();
            transaction.replace(android.R.id.content, bigPictureFragment);
            // commitAllowingStateLoss commits even after the activity has saved its state, but the
            // change can be lost if the activity is restored.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Both branches set the same text colour; what differs is that the confirm text is clickable
     * only while something is selected, and the badge shows the count.
     */
    public void updateSelectionState() {
        if (selectedPaths.size() > 0) {
            selectMode = true;
            confirmText.setTextColor(activity.getResources().getColor(R.color.colorFont));
            confirmText.setOnClickListener(activity);
            countText.setText("" + selectedPaths.size());
            countText.setVisibility(View.VISIBLE);
        } else {
            selectMode = false;
            confirmText.setTextColor(activity.getResources().getColor(R.color.colorFont));
            confirmText.setOnClickListener(null);
            countText.setVisibility(View.GONE);
        }
        if (activity instanceof AlbumSelectorActivity) {
            activity.refreshSelectionState();
        }
    }

    public void setMaxNum(int num) {
        this.maxNum = num;
    }

    public void setConfirmText(TextView text) {
        this.confirmText = text;
    }

    public void setSelectionListener(OnPathsChangedListener listener) {
        this.selectionListener = listener;
    }

    public void setCameraListener(OnCameraClickListener listener) {
        this.cameraListener = listener;
    }

    public void setAlbum(AlbumDir album) {
        this.album = album;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * The value holds only until the next updateSelectionState, which derives it from the
     * selection size.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
    }

    @Override
    public int getCount() {
        // For example, 5 media items with the camera shown give 6 cells.
        return (showCamera ? 1 : 0) + album.images.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        PictureViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.grid_item_picture, null);
            holder = new PictureViewHolder();
            holder.image = (ImageView) convertView.findViewById(R.id.iv);
            holder.checkButton = (Button) convertView.findViewById(R.id.check);
            holder.changeCheck = (ImageView) convertView.findViewById(R.id.iv_change_check);
            holder.videoIcon = (ImageView) convertView.findViewById(R.id.iv_video);
            holder.notSelectable = (ImageView) convertView.findViewById(R.id.iv_not_to_select);
            convertView.setTag(holder);
        } else {
            holder = (PictureViewHolder) convertView.getTag();
        }
        if (showCamera && position == 0) {
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraListener != null) {
                        cameraListener.onCameraClick();
                    }
                }
            });

            // The tag is cleared so this cell no longer carries the value of the photo it showed
            // before.
            holder.image.setTag(R.string.tag_key, null);
            // A photo still loading into a recycled cell would land on the camera tile.
            Glide.clear(holder.image);
            holder.image.setImageResource(R.mipmap.pickphotos_to_camera_normal);
            // The values 4 and 8 are View.INVISIBLE and View.GONE, so the check button keeps its
            // space while the overlay takes none.
            holder.checkButton.setVisibility(4);
            holder.notSelectable.setVisibility(8);
            // A recycled video cell must not keep its video icon or hidden check area here.
            holder.videoIcon.setVisibility(View.GONE);
            holder.changeCheck.setVisibility(View.VISIBLE);
            // On the camera tile, the check area also opens the camera.
            holder.changeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (cameraListener != null) {
                        cameraListener.onCameraClick();
                    }
                }
            });
        } else {
            // With the camera shown, grid position 3 maps to media item 2.
            final int contentPosition = position - (showCamera ? 1 : 0);
            holder.checkButton.setVisibility(View.VISIBLE);
            final MediaItem item = album.images.get(contentPosition);

            // Glide cancels any earlier request bound to this ImageView, so a recycled cell does
            // not show a stale photo.
            Glide.with(activity)
                    .load("file://" + item.getPath())
                    .centerCrop()
                    .placeholder(R.mipmap.img_def_user)
                    .into(holder.image);

            // Click listeners are rebound on every bind so that a recycled cell acts on its
            // current item, not the item it showed before.
            holder.changeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleSelection(holder.checkButton, item);
                }
            });

            setCheckBackground(holder.checkButton);

            // The checked state comes from the path list, because the recycled button may still
            // hold another item's state.
            holder.checkButton.setSelected(selectedPaths.contains(item.getPath()));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPreview(item, contentPosition);
                }
            });

            // Videos hide the check area and cannot be selected; the not-selectable overlay
            // appears on them only in select mode.
            holder.videoIcon.setVisibility(item.isVideo() ? View.VISIBLE : View.GONE);
            holder.changeCheck.setVisibility(item.isVideo() ? View.GONE : View.VISIBLE);
            holder.checkButton.setVisibility(item.isVideo() ? View.GONE : View.VISIBLE);
            holder.notSelectable.setVisibility(item.isVideo() && selectMode ? View.VISIBLE : View.GONE);
        }
        return convertView;
    }

}
