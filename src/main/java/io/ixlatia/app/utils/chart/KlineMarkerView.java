package io.ixlatia.app.utils.chart;

import android.content.Context;
import android.widget.TextView;

import com.github.mikephil.charting.c.h;
import com.github.mikephil.charting.d.g;
import com.github.mikephil.charting.data.Entry;

import io.ixlatia.app.R;
import io.ixlatia.app.model.SymbolMarketKline;
import io.ixlatia.app.utils.CollectionUtils;

import java.util.List;

public class KlineMarkerView extends h {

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
        // An x of 9.0 gives index 2. An out-of-range index or a null kline yields an empty string.
        int index = (int)(entry.i() / 4.0f);
        if(!CollectionUtils.isEmpty(klines) && index < klines.size()){
            SymbolMarketKline kline = klines.get(index);
            if(kline != null){
                // getDate must have at least eight characters, or substring throws.
                String year = kline.getDate().substring(0, 4);
                String month = kline.getDate().substring(4, 6);
                String day = kline.getDate().substring(6, 8);
                result.append(year).append("-").append(month).append("-").append(day);
            }
        }
        return result.toString();
    }

    @Override
    public void a(Entry e, com.github.mikephil.charting.f.c_2 highlight) {
        // Entries of type g show only a() as a whole number. All others show the date and b() with
        // two decimals.
        if(e instanceof g) {
            g ce = (g) e;
            contentView.setText("" + ChartUtils.formatNumber(ce.a(), 0, true));
        } else {
            contentView.setText(getContext().getString(R.string.market_marker, formatDate(e), ChartUtils.formatNumber(e.b(), 2, true)));
        }
        super.a(e, highlight);
    }

    @Override
    public com.github.mikephil.charting.j.d_2 getOffset() {
        // Centers the marker horizontally on the entry and places it entirely above the point.
        return new com.github.mikephil.charting.j.d_2(-(getWidth() / 2), -getHeight());
    }
}
