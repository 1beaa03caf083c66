/*
 * Stand-in for SlidingUpPanelLayout, which the registries here serve only as an aar whose Android
 * support dependencies they don't serve: a vertical layout whose first child fills the space and
 * whose second child, the panel, stays open at the bottom with the panel height. Only the members
 * that the app calls.
 */
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SlidingUpPanelLayout extends LinearLayout {
    private int panelHeight;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((LayoutParams) getChildAt(0).getLayoutParams()).weight = 1;
        getChildAt(0).getLayoutParams().height = 0;
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    /**
     * Here only a minimum height; the real one is the collapsed panel height.
     */
    public void setPanelHeight(int panelHeight) {
        this.panelHeight = panelHeight;
        getChildAt(1).setMinimumHeight(panelHeight);
    }
}
