/*
 * Screen that recommends installing the app by sharing a download link. The button opens a
 * full-screen popup of share targets, and each target calls showShare with a ShareSDK platform
 * name, or copies the share text to the clipboard. In onCreate, the QQ, WeChat and Yixin entries
 * each get an enabled or "uninstall" icon depending on whether that client is usable. Yixin is
 * shown only when the app_version_type resource is "V". One onClick handles the activity's button
 * and all popup items by view id.
 */
package com.ixbenex.cloudphone.activity;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.yixin.friends.Yixin;

import com.util.preferences.PreferencesManager;
import com.ixbenex.cloudphone.BasicActivity;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.util.ActionBarUtil;
import com.ixbenex.cloudphone.util.Constants;

/**
 *  推荐安装Activity
 */
public class RecommendActivity extends BasicActivity implements View.OnClickListener{

    private PopupWindow popupWindow ;
    private TextView qqTxt;
    private TextView wechatTxt;
    private TextView yixinTxt;

    /**
     * Appended after the app name for SMS, Yixin and the clipboard; it ends with a line break and
     * the shared download URL.
     */
    private final String SMS_SHARE_CONTENT = ", 颠覆企业传统沟通方式，让移动办公更轻松！产品下载地址：\n" + Constants.SHARED_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        Button sharebtn = (Button) findViewById(R.id.shared_frends);
        sharebtn.setOnClickListener(this);
        // The popup's views are inflated once here, and their clicks go to this activity's onClick
        // alongside the share button.
        View layout = LinearLayout.inflate(this, R.layout.pop_share, null);
        wechatTxt = (TextView) layout.findViewById(R.id.tv_weixin);
        wechatTxt.setOnClickListener(this);
        qqTxt = (TextView) layout.findViewById(R.id.tv_qq);
        qqTxt.setOnClickListener(this);
        yixinTxt = (TextView) layout.findViewById(R.id.tv_yixin);
        yixinTxt.setOnClickListener(this);
        layout.findViewById(R.id.tv_sms).setOnClickListener(this);
        layout.findViewById(R.id.tv_cancel).setOnClickListener(this);
        layout.findViewById(R.id.copy).setOnClickListener(this);
        // The popup fills the screen and is not focusable; tv_cancel and each share choice dismiss
        // it.
        popupWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(false);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

        LayoutInflater inflater = getLayoutInflater();

