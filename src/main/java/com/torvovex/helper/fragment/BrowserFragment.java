/*
 * Shows one web page in a WebView with a progress bar and a tap-to-retry panel for failed loads.
 * newInstance packs the URL, title and touch flag into arguments; onCreateView reads them, wires
 * the views and configures the WebView. onStart loads the URL only if nothing has loaded yet. The
 * inner WebViewClient keeps the loading and loadFailed flags that showLoadState and the retry
 * panel depend on, and turns phone links into dial intents. The host calls goBackIfPossible to
 * walk back through page history, and onDestroy stops and destroys the WebView.
 */
package com.torvovex.helper.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.miaoquanmao.R;

public class BrowserFragment extends BaseFragment {
	public static final String KEY_URL = "url";
	public static final String KEY_TITLE = "title";
	public static final String KEY_NEED_TOUCH = "need_touch";
	private static final String TAG = "BrowserFragment";

	/**
	 * Replaced from the arguments in readArguments before any load.
	 */
	private String url = "";
	private boolean created;
	private View rootView;
	private WebView webView;
	private ProgressBar progressBar;
	private RelativeLayout waitLayout;
	private TextView loadTextView;
	/**
	 * True between onPageStarted and onPageFinished; onDestroy uses it to stop an unfinished load.
	 */
	private boolean loading = false;
	/**
	 * Set on a load error; onPageFinished leaves the retry panel visible while it is true.
	 */
	private boolean loadFailed = false;

	private boolean needTouch;

	public static BrowserFragment newInstance(String url, String title, boolean needTouch) {
		Bundle bundle = new Bundle();
		bundle.putString(KEY_URL, url);
		bundle.putString(KEY_TITLE, title);
		bundle.putBoolean(KEY_NEED_TOUCH, needTouch);

		BrowserFragment fragment = new BrowserFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Once a page has loaded, the WebView keeps its URL, so coming back to the fragment does
		// not reload it.
		if (webView.getUrl() == null) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (loading) {
			webView.stopLoading();
		}
		// After destroy the WebView must not be used again.
		webView.setVisibility(View.GONE);
		webView.destroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!created) {
			created = true;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The root view is cached and detached from any old parent, just as in the tab host.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.browser_layout, container, false);
		}
		if (rootView.getParent() != null) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		readArguments();
		initViews();
		initWebView();
		return rootView;
	}

	private void readArguments() {
		Bundle bundle = getArguments();
		// Requires the arguments set by newInstance; a fragment created any other way has none to
		// read.
		url = bundle.getString(KEY_URL);
		needTouch = bundle.getBoolean(KEY_NEED_TOUCH, false);
	}

	private void initViews() {
		waitLayout = (RelativeLayout) rootView.findViewById(R.id.wait_layout);
		progressBar = (ProgressBar) rootView.findViewById(R.id.browser_pb);
		loadTextView = (TextView) rootView.findViewById(R.id.browser_layout_textview);

		// Reloads the page and switches back to the loading view. The panel accepts taps only
		// while the failure state has made it clickable.
		waitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
				showLoadState(true);
				loadFailed = false;
			}
		});
		waitLayout.setClickable(false);
	}

	/**
	 * With true, it shows the WebView and progress bar and disables the panel. With false, it
	 * hides the page, shows the retry message and makes the panel tappable. Either way loadFailed
	 * is set to match.
	 */
	private void showLoadState(boolean loading) {
		if (loading) {
			webView.setVisibility(View.VISIBLE);
			waitLayout.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);

			waitLayout.setClickable(false);
			loadFailed = false;
		} else {
			webView.setVisibility(View.GONE);
			waitLayout.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);

			loadTextView.setText(getString(R.string.loaded_failed_please_retry));
			waitLayout.setClickable(true);

			loadFailed = true;
		}
	}

	private void initWebView() {
		webView = (WebView) rootView.findViewById(R.id.browser_layout_webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setSaveFormData(false);

		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		// Every load goes to the network, so the retry panel reflects the live connection.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// 让https网页也能显示http图片，但不加载http脚本
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		webView.setWebViewClient(new BrowserWebViewClient());
		webView.setWebChromeClient(new BrowserChromeClient());
		// Downloads are handed to whatever app handles a view intent for the link instead of being
		// saved by the WebView.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
	}

	private void openInTaobao(String url) {
		try {
			if (!TextUtils.isEmpty(url)) {
				Intent intent = Intent.parseUri(url + "&ky=APP_KEY", Intent.URI_INTENT_SCHEME);
				intent.setPackage("com.taobao.taobao");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getActivity().startActivity(intent);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns true after going back one page, so the caller treats the back press as handled.
	 * False means there is no history left.
	 */
	public boolean goBackIfPossible() {
		boolean consume = false;
		if (webView.canGoBack()) {
			webView.goBack();
			consume = true;
		}
		return consume;
	}

	private class BrowserChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Once hidden at 100, the bar reappears only through showLoadState(true).
			progressBar.setProgress(newProgress);
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}
	}

	private class BrowserWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			loading = true;
		}

		/**
		 * Checks the prefixes in order and strips the first match. Example: "tel:12345" gives
		 * "12345"; a link with none of the prefixes gives null.
		 */
		private String extractPhoneNumber(String url) {
			String phone = null;

			final String[] prefixes = new String[]{"wtai://wp/mc;", "callto:", "tel:"};

			for (String prefix : prefixes) {
				if (url.startsWith(prefix)) {
					phone = url.substring(prefix.length());
					break;
				}
			}

			return phone;
		}

		/**
		 * Phone links open the dialer and are always consumed, even if no dialer starts. Any other
		 * link gets the WebViewClient default handling.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String phone = extractPhoneNumber(url);
			boolean result = false;
			if (phone != null) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				try {
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				result = true;
			} else {
				result = super.shouldOverrideUrlLoading(view, url);
			}
			return result;
		}

		/**
		 * Replaces the page with the retry panel as soon as an error arrives.
		 */
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			loadFailed = true;
			showLoadState(false);
		}

		/**
		 * This can also run after an error. The loadFailed check keeps the panel up in that case
		 * and hides it only after a successful load.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			loading = false;
			if (waitLayout.getVisibility() == View.VISIBLE && !loadFailed) {
				waitLayout.setVisibility(View.GONE);
			}
		}
	}
}
