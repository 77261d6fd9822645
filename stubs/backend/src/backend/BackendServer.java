/*
 * Stand-in for the guide's backend, which can't be had here: a small HTTP server on this machine
 * that serves the files of a data folder as they are (the guide and shop plists, their version
 * files, the audio and the pictures). A request's path is the file's path under the folder. Its
 * port is the one of the system property backend.root, which also points the app at it.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class BackendServer {

	private static HttpServer server;

	/**
	 * The data folder of stubs/backend, as the build names it in the system property backend.data.
	 */
	public static File dataFolder() {
		return new File(System.getProperty("backend.data", "stubs/backend"));
	}

	/**
	 * Serves the given folder, in place of the one served so far.
	 */
	public static synchronized void start(final File root) throws IOException {
		stop();
		int port = URI.create(System.getProperty("backend.root")).getPort();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (file.isFile()) {
					byte[] body = Files.readAllBytes(file.toPath());
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				} else {
					exchange.sendResponseHeaders(404, -1);
				}
				exchange.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}
}
