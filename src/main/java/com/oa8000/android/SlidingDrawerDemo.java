/*
 * Shows a SlidingDrawer whose handle button swaps between two checkbox images as the drawer opens
 * and closes. The text view is cleared whenever a drag starts or ends. The flag field records
 * whether the drawer is currently open.
 */
package com.oa8000.android;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.SlidingDrawer;
import android.widget.TextView;

public class SlidingDrawerDemo extends Activity {

	private SlidingDrawer mDrawer;
	private TextView tv;
	private ImageButton imbg;
	private Boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The layout and listeners are set up only when there is no saved state, or when the saved
		// state holds no "quit" string. Otherwise the activity shows no content.
		if (null == savedInstanceState
				|| null == savedInstanceState.getString("quit")) {
			setContentView(R.layout.slidingdrawer);
			imbg = (ImageButton) this.findViewById(R.id.handle);
			mDrawer = (SlidingDrawer) this.findViewById(R.id.slidingdrawer);
			tv = (TextView) this.findViewById(R.id.tv);
			mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
				@Override
				public void onDrawerOpened() {
					// The open listener sets the off image and the close listener sets the on
					// image, so the handle shows the opposite of the drawer state.
					flag = true;
					imbg.setImageResource(R.drawable.checkbox_off);
				}
			});
			mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
				@Override
				public void onDrawerClosed() {
					flag = false;
					imbg.setImageResource(R.drawable.checkbox_on);
				}
			});
			mDrawer.setOnDrawerScrollListener(new SlidingDrawer.OnDrawerScrollListener() {
				@Override
				public void onScrollEnded() {
					tv.setText("");
				}

				@Override
				public void onScrollStarted() {
					tv.setText("");
				}
			});
		}

	}
}