        View view = inflater.inflate(R.layout.actionbar_custom, null);
        ActionBar.LayoutParams layout_ = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layout_);
        actionBar.setCustomView(view);

        ActionBarUtil.ActionBarContains ab2 = new ActionBarUtil.ActionBarContains(getString(R.string.recommend_install),
                -1);
        ActionBarUtil.ActionBarContains ab1 = new ActionBarUtil.ActionBarContains(getString(R.string.back),
                R.drawable.icon_back_bg);
        ab1.setListener(new ActionBarUtil.ClickListener() {
            @Override
            public void clickActionBarItem() {
                finish();
            }
        });
        ActionBarUtil.setActionBar(this, ab1, ab2, null);

        Drawable qqDrawable;
        // When the QQ client is valid, the entry stays clickable with the normal icon; otherwise
        // it is made unclickable and given the "uninstall" icon. The WeChat and Yixin blocks below
        // follow the same pattern.
        if (ShareSDK.getPlatform(QQ.NAME).isClientValid()) {
            qqTxt.setClickable(true);
            qqDrawable = getResources().getDrawable(R.drawable.skyblue_logo_qq_checked);
        } else {
            qqTxt.setClickable(false);
            qqDrawable = getResources().getDrawable(R.drawable.skyblue_logo_qq_uninstall);
        }
        // 这一步必须要做,否则不会显示.
        qqDrawable.setBounds(0, 0, qqDrawable.getMinimumWidth(),
                qqDrawable.getMinimumHeight());
        qqTxt.setCompoundDrawables(null, qqDrawable, null, null);

        Drawable wechatDrawable;
        if (ShareSDK.getPlatform(Wechat.NAME).isClientValid()) { // 判断是否安装了微信
            wechatTxt.setClickable(true);
            wechatDrawable = getResources().getDrawable(R.drawable.skyblue_logo_wechat_checked);
        } else {
            wechatTxt.setClickable(false);
            wechatDrawable = getResources().getDrawable(R.drawable.skyblue_logo_wechat_uninstall);
        }
        // 这一步必须要做,否则不会显示.
        wechatDrawable.setBounds(0, 0, wechatDrawable.getMinimumWidth(),
                wechatDrawable.getMinimumHeight());
        wechatTxt.setCompoundDrawables(null, wechatDrawable, null, null);

        // The parsed number is not kept; a non-empty value that is not an integer makes parseInt
        // throw and stops onCreate.
        String callmanner_permission = PreferencesManager.getInstance(this).getLoginInfo("callmanner_permission", "");
        if (!TextUtils.isEmpty(callmanner_permission)) {
            Integer.parseInt(callmanner_permission);
        }
        // The Yixin entry exists only for the "V" app version type; otherwise it is removed from
        // the layout with GONE.
        if (getResources().getString(R.string.app_version_type).equals("V")) {
            yixinTxt.setVisibility(View.VISIBLE);

            Drawable yixinDrawable;
            if (ShareSDK.getPlatform(Yixin.NAME).isClientValid()) {
                yixinTxt.setClickable(true);
                yixinDrawable = getResources().getDrawable(R.drawable.skyblue_logo_yixin_checked);
            } else {
                yixinTxt.setClickable(false);
                yixinDrawable = getResources().getDrawable(R.drawable.skyblue_logo_yixin_uninstall);
            }
            // 这一步必须要做,否则不会显示.
            yixinDrawable.setBounds(0, 0, yixinDrawable.getMinimumWidth(),
                    yixinDrawable.getMinimumHeight());
            yixinTxt.setCompoundDrawables( null, yixinDrawable, null, null);
        } else {
            yixinTxt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shared_frends:
                // Anchored at the bottom of the view with id android, with no offset.
                popupWindow.showAtLocation(findViewById(R.id.android), Gravity.BOTTOM, 0,
                        0);
                break;
            case R.id.tv_cancel:
                popupWindow.dismiss();
                break;
            case R.id.tv_weixin:
                showShare(Wechat.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_qq:
                showShare(QQ.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_sms:
                showShare(ShortMessage.NAME);
                popupWindow.dismiss();
                break;
            case R.id.tv_yixin:
                showShare(Yixin.NAME);
                popupWindow.dismiss();
                break;
            case R.id.copy:
                // Copies the same text SMS uses, the app name plus SMS_SHARE_CONTENT, then closes
                // the popup and confirms with a toast.
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setText(getString(R.string.app_name) + SMS_SHARE_CONTENT);
                popupWindow.dismiss();
                Toast.makeText(this, R.string.copy_success, Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a one-key share aimed straight at one platform. SMS and Yixin get the full text with
     * the link in the body; other platforms get the short slogan plus the shared icon image.
     * WeChat receives the link through setUrl and every other platform through setTitleUrl. So
     * WeChat gets the slogan, image and setUrl, QQ gets the slogan, image and setTitleUrl, and SMS
     * gets the app name with the full text and setTitleUrl.
     */
    private void showShare(String platform) {
        final OnekeyShare oks = new OnekeyShare();
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        if (TextUtils.equals(platform, ShortMessage.NAME) || (TextUtils.equals(platform, Yixin.NAME))) {
            oks.setText(getString(R.string.app_name) + SMS_SHARE_CONTENT);
        } else {
            oks.setText("颠覆企业传统沟通方式，让移动办公更轻松！");
            // imageUrl网络图片
            oks.setImageUrl(Constants.SHARED_ICON_URL);
        }

        if (TextUtils.equals(platform, Wechat.NAME)) {
            oks.setUrl(Constants.SHARED_URL);
        } else {
            oks.setTitleUrl(Constants.SHARED_URL);
        }

        // Setting the platform sends the share directly to that target instead of opening the
        // platform chooser.
        oks.setPlatform(platform);
        oks.show(this);
    }

}
