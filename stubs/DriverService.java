/*
 * Stand-in for the studio's local driver service, which 002_core's driver/WebdriverSocketClient and
 * driver/AkaDriverFactory talk to on port 30456 (Constants.DRIVER_SERVICE_PORT).
 *
 * Protocol: every frame in both directions is DataOutputStream.writeUTF text. A request is
 * command + "_eg9tGS5pfn_" + threadId + "_eg9tGS5pfn_" + body, and each gets one reply:
 *   webdriver      -> URL of the driver host (or no_driver)
 *   session        -> the new_session body stored for this threadId, or no_session
 *   capability     -> the capabilities JSON (Gson field shape: {"caps":{...}})
 *   new_session    -> stores the body as it came, replies "stored"
 *   delete_session -> DELETE {driver}/session/{id}, forgets the session, replies delete_success
 *
 * Start: java stubs/DriverService.java [settings.properties]
 * Settings keys (all optional): port (default 30456, on 127.0.0.1); driver.command (started with
 * {port} replaced by a free port; default "/usr/bin/chromedriver --port={port}"); driver.url (an
 * already running driver host, used instead of driver.command); capabilities (JSON replied to
 * "capability"; default headless Debian chromium).
 */

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class DriverService {

	static final String SEP = "_eg9tGS5pfn_";
	static final String CHROME_ARGS = "\"--headless=new\",\"--no-sandbox\",\"--disable-gpu\",\"--disable-dev-shm-usage\","
			+ "\"--disable-background-networking\",\"--disable-component-update\",\"--disable-sync\",\"--no-first-run\"";
	static final String DEFAULT_CAPS = "{\"caps\":{\"browserName\":\"chrome\",\"goog:chromeOptions\":{\"args\":["
			+ CHROME_ARGS + "],\"binary\":\"/usr/bin/chromium\"}}}";

	static String driverUrl;
	static String capabilities;
	static Process driverProcess;
	/** threadId -> new_session body as it came */
	static final Map<String, String> sessions = new ConcurrentHashMap<>();

	public static void main(String[] args) throws Exception {
		Properties settings = new Properties();
		if (args.length > 0)
			try (Reader in = new FileReader(args[0])) {
				settings.load(in);
			}
		int port = Integer.parseInt(settings.getProperty("port", "30456").trim());
		capabilities = settings.getProperty("capabilities", DEFAULT_CAPS).trim();
		driverUrl = settings.getProperty("driver.url");
		if (driverUrl == null)
			driverUrl = startDriver(settings.getProperty("driver.command", "/usr/bin/chromedriver --port={port}"));
		Runtime.getRuntime().addShutdownHook(new Thread(DriverService::shutdown));

		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("DriverService listening on 127.0.0.1:" + port + ", driver " + driverUrl);
		while (true) {
			Socket sock = server.accept();
			new Thread(() -> serve(sock)).start();
		}
	}

	/** Starts the driver command on a free port and waits until that port accepts connections. */
	static String startDriver(String command) throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = free.getLocalPort();
		}
		driverProcess = new ProcessBuilder(command.replace("{port}", String.valueOf(port)).trim().split("\\s+"))
				.inheritIO().start();
		for (int i = 0; i < 300; i++) {
			try (Socket probe = new Socket("127.0.0.1", port)) {
				return "http://127.0.0.1:" + port;
			} catch (Exception e) {
				if (!driverProcess.isAlive())
					throw new IllegalStateException("driver command ended: " + command);
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("driver did not listen on port " + port + ": " + command);
	}

	static void serve(Socket sock) {
		try (sock) {
			DataInputStream in = new DataInputStream(sock.getInputStream());
			DataOutputStream out = new DataOutputStream(sock.getOutputStream());
			while (true) {
				String[] req = in.readUTF().split(SEP, 3);
				out.writeUTF(answer(req[0], req.length > 1 ? req[1] : "", req.length > 2 ? req[2] : ""));
				out.flush();
			}
		} catch (EOFException e) {
			// the client closed its connection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static String answer(String command, String threadId, String body) throws Exception {
		switch (command) {
		case "webdriver":
			return driverUrl == null ? "no_driver" : driverUrl;
		case "session":
			return sessions.getOrDefault(threadId, "no_session");
		case "capability":
			return capabilities;
		case "new_session":
			sessions.put(threadId, body);
			return "stored";
		case "delete_session":
			sessions.values().removeIf(s -> s.contains("\"" + body + "\""));
			return deleteAtDriver(body) ? "delete_success" : "delete_failed";
		default:
			return "unknown_command";
		}
	}

	static boolean deleteAtDriver(String sessionId) {
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(driverUrl + "/session/" + sessionId).openConnection();
			con.setRequestMethod("DELETE");
			int code = con.getResponseCode();
			con.disconnect();
			return code / 100 == 2;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Ends the sessions still stored, then the driver process and what it started. */
	static void shutdown() {
		for (String s : sessions.values()) {
			int at = s.indexOf("\"sessionId\":\"");
			if (at >= 0)
				deleteAtDriver(s.substring(at + 13, s.indexOf('"', at + 13)));
		}
		if (driverProcess != null) {
			driverProcess.descendants().forEach(ProcessHandle::destroy);
			driverProcess.destroy();
		}
	}
}
