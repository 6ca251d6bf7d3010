package com.allevan.android.goevent.root.mobile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.allevan.android.goevent.R;
import com.allevan.android.goevent.derivation.FeatureHelper;
import com.allevan.android.goevent.gcframework.GCFragment;
import com.allevan.android.goevent.goframework.manager.GOImageManager;

/**
 * The left menu: the features of the app, on the design's background. A tap hands the feature's
 * slug to the listener; the menu reports its width, that of its widest item.
 */
public class LeftMenuFragment extends GCFragment {

	public interface OnLeftMenuFeatureSelected {
		void onLeftMenuFeatureSelected(String feature);
	}

	public interface OnLeftMenuWidthComputedListener {
		void onLeftMenuWidthComputed(int itemWidth);
	}

	private OnLeftMenuFeatureSelected featureListener;
	private OnLeftMenuWidthComputedListener widthListener;

	public void setOnFeatureClickListener(OnLeftMenuFeatureSelected listener) {
		this.featureListener = listener;
	}

	public void setOnWidthComputedListener(OnLeftMenuWidthComputedListener listener) {
		this.widthListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ScrollView scrollView = new ScrollView(getActivity());
		LinearLayout list = new LinearLayout(getActivity());
		list.setOrientation(LinearLayout.VERTICAL);
		scrollView.addView(list);
		Drawable background = GOImageManager.from(getActivity()).getDesignDrawable("leftmenu_background");
		if (background != null) {
			scrollView.setBackground(background);
		}
		int padding = getResources().getDimensionPixelSize(R.dimen.left_menu_item_padding);
		int width = 0;
		for (final String slug : FeatureHelper.LEFT_MENU_FEATURES) {
			TextView item = new TextView(getActivity());
			item.setId(R.id.left_menu_item);
			item.setText(getFeatureTitle(slug));
			item.setPadding(padding, padding, padding, padding);
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (featureListener != null) {
						featureListener.onLeftMenuFeatureSelected(slug);
					}
				}
			});
			list.addView(item);
			item.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			width = Math.max(width, item.getMeasuredWidth());
		}
		if (widthListener != null) {
			widthListener.onLeftMenuWidthComputed(width);
		}
		return scrollView;
	}

	/** The string resource leftmenu_<slug>, or the slug. */
	private String getFeatureTitle(String slug) {
		int id = getResources().getIdentifier("leftmenu_" + slug.replace('/', '_'), "string", getActivity().getPackageName());
		return id == 0 ? slug : getString(id);
	}

	public void onOpen() {
		activateFragmentIfInactive();
	}

	public void onClosed() {
		onFragmentInactive();
	}
}
