/*
 * A LinearLayout that passes its width spec as the height spec too, so height is measured under
 * the width's constraints.
 */
package io.ixlatia.app.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public final class SquareLinearLayout extends LinearLayout {
   public SquareLinearLayout(Context context) {
      super(context);
   }

   public SquareLinearLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public SquareLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      // With an exact width of 300 px the height spec is also exactly 300 px, giving a square; the
      // given height spec is ignored.
      super.onMeasure(widthMeasureSpec, widthMeasureSpec);
   }
}
