/*
 * Queues byte buffers as one continuous stream. get copies the leading bytes into a destination
 * without consuming them, and discard then drops a given count from the front, removing buffers it
 * uses up.
 */
package albenix.pyronet;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class ByteStream {
	private final ArrayList<ByteBuffer> queue = new ArrayList<ByteBuffer>();

	public void append(ByteBuffer buf) {
		if (buf == null) {
			throw new NullPointerException();
		}

		this.queue.add(buf);
	}

	public boolean hasData() {
		for (ByteBuffer data : this.queue) {
			if (data.hasRemaining()) {
				return true;
			}
		}

		return false;
	}

	public void get(ByteBuffer dst) {
		if (dst == null) {
			throw new NullPointerException();
		}

		for (ByteBuffer data : this.queue) {
			// Each buffer is sliced so copying leaves its position untouched. For example, with 5
			// bytes free in dst and queued buffers of 3 and 4 bytes, all 3 are copied, then the
			// second slice is limited to 2.
			data = data.slice();

			if (data.remaining() > dst.remaining()) {
				((Buffer) data).limit(dst.remaining());

				// full
				dst.put(data);
				break;
			}

			// partial
			dst.put(data);

			if (!dst.hasRemaining()) {
				break;
			}
		}
	}

	public void discard(int count) {
		final int orig = count;

		while (count > 0) {
			final ByteBuffer data = this.queue.get(0);

			// A buffer only partly covered just advances its position. One covered exactly or
			// wholly is removed and its remaining bytes subtracted from the count.
			if (count < data.remaining()) {
				((Buffer) data).position(data.position() + count);
				count = 0;
				break;
			}

			this.queue.remove(0);
			count -= data.remaining();
		}

		if (count != 0) {
			throw new PyroException("discarded " + (orig - count) + "/" + orig
					+ " bytes");
		}
	}
}
