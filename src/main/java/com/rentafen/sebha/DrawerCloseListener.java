/*
 * Hides the drawer when it closes so it takes no space until the banner is clicked again.
 */
package com.rentafen.sebha;

import android.view.View;
import android.widget.SlidingDrawer;

final class DrawerCloseListener implements SlidingDrawer.OnDrawerCloseListener {
    final AndroidSebhaActivity activity;
    DrawerCloseListener(AndroidSebhaActivity activity){this.activity = activity;}
    @Override
	public final void onDrawerClosed() {
        activity.slidingDrawer.setVisibility(View.GONE);
	}   
}
