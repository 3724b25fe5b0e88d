/*
 * Returns false from dispatchTouchEvent, so no touch ever reaches this layout or its children.
 */
package com.l99.dovebox.common.widget;

import android.content.Context;
import android.view.MotionEvent;

public class UnClickAdaptiveLayout extends AdaptiveLayout {

    public UnClickAdaptiveLayout(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }

}
