/*
 * Gives layouts one entry point, addDashboard, which calls one of four abstract hooks for each
 * dashboard. The hooks add child views to this layout. Nothing here removes existing children, so
 * a second call appends views after the first call's views.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.l99.dovebox.common.data.dao.Dashboard;

/**
 * Dispatches by dashboard_type: 10 text, 20 one photo, 21 several photos, 30 video. Any other type
 * adds nothing.
 */
public abstract class MultiPhotosLayout extends LinearLayout {

    public MultiPhotosLayout(Context context) {
        this(context, null);
    }

    public MultiPhotosLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addDashboard(Dashboard mDashboard) {
        switch (mDashboard.dashboard_type) {
            case 10:
                addText(mDashboard);
                break;
            case 20:
                addPhoto(mDashboard);
                break;
            case 21:
                // Type 21 with a null or empty photos list adds nothing, so addPhotos is reached
                // only with at least one photo.
                if (mDashboard.photos == null || mDashboard.photos.isEmpty()) {
                    break;
                }
                addPhotos(mDashboard);
                break;
            case 30:
                addVedio(mDashboard);
                break;
        }
    }

    protected abstract void addText(Dashboard mDashboard);

    protected abstract void addPhoto(Dashboard mDashboard);

    protected abstract void addPhotos(Dashboard mDashboard);

    protected abstract void addVedio(Dashboard mDashboard);
}
