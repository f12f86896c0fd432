/*
 * Stand-in for an adb server with one device (the Android Debug Bridge host server and one
 * Android device behind it), for the Android inspector of 001_akaAT, which reaches it through
 * ddmlib.
 *
 * Start: java stubs/AdbServer.java <screenshot image> <UI dump XML>
 * It listens on 127.0.0.1 at the port in the ANDROID_ADB_SERVER_PORT environment variable, else
 * 5037, which is where ddmlib looks for the adb server. It answers host:version, host:devices,
 * host:track-devices, host:transport, and on the device shell:, sync: (STAT, RECV) and
 * framebuffer:. The device shows the image as its screen. "uiautomator dump <path>" puts the
 * dump file at <path> on the device, "rm <path>" removes it, "getprop" lists its properties,
 * and a sync receive of a path returns what is there or fails. Both files are read again on each
 * request, so replacing the image turns the screen (a rotation), and with the dump file gone
 * "uiautomator dump" fails as on a screen it cannot dump.
 */

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class AdbServer {
	static final String SERIAL = "stub-device-1";
	static final Map<String, String> PROPS = new TreeMap<>(Map.of("ro.build.version.sdk", "25",
			"ro.build.version.release", "7.1.1", "ro.product.model", "AdbServer stand-in",
			"ro.product.manufacturer", "stubs"));
	/** The device's files, by absolute path. */
	static final Map<String, byte[]> files = new ConcurrentHashMap<>();
	static File screenFile;
	static Path dumpFile;

	public static void main(String[] args) throws IOException {
		if (args.length != 2) {
			System.err.println("usage: java stubs/AdbServer.java <screenshot image> <UI dump XML>");
			System.exit(2);
		}
		screenFile = new File(args[0]);
		dumpFile = Path.of(args[1]);
		// both are read here once so that a wrong path stops the stand-in at once
		ImageIO.read(screenFile);
		Files.readAllBytes(dumpFile);
		String env = System.getenv("ANDROID_ADB_SERVER_PORT");
		int port = env == null ? 5037 : Integer.parseInt(env);
		ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("adb server stand-in with device " + SERIAL + " on 127.0.0.1:" + port);
		while (true) {
			Socket socket = server.accept();
			new Thread(() -> serve(socket)).start();
		}
	}

	/** One connection: host requests, then after host:transport one device service. */
	static void serve(Socket socket) {
		try (socket) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			OutputStream out = socket.getOutputStream();
			while (true) {
				byte[] len = new byte[4];
				in.readFully(len);
				byte[] body = new byte[Integer.parseInt(new String(len, StandardCharsets.US_ASCII), 16)];
				in.readFully(body);
				String req = new String(body, StandardCharsets.UTF_8);
				if (req.equals("host:version")) {
					okay(out, String.format("%04x", 41));
				} else if (req.equals("host:devices") || req.equals("host:devices-l")) {
					okay(out, SERIAL + "\tdevice\n");
				} else if (req.equals("host:track-devices")) {
					okay(out, SERIAL + "\tdevice\n");
					while (in.read() >= 0) {
						// the one device never changes; hold the connection until the client leaves
					}
				} else if (req.equals("host:transport:" + SERIAL) || req.equals("host:transport-any")) {
					out.write("OKAY".getBytes(StandardCharsets.US_ASCII));
					continue;
				} else if (req.startsWith("host:transport:")) {
					fail(out, "device '" + req.substring(15) + "' not found");
				} else if (req.startsWith("shell:")) {
					out.write("OKAY".getBytes(StandardCharsets.US_ASCII));
					out.write(shell(req.substring(6).trim()).getBytes(StandardCharsets.UTF_8));
				} else if (req.equals("sync:")) {
					out.write("OKAY".getBytes(StandardCharsets.US_ASCII));
					sync(in, out);
				} else if (req.equals("framebuffer:")) {
					out.write("OKAY".getBytes(StandardCharsets.US_ASCII));
					framebuffer(in, out);
				} else {
					fail(out, "unknown service " + req);
				}
				out.flush();
				return;
			}
		} catch (EOFException e) {
			// the client closed the connection
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	static void okay(OutputStream out, String payload) throws IOException {
		byte[] data = payload.getBytes(StandardCharsets.UTF_8);
		out.write(("OKAY" + String.format("%04x", data.length)).getBytes(StandardCharsets.US_ASCII));
		out.write(data);
		out.flush();
	}

	static void fail(OutputStream out, String message) throws IOException {
		byte[] data = message.getBytes(StandardCharsets.UTF_8);
		out.write(("FAIL" + String.format("%04x", data.length)).getBytes(StandardCharsets.US_ASCII));
		out.write(data);
	}

	/** Runs a device shell command and returns its output. */
	static String shell(String command) throws IOException {
		String[] argv = command.split("\\s+");
		StringBuilder output = new StringBuilder();
		if (argv[0].equals("getprop") || argv[0].equals("/system/bin/getprop")) {
			if (argv.length > 1) {
				output.append(PROPS.getOrDefault(argv[1], "")).append('\n');
			} else {
				PROPS.forEach((k, v) -> output.append('[').append(k).append("]: [").append(v).append("]\n"));
			}
		} else if (argv[0].equals("rm") || argv[0].equals("/system/bin/rm")) {
			for (int i = 1; i < argv.length; i++) {
				if (!argv[i].startsWith("-") && files.remove(argv[i]) == null) {
					output.append("rm: ").append(argv[i]).append(": No such file or directory\n");
				}
			}
		} else if (argv[0].endsWith("uiautomator") && argv.length > 1 && argv[1].equals("dump")) {
			String path = argv.length > 2 ? argv[argv.length - 1] : "/sdcard/window_dump.xml";
			if (Files.exists(dumpFile)) {
				files.put(path, Files.readAllBytes(dumpFile));
				output.append("UI hierarchy dumped to: ").append(path).append('\n');
			} else {
				output.append("ERROR: could not get idle state.\n");
			}
		} else {
			output.append("/system/bin/sh: ").append(argv[0]).append(": not found\n");
		}
		return output.toString();
	}

	/** The sync protocol: STAT and RECV of device files, until QUIT or end of input. */
	static void sync(DataInputStream in, OutputStream out) throws IOException {
		while (true) {
			byte[] head = new byte[8];
			in.readFully(head);
			String id = new String(head, 0, 4, StandardCharsets.US_ASCII);
			byte[] arg = new byte[ByteBuffer.wrap(head, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt()];
			in.readFully(arg);
			String path = new String(arg, StandardCharsets.UTF_8);
			byte[] content = files.get(path);
			if (id.equals("STAT")) {
				out.write("STAT".getBytes(StandardCharsets.US_ASCII));
				out.write(le(content == null ? 0 : 0100644, content == null ? 0 : content.length,
						(int) (System.currentTimeMillis() / 1000)));
			} else if (id.equals("RECV") && content != null) {
				for (int off = 0; off < content.length; off += 65536) {
					int n = Math.min(65536, content.length - off);
					out.write("DATA".getBytes(StandardCharsets.US_ASCII));
					out.write(le(n));
					out.write(content, off, n);
				}
				out.write("DONE".getBytes(StandardCharsets.US_ASCII));
				out.write(le(0));
			} else if (id.equals("RECV")) {
				byte[] msg = "No such file or directory".getBytes(StandardCharsets.US_ASCII);
				out.write("FAIL".getBytes(StandardCharsets.US_ASCII));
				out.write(le(msg.length));
				out.write(msg);
			} else {
				return;
			}
			out.flush();
		}
	}

	/** Version 1 framebuffer: header, then after the client's one-byte nudge the RGBA pixels. */
	static void framebuffer(DataInputStream in, OutputStream out) throws IOException {
		BufferedImage screen = ImageIO.read(screenFile);
		int w = screen.getWidth(), h = screen.getHeight();
		out.write(le(1, 32, w * h * 4, w, h, 0, 8, 16, 8, 8, 8, 24, 8));
		out.flush();
		in.read();
		ByteArrayOutputStream pixels = new ByteArrayOutputStream(w * h * 4);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int argb = screen.getRGB(x, y);
				pixels.write(argb >> 16);
				pixels.write(argb >> 8);
				pixels.write(argb);
				pixels.write(argb >>> 24);
			}
		}
		pixels.writeTo(out);
	}

	static byte[] le(int... values) {
		ByteBuffer buffer = ByteBuffer.allocate(values.length * 4).order(ByteOrder.LITTLE_ENDIAN);
		for (int v : values) {
			buffer.putInt(v);
		}
		return buffer.array();
	}
}
