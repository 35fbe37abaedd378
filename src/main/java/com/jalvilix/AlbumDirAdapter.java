/*
 * Lists album folders, showing each folder's cover thumbnail, name and item count, with a check
 * mark on the selected folder. Each row's child views are looked up once and cached in a
 * DirViewHolder stored as the row's tag, so recycled rows reuse them. getItem returns null and
 * getItemId returns 0, so callers must index dirs by position themselves.
 */
package com.jalvilix;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Locale;

public class AlbumDirAdapter extends BaseAdapter {
    private Context context;
    ArrayList<AlbumDir> dirs;

    /**
     * The selected folder is matched by reference in getView, so it must be the same instance held
     * in dirs.
     */
    private AlbumDir selectedDir;

    public AlbumDirAdapter(Context context, ArrayList<AlbumDir> dirs, AlbumDir selectedDir) {
        this.context = context;
        this.dirs = dirs;
        this.selectedDir = selectedDir;
    }

    /**
     * Only stores the folder; the caller must call notifyDataSetChanged for the check marks to
     * move.
     */
    public void setSelectedDir(AlbumDir selectedDir) {
        this.selectedDir = selectedDir;
    }

    @Override
    public int getCount() {
        return dirs.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        DirViewHolder holder;
        // A new row inflates the layout and caches its child views; a recycled row takes the
        // holder back from its tag.
        if (view == null) {
            view = View.inflate(context, R.layout.list_dir_item, null);
            holder = new DirViewHolder();
            holder.image = (ImageView) view.findViewById(R.id.id_dir_item_image);
            holder.name = (TextView) view.findViewById(R.id.id_dir_item_name);
            holder.count = (TextView) view.findViewById(R.id.id_dir_item_count);
            holder.choose = (ImageView) view.findViewById(R.id.choose);
            view.setTag(holder);
        } else {
            holder = (DirViewHolder) view.getTag();
        }

        AlbumDir dir = dirs.get(position);
        // The image tag holds the cover last bound to this row, so this branch loads only when a
        // recycled row showed a different, non-null cover.
        if (holder.image.getTag() != null) {
            if (!String.valueOf(holder.image.getTag()).equals(dir.getCover()) && dir.getCover() != null) {
                ImageLoader.display(context, "file://" + dir.getCover(), holder.image);
            }
        } else {
            if (dir.getCover() != null) {
                ImageLoader.display(context, "file://" + dir.getCover(), holder.image);
            }
        }
        // Records the bound cover for the comparison the next time this row is recycled.
        holder.image.setTag(dir.getCover());
        ImageLoader.display(context, "file://" + dir.getCover(), holder.image);

        // Video folders report their stored count and other folders the size of their item list,
        // so a folder with 12 images shows "12张".
        String countStr = String.format(Locale.getDefault(), "%d张", (dir.isVideo() ? dir.getCount() : dir.images.size()));
        holder.count.setText(countStr);
        holder.name.setText(dir.getName());

        // The check mark shows only on the row whose folder is the same instance as selectedDir.
        holder.choose.setVisibility(selectedDir == dir ? View.VISIBLE : View.GONE);
        return view;
    }

}
