package com.dalravik.video.edit.video.cutter;

import android.content.Context;
import android.util.DisplayMetrics;

public class DensityUtils {
  private DensityUtils() {
  }

  /**
   * Convert Density Pixels to Pixels
   */
  public static int dpToPx(Context context, int dp) {
    // Density is the display's logical density, the platform's dp scale. For example, 2.0 (xhdpi)
    // makes 10 dp 20 px.
    return Math.round(dp * getDensity(context));
  }

  /**
   * Convert Pixels to Density Pixels
   */
  public static int pxToDp(Context context, int px) {
    return Math.round(px / getDensity(context));
  }

  /**
   * Get Density
   */
  private static float getDensity(Context context) {
    DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    return metrics.density;
  }
}
