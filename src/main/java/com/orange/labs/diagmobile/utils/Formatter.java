/*
 * Converts dip sizes to pixels, rounding to nearest, using the screen density read once at
 * construction.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;

public class Formatter {
    float mDipToPixelRatio = 1;

    public Formatter(Context ctx) {
        mDipToPixelRatio = ctx.getResources().getDisplayMetrics().density;
    }

    public int dipToPixels(int dip) {
        return (int)(dip * mDipToPixelRatio + 0.5f);
    }
}
