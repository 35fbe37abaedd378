package io.ixlatia.app.utils.chart;

import java.util.List;

public class StringAxisFormatter implements com.github.mikephil.charting.e.d_2 {

    private List<String> labels;
    public StringAxisFormatter(List<String> labels){
        this.labels = labels;
    }

    @Override
    public String a(float value, com.github.mikephil.charting.c.a_2 axis) {
        // Each label spans 24 axis units, so 50 maps to index 2. Any index past the last label
        // gives an empty string.
        int labelIndex = (int)Math.floor(value / 24f);
        return labelIndex < labels.size() ? labels.get(labelIndex) : "";
    }
}
