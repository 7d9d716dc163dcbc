/*
 * Adds no behaviour to the library's classic refresh header; both constructors reach the library's
 * two-argument constructor, the one-argument form passing null attributes.
 */
package com.fenlanor.openui.views;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smart.refresh.header.ClassicsHeader;

/**
 * Pull-to-refresh header of the app's lists.
 */
public class ZGHLHeader extends ClassicsHeader {

    public ZGHLHeader(Context context) {
        this(context, null);
    }

    public ZGHLHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
