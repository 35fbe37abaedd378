package io.ixlatia.app.utils.chart;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.List;

public class StringAxisFormatter implements IAxisValueFormatter {

    private List<String> labels;
    public StringAxisFormatter(List<String> labels){
        this.labels = labels;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        // Each label spans 24 axis units, so 50 maps to index 2. Any index past the last label
        // gives an empty string.
        int labelIndex = (int)Math.floor(value / 24f);
        return labelIndex < labels.size() ? labels.get(labelIndex) : "";
    }
}
