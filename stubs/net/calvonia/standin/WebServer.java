/*
 * Stand-in for the web server that WeBrowser opens, which can't be had here: serves the files of
 * a folder on loopback, e.g. <root>/<webrowser_sid>/index.html as the home page and
 * <root>/<webrowser_sid>/webrowserapkver/WeBrowser as the version answer ({ver:N}); 404 for
 * the rest. Run alone: WebServer [folder [port]], by default stubs/site on port 2196.
 */
package net.calvonia.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;

public class WebServer {
	private final HttpServer server;

	public WebServer(final File root, int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				File file = new File(root, exchange.getRequestURI().getPath());
				if (file.isDirectory())
					file = new File(file, "index.html");
				if (!file.isFile()) {
					exchange.sendResponseHeaders(404, -1);
				} else {
					byte[] body = Files.readAllBytes(file.toPath());
					String type = URLConnection.guessContentTypeFromName(file.getName());
					exchange.getResponseHeaders().set("Content-Type", type == null ? "text/plain; charset=utf-8" : type);
					exchange.sendResponseHeaders(200, body.length);
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		File root = new File(args.length > 0 ? args[0] : "stubs/site");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 2196;
		new WebServer(root, port);
		System.out.println("Serving " + root + " on http://127.0.0.1:" + port + "/");
	}
}
