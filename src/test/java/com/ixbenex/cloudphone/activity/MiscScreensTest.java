/*
 * Exercises the drawer's secondary screens end to end. Each test logs in or opens a screen through
 * AppHarness and drives it by clicks, then checks saved preferences, started intents, WebView URLs
 * and what the server's MiscRoutes recorded. MiscRoutes keeps state on the server across the calls
 * of a test (the offered version, the received feedbacks and the version answers), so tests take
 * counts before acting and compare against them. The @After method clears the offered version
 * after every test. The private helpers wrap the repeated steps: opening feedback, committing
 * through the action bar's right item, waiting for a finish and counting locally stored feedback
 * rows.
 */
package com.ixbenex.cloudphone.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.contentprovider.FeedBackData;
import com.ixbenex.cloudphone.net.base.Utils;
import com.ixbenex.cloudphone.sqlite.MySqliteOpenHelper;
import com.ixbenex.cloudphone.util.Constants;
import com.ixbenex.cloudphone.util.FileUtil;
import com.kyleduo.switchbutton.SwitchButton;
import com.util.preferences.PreferencesManager;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.app.AppHarness;
import standin.server.MiscRoutes;

/** The drawer's remaining screens: settings, help, feedback, about and upgrade, recommend, welfare. */
@RunWith(RobolectricTestRunner.class)
public class MiscScreensTest {
	private static final String PHONE = "13800138001";

	/**
	 * Runs after every test and sets a null version on offer, so no test's upgrade offer reaches
	 * the next test's start.
	 */
	@After
	public void noVersionOnOffer() {
		routes().setMobileVersion(null, 1, null, 0);
	}

	/** Each drawer row opens its screen; a help page's tel: link fills the dial pad; welfare shows the user's page. */
	@Test
	public void drawerOpensEachScreen() throws Exception {
		HomeActivity home = AppHarness.login(PHONE, "zhang123");
		// Lets the post-login startup settle before the drawer rows are clicked.
		AppHarness.idle(2000);
		// screens and rows are parallel arrays: the row clicked at index i must open the activity
		// at the same index.
		Class<?>[] screens = { SettingsActivity.class, HelpActivity.class, RetroactionActivity.class,
				AboutActivity.class, RecommendActivity.class, WelfareActivity.class };
		int[] rows = { R.id.setting_set, R.id.helpRlayout, R.id.retroaction_layout, R.id.about_app,
				R.id.recommend_layout, R.id.flow_layout };
		for (int i = 0; i < rows.length; i++) {
			home.findViewById(rows[i]).performClick();
			// asSubclass narrows the Class<?> so that waitFor returns an Activity.
			Activity screen = AppHarness.waitFor(screens[i].asSubclass(Activity.class), 5000);
			if (screen instanceof WelfareActivity) {
				assertEquals(AppHarness.server().baseUrl() + "/jsp/combo/welfare.html?mobilephone=" + PHONE,
						shadowOf((WebView) screen.findViewById(R.id.welfare_webview)).getLastLoadedUrl());
			}
			if (screen instanceof HelpActivity) {
				WebView web = (WebView) screen.findViewById(R.id.webView);
				assertEquals(Constants.HELP_URL, shadowOf(web).getLastLoadedUrl());
				// A mailto link is handed off as an ACTION_VIEW intent instead of being loaded in
				// the page.
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:help@vendor.example");
				assertEquals(Intent.ACTION_VIEW, shadowOf(app()).getNextStartedActivity().getAction());
				// A tel: link instead brings the home screen back and puts the number on its dial
				// pad.
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:4000000000");
				assertSame(home, AppHarness.waitFor(HomeActivity.class, 5000)); // singleTask: the help page is gone
				assertTrue(screen.isDestroyed());
				assertEquals("4000000000", ((TextView) home.findViewById(R.id.sdigits)).getText().toString());
			}
			// Finishing each screen and idling brings home back to the front before the next row
			// is clicked.
			screen.finish();
			AppHarness.idle(200);
		}
	}

