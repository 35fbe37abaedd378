/*
 * Chart marker that shows a text label for the highlighted entry. It maps the entry's x position
 * to an element of the supplied kline list to build a hyphenated date. Values are formatted with
 * ChartUtils.formatNumber, and the marker is placed centred above the touched point.
 */
package io.ixlatia.app.utils.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import io.ixlatia.app.R;
import io.ixlatia.app.model.SymbolMarketKline;
import io.ixlatia.app.utils.CollectionUtils;

import java.util.List;

public class KlineMarkerView extends MarkerView {

    private List<SymbolMarketKline> klines;
    private TextView contentView;

    public KlineMarkerView(Context context, int layoutResource, List<SymbolMarketKline> klines) {
        super(context, layoutResource);

        this.klines = klines;

        contentView = (TextView) findViewById(R.id.tvContent);
    }

    // Dates are stored as yyyyMMdd; each kline spans 4 x-units
    private String formatDate(Entry entry) {
        StringBuffer result = new StringBuffer();
        // Casting to int truncates, so x 9 gives index 2. A missing list, an index past the end,
        // or a null element yields an empty string.
        int index = (int)(entry.getX() / 4.0f);
        if(!CollectionUtils.isEmpty(klines) && index < klines.size()){
            SymbolMarketKline kline = klines.get(index);
            if(kline != null){
                String year = kline.getDate().substring(0, 4);
                String month = kline.getDate().substring(4, 6);
                String day = kline.getDate().substring(6, 8);
                result.append(year).append("-").append(month).append("-").append(day);
            }
        }
        return result.toString();
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Candle entries show only the high value as a whole number. All others show the date and
        // the y value with two decimals.
        if(e instanceof CandleEntry) {
            CandleEntry ce = (CandleEntry) e;
            // With zero decimals and separators, a high of 1234.6 rounds to "1,235".
            contentView.setText("" + ChartUtils.formatNumber(ce.getHigh(), 0, true));
        } else {
            // Two decimals with separators, so 12.5 shows as "12.50".
            contentView.setText(getContext().getString(R.string.market_marker, formatDate(e), ChartUtils.formatNumber(e.getY(), 2, true)));
        }
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Shifting left by half the width and up by the full height puts the marker centred
        // directly above the point.
        return new MPPointF(-(getWidth() / 2), -getHeight());
    }
}
