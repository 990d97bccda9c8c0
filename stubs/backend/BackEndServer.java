package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end, on loopback: a request for a path that is a file in the folder
 * it is given gets that file (a version answer is a JSON file there, an APK, zip or mp3 is served
 * as it lies); a POST to any other path is answered with the body it received; anything else gets
 * 404. Run: java -cp target/classes backend.BackEndServer FOLDER PORT
 */
public class BackEndServer {
	private final HttpServer server;

	public BackEndServer(final File folder, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				byte[] received = exchange.getRequestBody().readAllBytes();
				File file = new File(folder, exchange.getRequestURI().getPath());
				byte[] body;
				int status = 200;
				if (file.isFile()) {
					body = Files.readAllBytes(file.toPath());
				} else if ("POST".equals(exchange.getRequestMethod())) {
					body = received;
				} else {
					body = "not found".getBytes();
					status = 404;
				}
				exchange.sendResponseHeaders(status, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		new BackEndServer(new File(args[0]), Integer.parseInt(args[1]));
	}
}
