/*
 * Shows a list of items of type T between header views and footer views in one RecyclerView.
 * Adapter positions run headers first, then data, then footers. getItemViewType turns each header
 * or footer position into a view type that carries that position, and createViewHolderForType
 * reads the position back to pick the stored view. bindItem subtracts the header count before
 * handing data rows to the subclass's convert. Subclasses supply getLayoutId and convert, while
 * the data list is owned here and changed through setData, addData and clearData, each of which
 * notifies the RecyclerView.
 */
package io.ixlatia.app.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.ixlatia.app.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseHeaderFooterAdapter<T> extends RecyclerView.Adapter {
    private ArrayList<View> headerViews = new ArrayList<>();
    private ArrayList<View> footerViews = new ArrayList<>();
    /**
     * View types handed out for header and footer positions, kept so createViewHolderForType can
     * tell them apart from data layout types.
     */
    private ArrayList<Integer> headerTypes = new ArrayList<>();
    private ArrayList<Integer> footerTypes = new ArrayList<>();

    protected ViewClickListener viewClickListener;
    protected ViewHolderClickListener holderClickListener;
    protected Context context;
    protected LayoutInflater inflater;
    /**
     * Internal list owned by the adapter; setData copies items into it instead of keeping the
     * caller's list.
     */
    protected List<T> data = new ArrayList<>();

    /**
     * The inflater is built once from the given context and reused for every data row.
     */
    public BaseHeaderFooterAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }


    /**
     * Receives a data index that already has the header offset removed, and passes the matching
     * item to the subclass.
     */
    private void bindDataItem(ItemViewHolder holder, int position) {
        convert(holder, position, data.get(position));
    }

    /**
     * Every branch comes to data count plus header count plus footer count; for example, 2
     * headers, 10 items and no footers give 12.
     */
    @Override
    public int getItemCount() {
        if (headerViews.size() > 0 && footerViews.size() > 0) {
            return getDataCount() + headerViews.size() + footerViews.size();
        } else if (headerViews.size() > 0) {
            return getDataCount() + headerViews.size();
        } else if (footerViews.size() > 0) {
            return getDataCount() + footerViews.size();
        }
        return getDataCount();
    }

    @Override
    public int getItemViewType(int position) {
        int type;
        // Header and footer types encode their adapter position (negative for headers)
        if (headerViews.size() > 0 && position < headerViews.size()) {
            // Example: with 2 headers, position 1 yields type -10000, which
            // createViewHolderForType divides back to header index 1.
            headerTypes.add(-10000 * position);
            type = -10000 * position;
        } else if (footerViews.size() > 0 && position > getDataCount() - 1 + headerViews.size()) {
            footerTypes.add(10000 * position);
            type = 10000 * position;
        } else {
            // Data positions are shifted by the header count, so subclasses see data indexes
            // starting at 0.
            if (headerViews.size() > 0) {
                type = getDataViewType(position - headerViews.size());
            } else {
                type = getDataViewType(position);
            }
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolderForType(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    public void addHeaderView(View v) {
        // Headers are forced to full width and wrapped height so they span the list whatever
        // params they arrived with.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        headerViews.add(v);
    }

    /**
     * Header and footer positions bind nothing because their views are fixed. Only data positions
     * reach bindDataItem, after the header count is subtracted; for example, 2 headers and
     * position 5 bind data index 3.
     */
    public void bindItem(ItemViewHolder holder, int position) {
        if (footerViews.size() > 0) {
            if (position <= getDataCount() - 1 + headerViews.size()) {
                if (headerViews.size() > 0) {
                    if (position >= headerViews.size()) {
                        bindDataItem(holder, position - headerViews.size());
                    }
                } else {
                    bindDataItem(holder, position);
                }
            }
        } else {
            if (headerViews.size() > 0) {
                if (position >= headerViews.size()) {
                    bindDataItem(holder, position - headerViews.size());
                }
            } else {
                bindDataItem(holder, position);
            }
        }
    }

    public abstract void convert(ItemViewHolder holder, int position, T item);

    /**
     * Replaces the contents in place. A null list just empties it, and the whole list is redrawn.
     */
    public void setData(List<T> data) {
        this.data.clear();
        if (data != null) {
            this.data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        if (!CollectionUtils.isEmpty(data)) {
            this.data.addAll(data);
            // The range starts after the headers and the old data. For example, 1 header, 10
            // existing items plus 3 new ones notify start 11 and count 3.
            notifyItemRangeInserted(headerViews.size() + getDataCount() - data.size(), data.size());
        }
    }

    /**
     * Inflates the layout for the type using the parent's layout params without attaching it, and
     * passes this adapter to the holder.
     */
    protected ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(inflater.inflate(getLayoutId(viewType), parent, false), this);
    }

    /**
     * A type recorded in headerTypes or footerTypes maps back to its stored view. Any other type
     * is treated as a data row and inflated from getLayoutId.
     */
    public ItemViewHolder createViewHolderForType(ViewGroup parent, int viewType) {
        if (headerTypes.contains(viewType)) {
            return new HeaderViewHolder(headerViews.get(-viewType / 10000));
        } else if (footerTypes.contains(viewType)) {
            return new FooterViewHolder(footerViews.get(viewType / 10000 - getDataCount() - headerViews.size()));
        } else {
            return createItemViewHolder(parent, viewType);
        }
    }

    public abstract int getLayoutId(int viewType);

    public int getDataCount() {
        return data != null ? data.size() : 0;
    }

    /**
     * By default every data row gets type 1. Subclasses with several row layouts override this
     * together with getLayoutId.
     */
    public int getDataViewType(int position) {
        return 1;
    }

    public void clearData() {
        data.clear();
        notifyDataSetChanged();
    }

    public int getHeaderCount() {
        return headerViews.size();
    }

    public ViewClickListener getViewClickListener() {
        return viewClickListener;
    }

    public ViewHolderClickListener getHolderClickListener() {
        return holderClickListener;
    }

    public interface ViewClickListener {
        void onItemViewClick(View v, int position);
    }

    public interface ViewHolderClickListener {
        void onItemClick(RecyclerView.ViewHolder holder, int position);
    }

    class HeaderViewHolder extends ItemViewHolder {
        public HeaderViewHolder(View v) {
            super(v);
        }
    }

    class FooterViewHolder extends ItemViewHolder {
        public FooterViewHolder(View v) {
            super(v);
        }
    }
}
