/*
 * Mutable pair of chart maximum and minimum values with value-based equality and hashing. Changing
 * a field changes the hash code, so an instance mutated while in a hashed collection can't be
 * found again.
 */
package io.ixlatia.app.utils.chart;

public final class ChartOffsetValue {
   private float maxValue;
   private float minValue;

   public ChartOffsetValue(float maxValue, float minValue) {
      this.maxValue = maxValue;
      this.minValue = minValue;
   }

   public final float getMaxValue() {
      return this.maxValue;
   }

   public final void setMaxValue(float maxValue) {
      this.maxValue = maxValue;
   }

   public final float getMinValue() {
      return this.minValue;
   }

   public final void setMinValue(float minValue) {
      this.minValue = minValue;
   }

   @Override
   public boolean equals(Object o) {
      if(this != o) {
         if(o instanceof ChartOffsetValue) {
            ChartOffsetValue other = (ChartOffsetValue)o;
            // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f.
            if(Float.compare(this.maxValue, other.maxValue) == 0 && Float.compare(this.minValue, other.minValue) == 0) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // floatToIntBits uses the same distinctions as Float.compare, so equal objects always hash
      // alike.
      return Float.floatToIntBits(this.maxValue) * 31 + Float.floatToIntBits(this.minValue);
   }

   @Override
   public String toString() {
      return "ChartOffseValue(maxValue=" + this.maxValue + ", minValue=" + this.minValue + ")";
   }
}
