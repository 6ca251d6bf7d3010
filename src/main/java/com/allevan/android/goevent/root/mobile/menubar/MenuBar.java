package com.allevan.android.goevent.root.mobile.menubar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.allevan.android.goevent.R;

/**
 * The bar in the activity's R.id.toolbar: from left to right the main left button, a custom left
 * button, the centre view, a custom right button and the optional main right button.
 */
public class MenuBar {

	private final FrameLayout customLeftFrame;
	private final FrameLayout centerFrame;
	private final FrameLayout customRightFrame;
	private View customLeftButton;
	private View customRightButton;
	private View centerView;

	public MenuBar(Activity activity, ImageView mainLeftButton, ImageView mainRightButton) {
		ViewGroup toolbar = (ViewGroup) activity.findViewById(R.id.toolbar);
		toolbar.removeAllViews();
		int size = activity.getResources().getDimensionPixelSize(R.dimen.menubar_height);
		addButton(toolbar, mainLeftButton, size);
		customLeftFrame = addFrame(toolbar, size, 0);
		centerFrame = addFrame(toolbar, 0, 1);
		customRightFrame = addFrame(toolbar, size, 0);
		addButton(toolbar, mainRightButton, size);
	}

	private static void addButton(ViewGroup toolbar, ImageView button, int size) {
		if (button != null) {
			button.setScaleType(ImageView.ScaleType.CENTER);
			toolbar.addView(button, new LinearLayout.LayoutParams(size, size));
		}
	}

	private static FrameLayout addFrame(ViewGroup toolbar, int width, float weight) {
		FrameLayout frame = new FrameLayout(toolbar.getContext());
		toolbar.addView(frame, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT, weight));
		return frame;
	}

	private static void put(FrameLayout frame, View view) {
		frame.removeAllViews();
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			frame.addView(view);
		}
	}

	public void setCustomLeftButton(ImageView button) {
		customLeftButton = button;
		put(customLeftFrame, button);
	}

	public void setCustomRightButton(ImageView button) {
		customRightButton = button;
		put(customRightFrame, button);
	}

	public View getCustomLeftButton() {
		return customLeftButton;
	}

	public View getCustomRightButton() {
		return customRightButton;
	}

	public View getCenterView() {
		return centerView;
	}

	public void setCenterView(View view) {
		centerView = view;
		put(centerFrame, view);
	}

	/** Empties the centre. */
	public void resetCenterView() {
		setCenterView(null);
	}
}
