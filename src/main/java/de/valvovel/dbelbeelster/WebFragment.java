/*
 * Shows one of four bundled HTML pages in a WebView inside a fragment; newInstance stores the
 * requested URL in the arguments bundle, and getURL reads it back. When the view is created, the
 * fragment forces tab navigation in the host action bar, then picks the asset page by the ending
 * of that URL.
 */
package de.valvovel.dbelbeelster;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;

public class WebFragment extends SherlockFragment {
	
	// Statics
	public static WebFragment newInstance(String text) {
		WebFragment fragment = new WebFragment();
		Bundle args = new Bundle();
		args.putString("url",  text);
		fragment.setArguments(args);
		return fragment;
	}
	
	// Parameter
	private WebView mWebView;
	private String getURL(){
		return this.getArguments().getString("url");
	}
	
	private View view = null;
	
	// Initiales Erzeugen eines Fragments
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Without a parent container no view is built, and the fragment shows nothing.
    	if( container == null){return null;}
    	// Navigationsmodus Tabs erzwingen
    	if (this.getSherlockActivity().getSupportActionBar().getNavigationMode() != ActionBar.NAVIGATION_MODE_TABS)
		{
			this.getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		}

		view = inflater.inflate(R.layout.web_activity, container, false);
		mWebView = (WebView)view.findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		final String url_string = getURL();
		// Only the end of the URL is tested, so any address ending in infos.html opens the bundled
		// infos page; a URL with none of the four endings leaves the WebView blank.
		if (url_string.endsWith("impressum.html")) {
			mWebView.loadUrl("file:///android_asset/impressum.html");
		} else if (url_string.endsWith("infos.html")) {
			mWebView.loadUrl("file:///android_asset/infos.html");
		} else if (url_string.endsWith("imprint.html")) {
			mWebView.loadUrl("file:///android_asset/imprint.html");
		} else  if (url_string.endsWith("information.html")) {
			mWebView.loadUrl("file:///android_asset/information.html");
		}
		
		return view;
    }
	
}
