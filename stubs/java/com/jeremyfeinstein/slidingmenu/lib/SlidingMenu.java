// Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu),
// which no registry serves: only the members the app calls.
// A frame holding the behind (menu) view under the content view; the menu opens at once
// (no sliding animation), shifting the content right so the behind view shows on its left.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int TOUCHMODE_MARGIN = 0;

	private final FrameLayout behind;
	private final FrameLayout content;
	private boolean open;
	private boolean slidingEnabled = true;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int behindOffset;
	private int shadowWidth;
	private Drawable shadow;
	private float downX = -1;
	private boolean closing;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		content = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setContent(View view) {
		content.removeAllViews();
		content.addView(view);
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public boolean isMenuShowing() {
		return open;
	}

	public void showMenu() {
		open = true;
		place();
	}

	public void showContent() {
		open = false;
		place();
	}

	public void toggle() {
		if (open)
			showContent();
		else
			showMenu();
	}

	// the menu is as wide as this view less the offset; the content moves right by that width
	private void place() {
		behind.setVisibility(open ? View.VISIBLE : View.GONE);
		content.setTranslationX(open ? Math.max(getWidth() - behindOffset, 0) : 0);
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		place();
	}

	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
		behind.requestLayout();
		place();
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getResources().getDrawable(resId);
		invalidate();
	}

	// Scroll scale and fade act only while the menu is between shut and open; this one
	// opens at once, so at rest (scale 0, fade 0 as the app sets them) there is nothing to do.
	public void setBehindScrollScale(float scale) {
	}

	public void setFadeDegree(float degree) {
	}

	// the shadow lies along the left edge of the shifted content
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (open && shadow != null) {
			int left = (int) content.getTranslationX();
			shadow.setBounds(left - shadowWidth, 0, left, getHeight());
			shadow.draw(canvas);
		}
	}

	// Open: a touch on the shifted content closes the menu. Shut: in margin mode, a drag
	// to the right that starts at the left edge opens it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			closing = open && ev.getX() >= content.getTranslationX();
			float margin = 48 * getResources().getDisplayMetrics().density;
			downX = !open && touchModeAbove == TOUCHMODE_MARGIN && ev.getX() < margin ? ev.getX() : -1;
			return closing;
		}
		return ev.getActionMasked() == MotionEvent.ACTION_MOVE && dragOpens(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!slidingEnabled)
			return false;
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			dragOpens(ev);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP && closing) {
			closing = false;
			showContent();
		}
		return true;
	}

	private boolean dragOpens(MotionEvent ev) {
		if (downX < 0 || ev.getX() - downX <= ViewConfiguration.get(getContext()).getScaledTouchSlop())
			return false;
		downX = -1;
		showMenu();
		return true;
	}
}
