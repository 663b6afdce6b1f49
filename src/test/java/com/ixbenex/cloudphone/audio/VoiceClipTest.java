package com.ixbenex.cloudphone.audio;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;

import com.ixbenex.cloudphone.R;
import com.ixbenex.cloudphone.activity.ChatRoomActivity;
import com.ixbenex.cloudphone.activity.HomeActivity;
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
import org.robolectric.shadows.util.DataSource;

import standin.app.AppHarness;

/**
 * Job 7: B's voice clip reaching A on the home screen sounds the message tone; in the chat, a tap plays the clip
 * through the audio service, whose callback sets the row back when the clip ends.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceClipTest {

	@After
	public void logout() {
		Chat.logout();
	}

	@Test
	public void messageToneThenClipPlaysToTheEnd() throws Exception {
		final List<DataSource> played = Collections.synchronizedList(new ArrayList<DataSource>());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			@Override
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				played.add(source);
				return new ShadowMediaPlayer.MediaInfo(1500, 0);
			}
		});
		HomeActivity home = Chat.login();
		Chat.im().sendFile(Chat.B, Chat.A, 0, 4, "voice.amr", new byte[] { '#', '!', 'A', 'M', 'R', '\n', 0, 0 });
		DataSource tone = DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
		for (long end = System.currentTimeMillis() + 30000; !played.contains(tone);) {
			assertTrue("the message tone plays: " + played, System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}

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
		assertTrue(played.contains(DataSource.toDataSource(clip)));
		assertTrue(icon.getDrawable() instanceof AnimationDrawable);
		for (long end = System.currentTimeMillis() + 30000; icon.getDrawable() instanceof AnimationDrawable;) {
			assertTrue("the clip ends", System.currentTimeMillis() < end);
			AppHarness.idle(200);
		}
		assertFalse(service.checkPlaying(clip));
	}
}
