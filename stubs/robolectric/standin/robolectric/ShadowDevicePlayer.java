package standin.robolectric;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's sound under Robolectric, whose player plays only what a test declares: every sound the app sets plays
 * for a real length. A file plays as long as its own frames say (AMR-NB, as the device records it: a 20 ms frame
 * each); a bundled sound, a ringtone or another file plays for a plain second.
 */
@Implements(MediaPlayer.class)
public class ShadowDevicePlayer extends ShadowMediaPlayer {
	private static final int SOUND = 1000;
	/** An AMR-NB frame's size, header byte included, by the frame type that its header byte holds */
	private static final int[] AMR_FRAME = { 13, 14, 16, 18, 20, 21, 27, 32, 6, 1, 1, 1, 1, 1, 1, 1 };

	@Implementation
	@Override
	protected void setDataSource(String path) throws IOException {
		File file = new File(path);
		if (file.isFile()) {
			addMediaInfo(DataSource.toDataSource(path), new MediaInfo(duration(Files.readAllBytes(file.toPath())), 0));
		}
		super.setDataSource(path);
	}

	@Override
	public void doSetDataSource(DataSource source) {
		if (getMediaInfo(source) == null) {
			addMediaInfo(source, new MediaInfo(SOUND, 0));
		}
		super.doSetDataSource(source);
	}

	private static int duration(byte[] data) {
		if (!new String(data, 0, Math.min(6, data.length)).equals("#!AMR\n")) {
			return SOUND;
		}
		int millis = 0;
		for (int i = 6; i < data.length; i += AMR_FRAME[(data[i] >> 3) & 15]) {
			millis += 20;
		}
		return millis;
	}
}
