/*
 * Behaves as ViewPager; its only constructor is the two-argument one that layout inflation calls.
 */
package com.mireria.pictures.Utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/** The photo pager of the detail screen. */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
