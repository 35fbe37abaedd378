// Stand-in for the shizhefei ViewPagerIndicator library (not served by any registry): only the members this app calls.
package com.shizhefei.view.indicator;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/** A row of tab views, one per page, with one selected. */
public interface Indicator {

    void setAdapter(IndicatorAdapter adapter);

    void setCurrentItem(int item);

    void setOnItemSelectListener(OnItemSelectedListener listener);

    interface OnItemSelectedListener {
        void onItemSelected(View selectItemView, int select, int preSelect);
    }

    /** Supplies the tab views. */
    abstract class IndicatorAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract View getView(int position, View convertView, ViewGroup parent);

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }
}
