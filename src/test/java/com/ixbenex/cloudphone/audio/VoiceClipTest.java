package com.ixbenex.cloudphone.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
import com.ixbenex.cloudphone.activity.SettingsActivity;
import com.ixbenex.cloudphone.activity.VoiceSettingsActivity;
import com.ixbenex.cloudphone.fragment.Chattingragment;
import com.ixbenex.cloudphone.im.Chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.shadows.util.DataSource;

import standin.app.AppHarness;

/**
 * B's voice clip reaching A on the home screen sounds the message tone; in the chat, a tap plays the clip
 * through the audio service, whose callback sets the row back when the clip ends. A tone picked in the voice
 * settings sounds B's next message, with no vibration once that is switched off.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceClipTest {

	@After
	public void logout() {
		Chat.logout();
	}

	/** The players that the app makes, to tell what sounds. */
	private final List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<ShadowMediaPlayer>());

	/** How many players have played the sound, or still play it. */
	private int played(DataSource sound) {
		int count = 0;
		synchronized (players) {
			for (ShadowMediaPlayer player : players) {
				if (sound.equals(player.getDataSource()) && (player.isReallyPlaying() || player.getCurrentPositionRaw() > 0)) {
					count++;
				}
			}
		}
		return count;
	}

	@Test
	public void messageToneThenClipPlaysToTheEnd() throws Exception {
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			@Override
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		HomeActivity home = Chat.login();
		Chat.im().sendFile(Chat.B, Chat.A, 0, 4, "voice.amr", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
		DataSource tone = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		for (long end = System.currentTimeMillis() + 30000; played(tone) == 0;) {
			assertTrue("the message tone plays", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}

		// Settings → voice settings; vibration off, and the third tone picked from the popup list previews and
		// sounds the next message, which no longer vibrates.
		Vibrator vibrator = (Vibrator) home.getSystemService(Context.VIBRATOR_SERVICE);
		assertNotNull("the message vibrates", shadowOf(vibrator).getPattern());
		ShadowVibrator.reset();
		home.findViewById(R.id.setting_set).performClick();
		SettingsActivity settings = AppHarness.waitFor(SettingsActivity.class, 10000);
		settings.findViewById(R.id.voice_set_layout).performClick();
		VoiceSettingsActivity voice = AppHarness.waitFor(VoiceSettingsActivity.class, 10000);
		voice.findViewById(R.id.shake_switch).performClick();
		voice.findViewById(R.id.voicetype_set).performClick();
		ListView tones = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_voice);
		tones.performItemClick(tones.getAdapter().getView(2, null, tones), 2, 2);
		DataSource msg2 = DataSource.toDataSource("android.resource://" + home.getPackageName() + "/" + R.raw.msg2);
		assertEquals("the picked tone previews", 1, played(msg2));
		voice.finish();
		settings.finish();
		AppHarness.idle(1100); // the app sounds at most one message a second
		Chat.im().send(Chat.im().message(Chat.B, Chat.A, 0, 0, null, "听到了吗"));
		for (long end = System.currentTimeMillis() + 30000; played(msg2) < 2;) {
			assertTrue("the next message sounds the picked tone", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		assertNull("vibration off: the message does not vibrate", shadowOf(vibrator).getPattern());

		Chat.openChat(home, Chat.B);
		ChatRoomActivity room = AppHarness.waitFor(ChatRoomActivity.class, 10000);
		Chattingragment chat = (Chattingragment) room.getSupportFragmentManager().getFragments().get(0);
		View row = null;
		for (long end = System.currentTimeMillis() + 30000; row == null || !row.findViewById(R.id.iv_audio_bg).hasOnClickListeners();) {
			assertTrue("the clip shows in the chat", System.currentTimeMillis() < end);
			AppHarness.idle(200);
			row = chat.chatAdapter.getCount() == 0 ? null : chat.chatAdapter.getView(0, null, chat.listView);
		}
		ImageView icon = (ImageView) row.findViewById(R.id.iv_audio);
		String clip = (String) icon.getTag();
		row.findViewById(R.id.iv_audio_bg).performClick();
		IAudioService service = AudioManager.getIntence().getAudioService();
		assertTrue(service.checkPlaying(clip));
		assertEquals(1, played(DataSource.toDataSource(clip)));
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
		for (long end = System.currentTimeMillis() + 30000; icon.getDrawable() instanceof AnimationDrawable;) {
			assertTrue("the clip ends", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		assertFalse(service.checkPlaying(clip));
	}
}
