/*
 * A ViewPager that asks its parent not to take over gestures while it handles touches. It can also
 * record how far a finger moved between press and release.
 */
package loader.ali.tool;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ChildViewPager extends ViewPager implements View.OnTouchListener {
	
	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent arg0) {
		// This runs on every event, which keeps an enclosing scrolling view or pager from taking
		// swipes meant for this pager.
		this.getParent().requestDisallowInterceptTouchEvent(true);
		return super.onTouchEvent(arg0);
	}
	
	private float downX, downY;
	public int deltaX, deltaY;
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getRawX();
			downY = event.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			float upX = event.getRawX();
			float upY = event.getRawY();
			// Raw screen coordinates keep the delta independent of view offsets. For example, down
			// at x 300 and up at x 120 gives deltaX -180.
			deltaX = (int) (upX - downX);
			deltaY = (int) (upY - downY);
			break;
		}
		/* 只记录位移，不消耗事件，交由 onTouchEvent 继续处理 */
		return false;
	}
	
	private boolean intercept = true;
	
	/**
	 * Disabling installs this view as its own touch listener, so deltaX and deltaY start being
	 * recorded. Enabling again does not remove the listener.
	 */
	public void setIntercept(boolean enable) {
		intercept = enable;
		if (!enable)
			setOnTouchListener(this);
	}
}
