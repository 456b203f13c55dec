package com.slidingmenu.lib;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Stand-in for the sliding menu library, which is not part of this project: a menu panel laid over
 * the activity's content, with its shadow beside it. showMenu(boolean) opens it, toggle(boolean)
 * toggles it and isShown() tells whether it is open; touch dragging and the fade are not
 * reproduced.
 */
public class SlidingMenu extends RelativeLayout {

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final LinearLayout panel;
	private final FrameLayout menu;
	private final View shadow;
	private boolean showing;
	private OnOpenListener openListener;
	private OnCloseListener closeListener;

	public SlidingMenu(Activity activity) {
		super(activity);
		panel = new LinearLayout(activity);
		menu = new FrameLayout(activity);
		shadow = new View(activity);
		panel.addView(menu, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT, 1));
		panel.addView(shadow, new LinearLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT));
		addView(panel, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		setVisibility(GONE);
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
		shadow.getLayoutParams().width = getResources().getDimensionPixelSize(resId);
	}

	public void setShadowDrawable(int resId) {
		shadow.setBackgroundResource(resId);
	}

	/**
	 * The strip of content left visible beside the open menu.
	 */
	public void setBehindOffsetRes(int resId) {
		((LayoutParams) panel.getLayoutParams()).rightMargin = getResources()
				.getDimensionPixelSize(resId);
	}

	public void setFadeDegree(float degree) {
	}

	public void attachToActivity(Activity activity, int slideStyle) {
		((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutId) {
		menu.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutId, menu, true);
	}

	public void setOnOpenListener(OnOpenListener listener) {
		openListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		closeListener = listener;
	}

	public void showMenu(boolean animate) {
		if (!showing) {
			showing = true;
			setVisibility(VISIBLE);
			bringToFront();
			if (openListener != null) {
				openListener.onOpen();
			}
		}
	}

	public void toggle(boolean animate) {
		if (showing) {
			showing = false;
			setVisibility(GONE);
			if (closeListener != null) {
				closeListener.onClose();
			}
		} else {
			showMenu(animate);
		}
	}

	@Override
	public boolean isShown() {
		return showing;
	}

}
