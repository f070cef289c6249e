/*
 * Switches a frame layout between visible and invisible on each click.
 */
package cn.org.bjca.anysign.android.R3.api;

import android.view.View;
import android.widget.FrameLayout;

final class VisibilityToggleListener implements View.OnClickListener
{
	private CameraActivity activity;

	private final FrameLayout frameLayout;

	
	VisibilityToggleListener(CameraActivity activity, FrameLayout frameLayout)
	{
		this.frameLayout = frameLayout;
	}


	@Override
	public final void onClick(View v)
	{
		// Only INVISIBLE switches to VISIBLE, so a GONE layout becomes INVISIBLE and takes a
		// second click to show.
		frameLayout.setVisibility(frameLayout.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
	}
}
