package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import cn.sharesdk.system.text.ShortMessage;

/**
 * Stand-in for ShareSDK's one-key share dialog (cn.sharesdk, not served). It keeps what is to be
 * shared. The SMS platform needs no share client: as ShareSDK's does, show() opens the phone's
 * SMS app with the text. The stand-in reaches no other client: show() tells the user that nothing
 * was shared.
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
		if (ShortMessage.NAME.equals(platform)) {
			Intent sms = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			sms.putExtra("sms_body", text);
			context.startActivity(sms);
			return;
		}
		Log.d(TAG, "not shared to " + platform + ": " + text);
		Toast.makeText(context, "分享失败：没有可用的分享客户端", Toast.LENGTH_SHORT).show();
	}
}
