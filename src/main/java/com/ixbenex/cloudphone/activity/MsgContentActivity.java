/*
 * Shows a message's content page in a WebView, with a progress page in a ViewSwitcher until the
 * load finishes. initViews reads the URL, message id and type from the Intent, turns JavaScript
 * on, exposes this activity to the page as "webView", and loads the URL. Link clicks go to an
 * external viewer. Back steps through web history before closing with RESULT_OK, whether it comes
 * from the back key, the title bar's button or the page calling returnBack.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.net.im.IMRequestManager;

public class MsgContentActivity extends BasicActivity {
	private final static String TAG = MsgContentActivity.class.getSimpleName();
	private WebSettings webSettings;
	ViewSwitcher viewSwitcher;
	WebView webView;
	String content_url;
	private String messageid;

	/**
	 * This client is the one the WebView keeps, since initViews sets it last.
	 */
	private WebViewClient client = new WebViewClient() {  
        @Override  
        public void onPageFinished(WebView view, String url) {  
            super.onPageFinished(view, url);  
            // Switches only while the progress page is showing, so a later finished page, such as
            // one after goBack, doesn't swap the progress page back in.
            if (viewSwitcher.getCurrentView() != webView) {  
                viewSwitcher.showPrevious();  
            }  
            webView.requestFocus();
        }
        @Override  
        public void onPageStarted(WebView view, String url, Bitmap favicon) {  
            super.onPageStarted(view, url, favicon);  
        }  
        @Override  
        public boolean shouldOverrideUrlLoading(WebView view, String url)  
        {  
            try {
                // Any clicked URL opens in another app through ACTION_VIEW; returning true stops
                // the WebView from loading it itself.
                view.getContext().startActivity(  
                        new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
            } catch (ActivityNotFoundException e) {
                // No installed app opens this link.
            }
            return true;  
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // A server redirect of the page itself loads here; links still go to a viewer.
            return !request.isRedirect() && shouldOverrideUrlLoading(view, request.getUrl().toString());
        }
		@Override
		public void onLoadResource(WebView view, String url) {
		}  
    }; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_msg_content);
		initViews();
		getSupportActionBar().hide();
	}

	private void initViews() {
		ViewGroup title = (ViewGroup) findViewById(R.id.top_title);
		TextView tvback = (TextView) title.findViewById(R.id.backbtn);
		tvback.setText(R.string.back);
		tvback.setOnClickListener(listener);
		TextView tvTitle = (TextView) title.findViewById(R.id.title);
		tvTitle.setText(R.string.content_detail);
		viewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		content_url = getIntent().getStringExtra("content_url");
		messageid = getIntent().getStringExtra("messageid");
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.getContext().startActivity(
						new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
		// The progress page joins the switcher, and showPrevious changes the shown child;
		// onPageFinished reverses this once the web view is ready.
		viewSwitcher.addView(getLayoutInflater().inflate(
				R.layout.layout_progress_page, null));
		viewSwitcher.showPrevious();
		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Page scripts reach this activity's @JavascriptInterface methods, here returnBack, as
		// window.webView.
		webView.addJavascriptInterface(this, "webView");
		webSettings.setBuiltInZoomControls(true); 
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setLightTouchEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(client);
		if (!TextUtils.isEmpty(content_url)) {
			if (!content_url.startsWith("http")) {
				webView.loadUrl("http://" + content_url);
			} else {
				webView.loadUrl(content_url);
			}
		}
		int msgType = getIntent().getIntExtra("msgType", -1);
		// A reply is sent for messageid only when the msgType extra is 9, with the type passed as
		// the string "9". A missing extra reads as -1 and sends nothing.
		if (msgType == 9) {
			IMRequestManager.sendMessageReply(messageid, String.valueOf(9), null);
		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Only on the first page of history does it return RESULT_OK and close.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			setResult(RESULT_OK);
			finish();
		}
	}

	// Called by the page on the bridge's thread; the back goes as the back key's, on the UI thread.
	@JavascriptInterface
	public void returnBack() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onBackPressed();
			}
		});
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Same rule as onBackPressed, for the title bar's back button.
			if (webView.canGoBack()) {
				webView.goBack();
			} else {
				setResult(RESULT_OK);
				finish();
			}
		}
	};

}
