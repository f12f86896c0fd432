/*
 * Stand-in for the console page of a Selenium Grid 3 hub (GET /grid/console), the page the
 * Settings tab's "Generate Capabilities" button reads. It lists the nodes of its own node file the
 * way a Selenium 3.0 hub prints registered nodes: one "<p>capabilities: Capabilities [{k=v, ...}]</p>"
 * per capability set. It runs no sessions.
 *
 * Start: java stubs/GridConsole.java [port, default 4444, 0 = any free port] [node file, default
 * stubs/grid/nodes.txt]. Each non-blank line of the node file not starting with # is one node's
 * capability set, written as key=value pairs separated by commas. The file is read on every
 * request. Point UAT_REMOTE_HUB_URL at http://127.0.0.1:<port>/wd/hub.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class GridConsole {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 4444;
		Path nodeFile = Paths.get(args.length > 1 ? args[1] : "stubs/grid/nodes.txt");
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/grid/console", exchange -> {
			try {
				reply(exchange, 200, page(nodeFile));
			} catch (IOException e) {
				reply(exchange, 500, "Cannot read node file " + nodeFile + ": " + e);
			}
		});
		server.start();
		System.out.println("Grid console: http://127.0.0.1:" + server.getAddress().getPort() + "/grid/console");
	}

	/** The console page for the nodes listed in the file now. */
	static String page(Path nodeFile) throws IOException {
		List<String> nodes = new ArrayList<>();
		for (String line : Files.readAllLines(nodeFile, StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.trim().startsWith("#")) {
				nodes.add(line.trim());
			}
		}
		StringBuilder html = new StringBuilder("<html><head><title>Grid Console</title></head><body>");
		html.append("<h1>Grid Console</h1><div id='main_content'>");
		for (int i = 0; i < nodes.size(); i++) {
			StringBuilder caps = new StringBuilder();
			for (String pair : nodes.get(i).split(",")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2) {
					caps.append(caps.length() == 0 ? "" : ", ").append(kv[0].trim()).append('=').append(kv[1].trim());
				}
			}
			html.append("<div class='proxy'><p class='proxyid'>id : node-").append(i + 1).append("</p>");
			html.append("<div type='config' class='content_detail'>");
			html.append("<p>maxSession: 1</p>");
			html.append("<p>capabilities: Capabilities [{").append(escape(caps.toString())).append("}]</p>");
			html.append("</div></div>");
		}
		return html.append("</div></body></html>").toString();
	}

	static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
