package albenix.pyronet;

/**
 * Thrown by ByteStream when bytes cannot be handled as asked.
 */
public class PyroException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public PyroException(String msg) {
		super(msg);
	}
}
