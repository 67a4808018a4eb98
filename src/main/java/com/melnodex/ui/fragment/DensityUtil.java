/*
 * Converts dp to whole pixels; adding 0.5 before the cast rounds positive values to the nearest
 * pixel.
 */
package com.melnodex.ui.fragment;

import com.melnodex.util.DeviceUtils;

public class DensityUtil {
    public static int dpToPx(float dpValue) {
        return (int) (dpValue * DeviceUtils.DENSITY + 0.5f);
    }
}
