/*
 * Touch handler for the two page buttons. On press it swaps in the pressed drawable. On release or
 * cancel it restores the normal drawable and pages the owner's renderer up or down.
 */
package cn.org.bjca.anysign.android.R3.api.canvas;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import cn.org.bjca.anysign.android.R3.api.config.ConfigManager;

final class ScrollButtonTouchListener implements View.OnTouchListener {
	
	private PagedSignView view;
	
	private final ImageButton upButton;
	private final ConfigManager config;
	private final ImageButton downButton;	

	ScrollButtonTouchListener(PagedSignView view, ImageButton upButton, ConfigManager config, ImageButton downButton) {
		this.view = view;		
		this.upButton = upButton;
		this.config = config;
		this.downButton = downButton;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// ACTION_DOWN returns true so the button keeps getting the rest of the gesture. Other
		// non-final actions are consumed as well.
		if (v.equals(upButton)) {
			if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
				v.setBackgroundDrawable(config.getScrollUpPressed());	
				return true;
			}else if(event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL){
				v.setBackgroundDrawable(config.getScrollUp());
				view.renderer.pageUp();
			}else{
				return true;
			}
		} else if (v.equals(downButton)) {
			if(event.getActionMasked() == MotionEvent.ACTION_DOWN){
				v.setBackgroundDrawable(config.getScrollDownPressed());
				return true;
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL ) {
				v.setBackgroundDrawable(config.getScrollDown());				
				view.renderer.pageDown();
			} else {
				return true;
			}
		}
		return false;
	}
}
