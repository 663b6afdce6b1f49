package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Stand-in for ShareSDK's one-key share dialog (cn.sharesdk, not served). It keeps what is to be
 * shared, but the stand-in reaches no share client: show() tells the user that nothing was shared.
 */
public class OnekeyShare {
	private static final String TAG = "OnekeyShare";
	private boolean disableSSO;
	private String text;
	private String imageUrl;
	private String url;
	private String titleUrl;
	private String platform;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public void show(Context context) {
		Log.d(TAG, "not shared to " + platform + ": " + text);
		Toast.makeText(context, "分享失败：没有可用的分享客户端", Toast.LENGTH_SHORT).show();
	}
}
