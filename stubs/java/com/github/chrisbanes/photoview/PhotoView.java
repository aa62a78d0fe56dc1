// Stand-in for PhotoView 2.x (com.github.chrisbanes.photoview), which no served registry holds:
// it hands on to PhotoView 1.2.4 (com.github.chrisbanes.photoview:library, package uk.co.senab.photoview),
// which does the zooming. Only the package differs for the members the app calls.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

public class PhotoView extends uk.co.senab.photoview.PhotoView {
    public PhotoView(Context context) {
        super(context);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
