package io.ixlatia.app.utils.chart;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;

public abstract class ChartUtils {
    private static int defaultCount = 50;
    private static int maxCount = 8000;

    /**
     * Smallest positive subnormal values, built from a bit pattern of 1.
     */
    public static final double MIN_DOUBLE = Double.longBitsToDouble(1);
    public static final float MIN_FLOAT = Float.intBitsToFloat(1);

    private static Rect textBounds = new Rect();
    private static Paint.FontMetrics fontMetrics = new Paint.FontMetrics();

    private static Rect boundsBuffer = new Rect();

    private static final int[] POWERS_OF_TEN = new int[]{1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

     /**
     * the formatter
     */
    private static IValueFormatter formatter = createDefaultFormatter();

    private static Rect measureBounds = new Rect();
    private static Rect sizeBounds = new Rect();
    private static Paint.FontMetrics measureFontMetrics = new Paint.FontMetrics();


    public static int getSdkVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Formats the given number to the given number of decimals, and returns the
     * number as a string, maximum 35 chars. Uses default separator (,).
     *
     * @param separateThousands if true, separate thousands by default separator (,)
     */
    public static String formatNumber(float value, int digitCount, boolean separateThousands) {
        return formatNumber(value, digitCount, separateThousands, ',');
    }

    /**
     * Formats the given number to the given number of decimals, and returns the
     * number as a string, maximum 35 chars. Uses provided separator.
     *
     * @param separateThousands if true, separate thousands by provided separator
     */
    public static String formatNumber(float value, int digitCount, boolean separateThousands, char separator) {
        char[] out = new char[35];

        // Zero returns "0" without decimals, whatever digitCount is.
        if (value == 0) {
            return "0";
        }
        boolean negative = false;
        boolean decimal = false;
        // Decided before the sign is dropped. Values strictly between -1 and 1 get a leading '0'
        // after the loop, since the loop stops at the point.
        if (value < 1 && value > -1) {
            decimal = true;
        }
        if (value < 0) {
            negative = true;
            value = -value;
        }
        // The table holds ten powers, so digitCount is capped at 9.
        if (digitCount >= POWERS_OF_TEN.length) {
            digitCount = POWERS_OF_TEN.length - 1;
        }
        // Scales to an integer so digits can be peeled off. For example, 1234.5 with 2 digits
        // gives 123450, which prints as "1,234.50".
        value *= POWERS_OF_TEN[digitCount];
        long lval = Math.round(value);
        int ind = out.length - 1;
        int charCount = 0;
        boolean decimalPointAdded = false;
        // Fills the buffer right to left. It keeps going until digitCount+1 characters exist, so
        // 0.04 pads to ".04".
        while (lval != 0 || charCount < (digitCount + 1)) {
            int digit = (int) (lval % 10);
            lval = lval / 10;
            out[ind--] = (char) (digit + '0');
            charCount++;
            if (charCount == digitCount) {
                out[ind--] = '.';
                charCount++;
                decimalPointAdded = true;
            } else if (separateThousands && lval != 0 && charCount > digitCount) {
                if (decimalPointAdded) {
                    if ((charCount - digitCount) % 4 == 0) {
                        out[ind--] = separator;
                        charCount++;
                    }
                } else {
                    if ((charCount - digitCount) % 4 == 3) {
                        out[ind--] = separator;
                        charCount++;
                    }
                }
            }
        }

        if (decimal) {
            out[ind--] = '0';
            charCount++;
        }

        if (negative) {
            out[ind--] = '-';
            charCount++;
        }

        // The text sits at the end of the buffer because it was written backwards.
        return new String(out, out.length - charCount, charCount);
    }

    /**
     * Creates a new default formatter with 1 decimal place.
     */
    private static IValueFormatter createDefaultFormatter() {
        return new DefaultValueFormatter(1);
    }

}
