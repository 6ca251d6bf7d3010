/*
 * Shows a single web page whose address comes from the ARGS_URL argument.
 */
package com.allevan.android.goevent.goframework;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A web page in the app: the link of a url/<link> feature.
 */
public class GOWebFragment extends GOFragment {

	public static final String ARGS_URL = "com.allevan.android.goevent.args.URL";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		// Setting a plain WebViewClient keeps followed links inside this view instead of handing
		// them to another app.
		webView.setWebViewClient(new WebViewClient());
		// The arguments must be set, since getArguments would be null here otherwise.
		webView.loadUrl(getArguments().getString(ARGS_URL));
		return webView;
	}
}