	/** The default switch (plain calls only) is saved, kept after its 10 s settle, and shown again; rows open their screens. */
	@Test
	public void settingsDefaultSwitchIsSaved() {
		SettingsActivity settings = AppHarness.open(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
		SwitchButton sb = (SwitchButton) settings.findViewById(R.id.sb_default);
		assertFalse(sb.isChecked());
		// One click turns the switch on and writes callType true at once, along with showing the
		// tip.
		sb.performClick();
		assertTrue(PreferencesManager.getInstance(app()).getBoolean("cloudphone", "callType", false));
		assertEquals(View.VISIBLE, settings.findViewById(R.id.call_set_tip).getVisibility());
		// Eleven seconds clears the settle period by one second, so the checks that follow see the
		// state after it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertTrue(sb.isChecked());
		assertEquals(View.VISIBLE, sb.getVisibility());

		// A fresh settings instance reads the saved value back, so the check proves the value was
		// stored and does not rely on the old view.
		SettingsActivity again = AppHarness.open(SettingsActivity.class, new Intent(app(), SettingsActivity.class));
		assertTrue(((SwitchButton) again.findViewById(R.id.sb_default)).isChecked());
		assertEquals(View.VISIBLE, again.findViewById(R.id.call_set_tip).getVisibility());
		again.findViewById(R.id.voice_set_layout).performClick();
		AppHarness.waitFor(VoiceSettingsActivity.class, 5000).finish();
		again.findViewById(R.id.modify_pswd_layout).performClick();
		PasswordActivity password = AppHarness.waitFor(PasswordActivity.class, 5000);
		// The extra's default here is true, so false proves settings set it to false explicitly.
		assertFalse(password.getIntent().getBooleanExtra("IS_FROM_LOGIN", true));
	}

	/**
	 * Feedback: an empty one is refused; one written offline is kept; one the server fails is kept and said so; the
	 * next online commit sends every stored row and says it succeeded only after the replies.
	 */
	@Test
	public void feedbackIsSentOrKept() {
		HomeActivity home = AppHarness.login(PHONE, "zhang123");
		AppHarness.idle(2000);
		// The server's feedback count before this test, so later checks look only at the entries
		// this test adds.
		int before = routes().feedbacks().size();

		RetroactionActivity feedback = openFeedback(home);
		commit(feedback, "");
		assertEquals("请输入您的宝贵意见", ShadowToast.getTextOfLatestToast());
		assertFalse(feedback.isFinishing());

		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is removed only for this commit and then restored; the screen still
		// finishes and keeps the row locally.
		NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		commit(feedback, "离线写的意见");
		shadowOf(cm).setActiveNetworkInfo(online);
		assertTrue(feedback.isFinishing());
		assertEquals(app().getString(R.string.retroaction_net_error), ShadowToast.getTextOfLatestToast());
		assertEquals(1, storedRows());

		// Pointing FEEDBACK_URL at a servlet the server lacks makes the send fail; the original
		// URL is put back once the screen has finished.
		String url = Constants.FEEDBACK_URL;
		Constants.FEEDBACK_URL = url.replace("CloudSystemHttpServlet", "NoSuchServlet");
		feedback = openFeedback(home);
		commit(feedback, "服务器出错时的意见");
		waitFinished(feedback);
		Constants.FEEDBACK_URL = url;
		assertEquals(app().getString(R.string.retroaction_net_error), ShadowToast.getTextOfLatestToast());
		// Two rows are now stored and the server's count is unchanged, since neither send reached
		// it.
		assertEquals(2, storedRows());
		assertEquals(before, routes().feedbacks().size());

		feedback = openFeedback(home);
		commit(feedback, "在线的意见");
		waitFinished(feedback);
		assertEquals(app().getString(R.string.feed_back_success), ShadowToast.getTextOfLatestToast());
		assertEquals(0, storedRows());
		// The three new server entries follow the earlier count; subList throws if fewer arrived.
		List<JsonObject> sent = routes().feedbacks().subList(before, before + 3);
		Set<String> contents = new HashSet<String>(); // the stored rows go up side by side, in no set order
		for (JsonObject each : sent) {
			contents.add(each.get("content").getAsString());
		}
		assertEquals(new HashSet<String>(Arrays.asList("离线写的意见", "服务器出错时的意见", "在线的意见")), contents);
		assertEquals(PHONE, sent.get(2).get("phoneNumber").getAsString());
		assertEquals("张伟", sent.get(2).get("userName").getAsString());
	}

	/**
	 * The manual check says the app is current unless the server has a newer version; a version declined there with
	 * 不再提醒 is not offered at the next start, yet the manual check offers it again; then it downloads and installs it.
	 */
	@Test
	public void manualUpgradeCheckDownloadsNewerVersion() throws Exception {
		HomeActivity home = AppHarness.login(PHONE, "zhang123");
		home.findViewById(R.id.about_app).performClick();
		AboutActivity about = AppHarness.waitFor(AboutActivity.class, 5000);
		assertEquals("版本号：V1.7.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
		// Offering the version the app already runs must not count as newer, so the check answers
		// with the up-to-date toast.
		routes().setMobileVersion("1.7.0", 1, "同一版本", 1024);
		// Clearing toasts makes the loop wait for this check's toast alone; that loop has no time
		// limit.
		ShadowToast.reset();
		actionBarItem(about, R.id.actionbar_right).performClick();
		while (ShadowToast.getTextOfLatestToast() == null) {
			AppHarness.idle(100);
		}
		assertEquals(app().getString(R.string.newlly_tip), ShadowToast.getTextOfLatestToast());

		// As strings 1.10.0 sorts before 1.7.0, but compared part by part it is newer, and it is
		// offered, so the comparison must be numeric.
		routes().setMobileVersion("1.10.0", 1, "修复问题", 8192);
		actionBarItem(about, R.id.actionbar_right).performClick();
		AppHarness.waitFor(UpgradeActivity.class, 10000).findViewById(R.id.btn2).performClick(); // 不再提醒
		// Waits up to 10 seconds for the server to record the app's answer to the declined offer
		// before restarting.
		long end = System.currentTimeMillis() + 10000;
		while (routes().versionAnswers().isEmpty() && System.currentTimeMillis() < end) {
			AppHarness.idle(100);
		}
		// Both screens are finished and the app is started again; five idle seconds later home is
		// still in front, so the declined version was not offered at start.
		AppHarness.waitFor(AboutActivity.class, 5000).finish();
		AppHarness.waitFor(HomeActivity.class, 5000).finish();
		AppHarness.idle(2000);
		AppHarness.start();
		home = AppHarness.waitFor(HomeActivity.class, 30000);
		AppHarness.idle(5000);
		assertSame(home, AppHarness.current());

		home.findViewById(R.id.about_app).performClick();
		about = AppHarness.waitFor(AboutActivity.class, 5000);
		actionBarItem(about, R.id.actionbar_right).performClick();
		UpgradeActivity upgrade = AppHarness.waitFor(UpgradeActivity.class, 10000);
		// userCheck marks an offer from the manual check, which offers the declined version
		// anyway.
		assertEquals("userCheck", upgrade.getIntent().getStringExtra("from"));
		assertEquals("发现新版本：1.10.0\n修复问题", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
		// This offer shows btn_no_update, whereas the offer in forcedUpgradeDeclinedExits hides
		// it.
		assertEquals(View.VISIBLE, upgrade.findViewById(R.id.btn_no_update).getVisibility());

		// btn1 starts the download. The loop idles the main looper and polls for the install
		// intent, sleeping 20 ms between passes so the download can progress, for at most 10
		// seconds.
		upgrade.findViewById(R.id.btn1).performClick();
		Intent install = null;
		end = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			install = shadowOf(app()).getNextStartedActivity();
			Thread.sleep(20);
		}
		assertNotNull(install);
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The install intent must point at the downloaded file, and that file's bytes must equal
		// the APK the server serves.
		File apk = new File(FileUtil.getSDPath() + "/qiyou/update/云电话.apk");
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertArrayEquals(routes().apk(), Files.readAllBytes(apk.toPath()));
		assertTrue(upgrade.isFinishing());
	}

	/** A newer version that the server pushes as an upgrade order (module 20, type 6) is offered (from "ctp"). */
	@Test
	public void pushedUpgradeOrderOffersNewerVersion() {
		AppHarness.login(PHONE, "zhang123");
		// The version JSON goes through Utils.Encryption before it is placed in the order's
		// content.
		AppHarness.server().order(PHONE, AppHarness.server().company().number, 20, 6, "upgrade-1.10.0",
				Utils.Encryption("{\"version\":\"1.10.0\",\"ismust\":1,\"remark\":\"修复问题\",\"filesize\":\"8192\","
						+ "\"releasepath\":\"" + AppHarness.server().baseUrl() + "/update/cloudphone-1.10.0.apk\"}"));
		UpgradeActivity upgrade = AppHarness.waitFor(UpgradeActivity.class, 10000);
		assertEquals("ctp", upgrade.getIntent().getStringExtra("from"));
		assertEquals("发现新版本：1.10.0\n修复问题", ((TextView) upgrade.findViewById(R.id.content)).getText().toString());
	}

	/** A forced upgrade offered at login and declined answers the server (isupdate 0) and exits the app. */
	@Test
	public void forcedUpgradeDeclinedExits() {
		// The offer is set before loginToOffer starts the app, so the check made during login sees
		// it.
		routes().setMobileVersion("1.8.0", 0, "必须升级", 1024);
		int before = routes().versionAnswers().size();
		UpgradeActivity upgrade = loginToOffer();
		// This offer hides the no-update button and labels btn2 as exit.
		assertEquals(View.GONE, upgrade.findViewById(R.id.btn_no_update).getVisibility());
		assertEquals(app().getString(R.string.menu_exit), ((TextView) upgrade.findViewById(R.id.btn2)).getText());
		upgrade.findViewById(R.id.btn2).performClick();
		long end = System.currentTimeMillis() + 10000;
		while (routes().versionAnswers().size() == before && System.currentTimeMillis() < end) {
			AppHarness.idle(100);
		}
		JsonObject answer = routes().versionAnswers().get(before);
		assertEquals(0, answer.get("isupdate").getAsInt());
		assertEquals(0, answer.get("ismust").getAsInt());
		assertEquals("1.8.0", answer.get("version").getAsString());
		assertEquals(PHONE, answer.get("userphone").getAsString());
		// After declining, no activity is current and app_exit is stored as true.
		assertNull(AppHarness.current());
		assertTrue(PreferencesManager.getInstance(app()).getBoolean("cloudphone", "app_exit", false));
	}

	/** Recommend: uninstalled clients are greyed out, SMS opens the SMS app with the text, copy puts it on the clipboard. */
	@Test
	public void recommendSharesOrCopies() {
		RecommendActivity recommend = AppHarness.open(RecommendActivity.class, new Intent(app(), RecommendActivity.class));
		recommend.findViewById(R.id.shared_frends).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View menu = popup.getContentView();
		// The two client share items are not clickable and the third is hidden, since those
		// clients are not installed here.
		assertFalse(menu.findViewById(R.id.tv_weixin).isClickable());
		assertFalse(menu.findViewById(R.id.tv_qq).isClickable());
		assertEquals(View.GONE, menu.findViewById(R.id.tv_yixin).getVisibility());
		menu.findViewById(R.id.tv_sms).performClick();
		assertFalse(popup.isShowing());
		Intent sms = shadowOf(app()).getNextStartedActivity(); // the phone's SMS app, with the text
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// smsto: with no recipient leaves the choice of number to the user.
		assertEquals("smsto:", sms.getDataString());
		assertEquals("云电话, 颠覆企业传统沟通方式，让移动办公更轻松！产品下载地址：\n" + Constants.SHARED_URL,
				sms.getStringExtra("sms_body"));

		recommend.findViewById(R.id.shared_frends).performClick();
		// The menu view found after the first click is clicked again after reopening the menu; the
		// copy item puts the same text on the clipboard.
		menu.findViewById(R.id.copy).performClick();
		ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("云电话, 颠覆企业传统沟通方式，让移动办公更轻松！产品下载地址：\n" + Constants.SHARED_URL,
				clipboard.getText().toString());
		assertEquals(app().getString(R.string.copy_success), ShadowToast.getTextOfLatestToast());
	}

	/** A first run's login while a version is on offer: the check at start offers it (from "loginhttp"). */
	private static UpgradeActivity loginToOffer() {
		AppHarness.start();
		// A fresh start shows the welcome screen first, and its start button leads to the login
		// screen.
		AppHarness.waitFor(WelcomeActivity.class, 10000).findViewById(R.id.welcome_start).performClick();
		AndroidLoginScreen login = AppHarness.waitFor(AndroidLoginScreen.class, 10000);
		((TextView) login.findViewById(R.id.telephoneEditext)).setText(PHONE);
		((TextView) login.findViewById(R.id.pwdEditext)).setText("zhang123");
		login.findViewById(R.id.okBtn).performClick();
		// After the upgrade screen appears, idling a second and then taking the current activity
		// makes sure the instance checked is the one in front.
		AppHarness.waitFor(UpgradeActivity.class, 60000);
		AppHarness.idle(1000);
		UpgradeActivity upgrade = (UpgradeActivity) AppHarness.current();
		assertEquals("loginhttp", upgrade.getIntent().getStringExtra("from"));
		return upgrade;
	}

	private static RetroactionActivity openFeedback(HomeActivity home) {
		home.findViewById(R.id.retroaction_layout).performClick();
		RetroactionActivity feedback = AppHarness.waitFor(RetroactionActivity.class, 5000);
		AppHarness.idle(500);
		return feedback;
	}

	private static void commit(RetroactionActivity feedback, String text) {
		((TextView) feedback.findViewById(R.id.retroaction_edit)).setText(text);
		// The commit button is the right item in the support action bar's custom view; the short
		// idle lets the click's work run.
		actionBarItem(feedback, R.id.actionbar_right).performClick();
		AppHarness.idle(300);
	}

	private static void waitFinished(Activity activity) {
		// Polls for up to 10 seconds and then asserts, so a screen that never finishes fails the
		// test.
		long end = System.currentTimeMillis() + 10000;
		while (!activity.isFinishing() && System.currentTimeMillis() < end) {
			AppHarness.idle(100);
		}
		assertTrue(activity.isFinishing());
	}

	private static int storedRows() {
		// Counts the feedback rows kept in the app's content provider, closing the cursor even if
		// getCount throws.
		Cursor cursor = app().getContentResolver().query(FeedBackData.CONTENT_URI, null, null, null, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	private static View actionBarItem(Activity activity, int id) {
		return ((ActionBarActivity) activity).getSupportActionBar().getCustomView().findViewById(id);
	}

	private static MiscRoutes routes() {
		return MiscRoutes.of(AppHarness.server());
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}
}
