package standin.server;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Part of the stand-in for the vendor's servers: a socket on 127.0.0.1 at a free port that serves
 * each connection on a thread of its own (the CTP push socket and the file server).
 */
abstract class SocketServer {
	private final ServerSocket serverSocket;

	SocketServer(final String name) throws IOException {
		serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		Thread accept = new Thread(name) {
			@Override
			public void run() {
				while (!serverSocket.isClosed()) {
					try {
						final Socket socket = serverSocket.accept();
						new Thread(name + " link") {
							@Override
							public void run() {
								serve(socket);
							}
						}.start();
					} catch (IOException e) {
						// closed
					}
				}
			}
		};
		accept.setDaemon(true);
		accept.start();
	}

	/** Serves one connection. */
	abstract void serve(Socket socket);

	int port() {
		return serverSocket.getLocalPort();
	}

	void stop() throws IOException {
		serverSocket.close();
	}
}
