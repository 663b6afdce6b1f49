package standin.robolectric;

import android.media.MediaRecorder;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * The device's microphone under Robolectric, whose recorder writes no file: stop() writes the file that the app set
 * (setOutputFile) as the device records the AMR_NB format that the app sets, at its default 12.2 kbit/s: the AMR
 * header, then a frame of silence for every 20 ms held from start(), on the clock that the app reads.
 */
@Implements(MediaRecorder.class)
public class ShadowDeviceRecorder extends ShadowMediaRecorder {
	private long started;

	@Implementation
	@Override
	protected void start() {
		super.start();
		started = System.currentTimeMillis();
	}

	@Implementation
	@Override
	protected void stop() {
		super.stop();
		if (getOutputFormat() != MediaRecorder.OutputFormat.AMR_NB) {
			throw new IllegalStateException("the stand-in records AMR_NB only");
		}
		byte[] frame = new byte[32];
		frame[0] = 0x3c; // frame type 7 (12.2 kbit/s), quality bit set
		try (OutputStream out = new FileOutputStream(getOutputPath())) {
			out.write("#!AMR\n".getBytes("US-ASCII"));
			for (long held = System.currentTimeMillis() - started; held >= 20; held -= 20) {
				out.write(frame);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
