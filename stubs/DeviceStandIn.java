/*
 * Stand-in for "a device behind Appium" (an Android or iOS device; W3C dialect plus Appium's
 * /appium/device/* and app routes) and for "a desktop behind WinAppDriver" (JSON wire dialect), for
 * 002_core's mobile and Windows keywords, and for 001_akaAT's MobileBaseTest (java-client 6.1.0:
 * back, and TouchAction swipes through touch/perform). Neither host can be had on Linux.
 *
 * It holds one UI tree read from an XML file, which is also its page source; the root tag picks the
 * platform: <hierarchy> Android, <AppiumAUT> iOS, anything else a Windows desktop whose top-level
 * children are windows (attributes NativeWindowHandle, and app: the "app" capability that opens them).
 * Elements are found in the tree by id, accessibility id, name, class name, tag name or xpath, and
 * the state calls change (typed text, checked/selected, focus, keyboard, lock, orientation, location,
 * network, apps, open windows, element positions after drags and scrolls) is kept in the tree or
 * here, so a later read shows an earlier change.
 *
 * Start: java stubs/DeviceStandIn.java <ui-tree.xml> [port] [installed app id ...]
 * (port 0 or none: a free port; the first line printed names the URL.)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Answers Appium and WinAppDriver HTTP routes from one XML tree held in memory, and handles each
 * request under one class-wide lock, so routes read and change the tree in turn. Unlike those
 * servers it drives no app or screen: clicks, typing, drags, scrolls and window closes only edit
 * the tree's attributes and nodes, and every reply is built from the tree.
 */
public class DeviceStandIn {

	static final String W3C_ELEMENT = "element-6066-11e4-a52e-4f735466cecf";
	static final Pattern SESSION_ROUTE = Pattern.compile("/session/([^/]+)/?(.*)");
	static final Pattern ELEMENT_ROUTE = Pattern.compile("element/([^/]+)/(.+)");

	static String platform;
	static Document doc;
	static final Map<String, Session> sessions = new HashMap<>();
	static final Map<String, Element> elements = new HashMap<>();
	static final Map<Element, String> elementIds = new IdentityHashMap<>();

	// device state (Android and iOS)
	static String orientation = "PORTRAIT";
	static Map<String, Object> location = new LinkedHashMap<>(Map.of("latitude", 0.0, "longitude", 0.0, "altitude", 0.0));
	static boolean locked, keyboardShown, wifi = true, data = true, locationServices = true;
	static int shakes;
	/** app id -> state code: 0 not installed, 1 not running, 3 in background, 4 in foreground */
	static final Map<String, Integer> apps = new LinkedHashMap<>();

	static class Session {
		String id = UUID.randomUUID().toString();
		Map<String, Object> caps;
		String app;
		Element window;
		boolean windowSet;
		int mouseX, mouseY, downX, downY;
	}

	/** A WebDriver error: its W3C name, JSON wire status and HTTP code. */
	static class Fail extends RuntimeException {
		final String error;
		final int status, http;

		Fail(String error, int status, int http, String message) {
			super(message);
			this.error = error;
			this.status = status;
			this.http = http;
		}
	}

	static Fail noSuchElement(String m) { return new Fail("no such element", 7, 404, m); }
	static Fail noSuchWindow(String m) { return new Fail("no such window", 23, 404, m); }
	static Fail unknownCommand(String m) { return new Fail("unknown command", 9, 404, m); }
	static Fail invalidState(String m) { return new Fail("invalid element state", 12, 400, m); }
	static Fail notCreated(String m) { return new Fail("session not created", 33, 500, m); }
	static Fail unknownError(String m) { return new Fail("unknown error", 13, 500, m); }

	/** A full reply body, for the new-session answers whose shape tells the dialect. */
	record Raw(Map<String, Object> body) {
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("java.awt.headless", "true");
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(args[0]));
		String root = doc.getDocumentElement().getTagName();
		platform = root.equals("hierarchy") ? "Android" : root.equals("AppiumAUT") ? "iOS" : "Windows";
		if (platform.equals("Android"))
			for (Element e : all(doc.getDocumentElement()))
				if (!e.getAttribute("package").isEmpty())
					apps.putIfAbsent(e.getAttribute("package"), 1);
		for (int i = 2; i < args.length; i++)
			apps.putIfAbsent(args[i], 1);
		apps.keySet().stream().findFirst().ifPresent(a -> apps.put(a, 4));

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", args.length > 1 ? Integer.parseInt(args[1]) : 0), 0);
		server.createContext("/", DeviceStandIn::handle);
		server.start();
		System.out.println("DeviceStandIn (" + platform + ") on http://127.0.0.1:" + server.getAddress().getPort());
	}

	static void handle(HttpExchange ex) {
		Map<String, Object> reply = new LinkedHashMap<>();
		int http = 200;
		String sid = null;
		try (ex) {
			try {
				String path = ex.getRequestURI().getPath().replaceFirst("^/wd/hub", "");
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, Object> in = body.isBlank() ? Map.of() : map(new Json(body).value());
				Matcher s = SESSION_ROUTE.matcher(path);
				sid = s.matches() ? s.group(1) : null;
				Object value;
				synchronized (DeviceStandIn.class) {
					value = route(ex.getRequestMethod(), path, in);
				}
				if (value instanceof Raw raw)
					reply = raw.body();
				else {
					reply.put("sessionId", sid);
					reply.put("status", 0);
					reply.put("value", value);
				}
			} catch (Fail f) {
				http = f.http;
				reply.put("sessionId", sid);
				reply.put("status", f.status);
				reply.put("value", Map.of("error", f.error, "message", String.valueOf(f.getMessage())));
			} catch (Exception e) {
				http = 500;
				reply.put("sessionId", sid);
				reply.put("status", 13);
				reply.put("value", Map.of("error", "unknown error", "message", String.valueOf(e)));
			}
			byte[] out = json(reply).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(http, out.length);
			ex.getResponseBody().write(out);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static Object route(String method, String path, Map<String, Object> in) throws Exception {
		if (path.equals("/status"))
			return Map.of("ready", true, "message", platform + " stand-in");
		if (method.equals("POST") && path.equals("/session"))
			return newSession(in);
		if (method.equals("GET") && path.equals("/sessions"))
			return sessions.values().stream().map(x -> Map.of("id", x.id, "capabilities", x.caps)).toList();
		Matcher s = SESSION_ROUTE.matcher(path);
		if (!s.matches())
			throw unknownCommand(method + " " + path);
		Session se = sessions.get(s.group(1));
		if (se == null)
			throw new Fail("invalid session id", 6, 404, "No session " + s.group(1));
		String r = s.group(2).replaceAll("/$", "");
		Matcher e = ELEMENT_ROUTE.matcher(r);
		if (e.matches())
			return elementRoute(se, method + " " + e.group(2), node(e.group(1)), in);
		boolean windows = platform.equals("Windows");
		switch (method + " " + r) {
		case "DELETE ":
			sessions.remove(se.id);
			return null;
		case "GET ":
			return se.caps;
		case "POST element":
			return ref(first(find(scope(se), in)));
		case "POST elements":
			return find(scope(se), in).stream().map(DeviceStandIn::ref).toList();
		case "GET source":
			return source(windows ? scope(se) : doc.getDocumentElement());
		case "GET screenshot":
			return screenshot(windows ? scope(se) : doc.getDocumentElement(), windows ? rect(scope(se)) : screen());
		// Timeouts are accepted and dropped, so a find that misses fails at once instead of
		// polling as Appium and WinAppDriver do under an implicit wait.
		case "POST timeouts":
		case "POST timeouts/implicit_wait":
		case "DELETE actions":
			return null;
		}
		return windows ? windowsRoute(se, method + " " + r, in) : mobileRoute(se, method + " " + r, in);
	}

	static Object newSession(Map<String, Object> in) {
		Map<String, Object> caps = new LinkedHashMap<>(map(in.getOrDefault("desiredCapabilities", Map.of())));
		Map<String, Object> w3c = map(in.getOrDefault("capabilities", Map.of()));
		caps.putAll(map(w3c.getOrDefault("alwaysMatch", Map.of())));
		List<Object> firstMatch = list(w3c.getOrDefault("firstMatch", List.of()));
		if (!firstMatch.isEmpty())
			caps.putAll(map(firstMatch.get(0)));
		String platformName = String.valueOf(cap(caps, "platformName"));
		if (!platformName.equalsIgnoreCase(platform))
			throw notCreated("This stand-in holds a " + platform + " tree, not " + platformName);
		Session se = new Session();
		se.caps = caps;
		if (platform.equals("Windows")) {
			Object app = cap(caps, "app"), top = cap(caps, "appTopLevelWindow");
			if (top != null) {
				long handle = Long.parseLong(String.valueOf(top).replaceFirst("^0[xX]", ""), 16);
				se.window = topWindows(null).stream().filter(w -> handle(w) == handle).findFirst()
						.orElseThrow(() -> notCreated("No top-level window " + top));
				se.app = se.window.getAttribute("app");
			} else if (!"Root".equals(app)) {
				se.app = String.valueOf(app);
				se.window = topWindows(se.app).stream().findFirst().orElseThrow(() -> notCreated("No window of app " + app));
			}
			se.windowSet = se.window != null;
			sessions.put(se.id, se);
			// JSON wire answer, as WinAppDriver gives
			return new Raw(new LinkedHashMap<>(Map.of("sessionId", se.id, "status", 0, "value", caps)));
		}
		sessions.put(se.id, se);
		return new Raw(Map.of("value", Map.of("sessionId", se.id, "capabilities", caps)));
	}

	static Object cap(Map<String, Object> caps, String name) {
		return caps.containsKey(name) ? caps.get(name) : caps.get("appium:" + name);
	}

	// ---- elements ----

	static Object elementRoute(Session se, String what, Element el, Map<String, Object> in) throws Exception {
		int[] r = rect(el);
		switch (what) {
		case "POST click":
			click(se, el);
			return null;
		case "POST clear":
			setText(editable(el), "");
			return null;
		case "POST value":
			String keys = in.containsKey("text") ? String.valueOf(in.get("text")) : String.join("", list(in.get("value")).stream().map(String::valueOf).toList());
			// Unlike a real driver, WebDriver key codes in U+E000 to U+F8FF (Enter, Backspace and
			// the like) are dropped rather than pressed. Typed text is always appended to the end.
			setText(editable(el), text(el) + keys.replaceAll("[\\uE000-\\uF8FF]", ""));
			focus(el);
			return null;
		case "GET text":
			return text(el);
		case "GET name":
			return el.getTagName();
		case "GET displayed":
			return displayed(el);
		case "GET enabled":
			return enabled(el);
		case "GET selected":
			return selected(el);
		case "GET location":
			return Map.of("x", r[0], "y", r[1]);
		case "GET size":
			return Map.of("width", r[2], "height", r[3]);
		case "GET rect":
			return Map.of("x", r[0], "y", r[1], "width", r[2], "height", r[3]);
		case "POST element":
			return ref(first(find(el, in)));
		case "POST elements":
			return find(el, in).stream().map(DeviceStandIn::ref).toList();
		}
		if (what.startsWith("GET attribute/")) {
			String name = what.substring("GET attribute/".length());
			return el.hasAttribute(name) ? el.getAttribute(name) : null;
		}
		throw unknownCommand(what);
	}

	static List<Element> find(Element scope, Map<String, Object> in) throws Exception {
		String using = String.valueOf(in.get("using")), value = String.valueOf(in.get("value"));
		List<Element> found = new ArrayList<>();
		if (using.equals("xpath")) {
			NodeList nodes;
			try {
				nodes = (NodeList) XPathFactory.newInstance().newXPath().evaluate(value, doc, XPathConstants.NODESET);
			} catch (Exception e) {
				throw new Fail("invalid selector", 32, 400, "Bad xpath " + value + ": " + e.getMessage());
			}
			for (int i = 0; i < nodes.getLength(); i++)
				if (nodes.item(i) instanceof Element e && within(e, scope))
					found.add(e);
			return found;
		}
		String[] attrs = switch (platform + "/" + using) {
		case "Android/id" -> new String[] { "resource-id" };
		case "Android/accessibility id" -> new String[] { "content-desc" };
		case "Android/name" -> new String[] { "content-desc", "text" };
		case "Android/class name" -> new String[] { "class" };
		case "iOS/id", "iOS/accessibility id", "iOS/name" -> new String[] { "name" };
		case "iOS/class name" -> new String[] { "type" };
		case "Windows/id" -> new String[] { "RuntimeId" };
		case "Windows/accessibility id" -> new String[] { "AutomationId" };
		case "Windows/name" -> new String[] { "Name" };
		case "Windows/class name" -> new String[] { "ClassName" };
		case "Android/tag name", "iOS/tag name", "Windows/tag name" -> new String[0];
		default -> throw new Fail("invalid selector", 32, 400, "Locator strategy '" + using + "' is not supported on " + platform);
		};
		for (Element e : all(scope)) {
			boolean match = attrs.length == 0 && e.getTagName().equals(value);
			for (String a : attrs)
				match |= e.getAttribute(a).equals(value) || a.equals("resource-id") && e.getAttribute(a).endsWith(":id/" + value);
			if (match)
				found.add(e);
		}
		return found;
	}

	static Element first(List<Element> found) {
		if (found.isEmpty())
			throw noSuchElement("An element could not be located using the given search parameters");
		return found.get(0);
	}

	static Map<String, Object> ref(Element e) {
		String id = elementIds.get(e);
		if (id == null) {
			id = String.valueOf(elementIds.size() + 1);
			elementIds.put(e, id);
			elements.put(id, e);
		}
		return Map.of("ELEMENT", id, W3C_ELEMENT, id);
	}

	static Element node(String id) {
		Element e = elements.get(id);
		if (e == null || !within(e, doc.getDocumentElement()))
			throw new Fail("stale element reference", 10, 404, "Element " + id + " is no longer in the tree");
		return e;
	}

	/** The element and all below it, in document order. */
	static List<Element> all(Element scope) {
		List<Element> list = new ArrayList<>(List.of(scope));
		NodeList below = scope.getElementsByTagName("*");
		for (int i = 0; i < below.getLength(); i++)
			list.add((Element) below.item(i));
		return list;
	}

	static boolean within(Node n, Element scope) {
		for (; n != null; n = n.getParentNode())
			if (n == scope)
				return true;
		return false;
	}

	// ---- platform attributes ----

	static boolean is(Element e, String attr, String yes) {
		return e.getAttribute(attr).equals(yes);
	}

	static String text(Element e) {
		switch (platform) {
		case "Android":
			return e.getAttribute("text");
		case "iOS":
			return e.getAttribute("value").isEmpty() ? e.getAttribute("label") : e.getAttribute("value");
		default:
			return e.hasAttribute("Value.Value") ? e.getAttribute("Value.Value") : e.getAttribute("Name");
		}
	}

	static boolean isEditable(Element e) {
		return switch (platform) {
		case "Android" -> e.getAttribute("class").contains("EditText");
		case "iOS" -> e.getAttribute("type").matches("XCUIElementType(TextField|SecureTextField|TextView|SearchField)");
		default -> e.hasAttribute("Value.Value") && !is(e, "Value.IsReadOnly", "True");
		} && enabled(e);
	}

	static Element editable(Element e) {
		if (!isEditable(e))
			throw invalidState("Element " + e.getTagName() + " does not take text");
		return e;
	}

	static Element focused() {
		return all(doc.getDocumentElement()).stream().filter(e -> is(e, "focused", "true") && isEditable(e)).findFirst().orElse(null);
	}

	static void setText(Element e, String text) {
		e.setAttribute(platform.equals("Android") ? "text" : platform.equals("iOS") ? "value" : "Value.Value", text);
	}

	static boolean enabled(Element e) {
		return platform.equals("Windows") ? !is(e, "IsEnabled", "False") : !is(e, "enabled", "false");
	}

	static boolean displayed(Element e) {
		switch (platform) {
		case "Android":
			return !is(e, "displayed", "false");
		case "iOS":
			return !is(e, "visible", "false");
		default:
			return !is(e, "IsOffscreen", "True");
		}
	}

	static boolean selected(Element e) {
		switch (platform) {
		case "Android":
			return is(e, "checked", "true") || is(e, "selected", "true");
		case "iOS":
			return is(e, "selected", "true") || e.getAttribute("type").equals("XCUIElementTypeSwitch") && is(e, "value", "1");
		default:
			return is(e, "SelectionItem.IsSelected", "True") || is(e, "Toggle.ToggleState", "1");
		}
	}

	/** A click: toggles a check box or switch, selects a list item, focuses what takes focus. */
	static void click(Session se, Element e) {
		if (!enabled(e))
			return;
		if (is(e, "checkable", "true"))
			e.setAttribute("checked", String.valueOf(!is(e, "checked", "true")));
		if (e.getAttribute("type").equals("XCUIElementTypeSwitch"))
			e.setAttribute("value", is(e, "value", "1") ? "0" : "1");
		if (e.hasAttribute("Toggle.ToggleState"))
			e.setAttribute("Toggle.ToggleState", is(e, "Toggle.ToggleState", "1") ? "0" : "1");
		if (e.hasAttribute("SelectionItem.IsSelected")) {
			for (Node n = e.getParentNode().getFirstChild(); n != null; n = n.getNextSibling())
				if (n instanceof Element sibling && sibling.hasAttribute("SelectionItem.IsSelected"))
					sibling.setAttribute("SelectionItem.IsSelected", "False");
			e.setAttribute("SelectionItem.IsSelected", "True");
		}
		focus(e);
	}

	/** Moves the focus to a focusable element; an editable one on a device brings up the keyboard. */
	static void focus(Element e) {
		String attr = platform.equals("Windows") ? "HasKeyboardFocus" : "focused";
		String yes = platform.equals("Windows") ? "True" : "true";
		boolean focusable = is(e, platform.equals("Windows") ? "IsKeyboardFocusable" : "focusable", yes);
		boolean typing = !platform.equals("Windows") && isEditable(e);
		if (!focusable && !typing)
			return;
		for (Element other : all(doc.getDocumentElement()))
			if (other.hasAttribute(attr))
				other.setAttribute(attr, platform.equals("Windows") ? "False" : "false");
		e.setAttribute(attr, yes);
		keyboardShown |= typing;
	}

	/** x, y, width, height: from Android bounds="[x1,y1][x2,y2]", else from x, y, width, height. */
	static int[] rect(Element e) {
		String b = e.getAttribute("bounds");
		if (!b.isEmpty()) {
			String[] v = b.replaceAll("[\\[\\]]", ",").replaceAll("^,+|,+$", "").split(",+");
			int x1 = Integer.parseInt(v[0]), y1 = Integer.parseInt(v[1]);
			return new int[] { x1, y1, Integer.parseInt(v[2]) - x1, Integer.parseInt(v[3]) - y1 };
		}
		return new int[] { num(e, "x"), num(e, "y"), num(e, "width"), num(e, "height") };
	}

	static int num(Element e, String attr) {
		return e.getAttribute(attr).isEmpty() ? 0 : (int) Double.parseDouble(e.getAttribute(attr));
	}

	static void setRect(Element e, int x, int y, int w, int h) {
		if (e.hasAttribute("bounds"))
			e.setAttribute("bounds", "[" + x + "," + y + "][" + (x + w) + "," + (y + h) + "]");
		else
			for (String[] kv : new String[][] { { "x", "" + x }, { "y", "" + y }, { "width", "" + w }, { "height", "" + h } })
				e.setAttribute(kv[0], kv[1]);
	}

	/** Moves an element with everything inside it. */
	static void move(Element e, int dx, int dy) {
		for (Element n : all(e)) {
			int[] r = rect(n);
			if (r[2] > 0 || r[3] > 0)
				setRect(n, r[0] + dx, r[1] + dy, r[2], r[3]);
		}
	}

	// ---- gestures ----

	/** The deepest displayed element at a point, inside all its parents (they clip it): the one on top. */
	static Element hit(Element scope, int x, int y) {
		Element found = null;
		next: for (Element e : all(scope)) {
			for (Node n = e; n instanceof Element a; n = n.getParentNode()) {
				int[] r = rect(a);
				if ((r[2] > 0 || a == e) && !(x >= r[0] && y >= r[1] && x < r[0] + r[2] && y < r[1] + r[3]))
					continue next;
			}
			if (displayed(e))
				found = e;
		}
		return found;
	}

	/** A press at (x1, y1) released at (x2, y2) after being held for heldMs. */
	static void gesture(Session se, int x1, int y1, int x2, int y2, long heldMs) {
		Element scope = scope(se), target = hit(scope, x1, y1);
		if (target == null)
			return;
		if (Math.abs(x2 - x1) + Math.abs(y2 - y1) <= 10) {
			if (heldMs < 500)
				click(se, target);
			else if (platform.equals("iOS") || is(target, "long-clickable", "true"))
				target.setAttribute("selected", String.valueOf(!is(target, "selected", "true")));
			return;
		}
		for (Node n = target; n instanceof Element sc && within(sc, scope); n = n.getParentNode())
			if (is(sc, "scrollable", "true") || sc.getAttribute("type").matches("XCUIElementType(ScrollView|Table|CollectionView)")) {
				scroll(sc, y2 - y1);
				return;
			}
		if (platform.equals("Android") ? is(target, "long-clickable", "true") : target != scope)
			move(target, x2 - x1, y2 - y1);
	}

	/** Moves the content of a scrolling container by dy, no further than its ends. */
	static void scroll(Element container, int dy) {
		int[] c = rect(container);
		int top = Integer.MAX_VALUE, bottom = Integer.MIN_VALUE;
		List<Element> children = new ArrayList<>();
		for (Node n = container.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element child) {
				children.add(child);
				top = Math.min(top, rect(child)[1]);
				bottom = Math.max(bottom, rect(child)[1] + rect(child)[3]);
			}
		if (children.isEmpty())
			return;
		int d = Math.max(Math.min(dy, Math.max(0, c[1] - top)), Math.min(0, c[1] + c[3] - bottom));
		for (Element child : children)
			move(child, 0, d);
	}

	/** W3C pointer actions; key actions type into the focused element. */
	static void actions(Session se, Map<String, Object> in) {
		for (Object s : list(in.get("actions"))) {
			Map<String, Object> seq = map(s);
			int x = 0, y = 0, downX = 0, downY = 0;
			long held = 0;
			boolean down = false;
			for (Object a : list(seq.get("actions"))) {
				Map<String, Object> act = map(a);
				long duration = act.get("duration") == null ? 0 : ((Number) act.get("duration")).longValue();
				switch (String.valueOf(act.get("type"))) {
				case "pointerMove" -> {
					Object origin = act.get("origin");
					int ox = 0, oy = 0;
					if ("pointer".equals(origin)) {
						ox = x;
						oy = y;
					} else if (origin instanceof Map<?, ?> ref) {
						int[] r = rect(node(String.valueOf(ref.get(W3C_ELEMENT))));
						ox = r[0] + r[2] / 2;
						oy = r[1] + r[3] / 2;
					}
					x = ox + ((Number) act.getOrDefault("x", 0)).intValue();
					y = oy + ((Number) act.getOrDefault("y", 0)).intValue();
					held += down ? duration : 0;
				}
				case "pointerDown" -> {
					down = true;
					downX = x;
					downY = y;
					held = 0;
				}
				case "pause" -> held += down ? duration : 0;
				case "pointerUp" -> {
					down = false;
					gesture(se, downX, downY, x, y, held);
				}
				case "keyDown" -> {
					Element focused = focused();
					if (focused != null)
						setText(focused, text(focused) + act.get("value"));
				}
				default -> {
				}
				}
			}
		}
	}

	/** Appium's TouchAction chain (press, wait, moveTo, release at screen points) as one pointer sequence. */
	static void touch(Session se, Map<String, Object> in) {
		List<Object> seq = new ArrayList<>();
		for (Object a : list(in.get("actions"))) {
			Map<String, Object> o = map(map(a).get("options"));
			Map<String, Object> move = Map.of("type", "pointerMove", "x", o.getOrDefault("x", 0), "y", o.getOrDefault("y", 0));
			switch (String.valueOf(map(a).get("action"))) {
			case "press" -> seq.addAll(List.of(move, Map.of("type", "pointerDown")));
			case "moveTo" -> seq.add(move);
			case "wait" -> seq.add(Map.of("type", "pause", "duration", o.getOrDefault("ms", 0)));
			case "release" -> seq.add(Map.of("type", "pointerUp"));
			default -> throw unknownCommand("Touch action " + map(a).get("action"));
			}
		}
		actions(se, Map.of("actions", List.of(Map.of("actions", seq))));
	}

	// ---- mobile ----

	static int[] screen() {
		Element e = doc.getDocumentElement();
		while (rect(e)[2] == 0 && e.getElementsByTagName("*").getLength() > 0)
			e = (Element) e.getElementsByTagName("*").item(0);
		int[] r = rect(e);
		return orientation.equals("LANDSCAPE") ? new int[] { 0, 0, r[3], r[2] } : new int[] { 0, 0, r[2], r[3] };
	}

	static Object mobileRoute(Session se, String route, Map<String, Object> in) {
		boolean android = platform.equals("Android");
		switch (route) {
		case "GET window/rect":
			int[] s = screen();
			return Map.of("x", 0, "y", 0, "width", s[2], "height", s[3]);
		case "POST actions":
			actions(se, in);
			return null;
		case "POST touch/perform":
			touch(se, in);
			return null;
		case "POST back":
			// Back only hides the keyboard here; on a device it would also leave the current
			// screen.
			pressKey(4, 0);
			return null;
		case "GET orientation":
			return orientation;
		case "POST orientation":
			orientation = String.valueOf(in.get("orientation")).toUpperCase();
			return null;
		case "GET location":
			if (!locationServices)
				throw unknownError("Location services are turned off");
			return location;
		case "POST location":
			location = new LinkedHashMap<>(map(in.get("location")));
			return null;
		case "GET network_connection":
			return (wifi ? 2 : 0) + (data ? 4 : 0);
		// Only the mobile: getDeviceTime script runs; every other script, including Appium's other
		// mobile: commands, gives unknown command.
		case "POST execute/sync":
			if (!"mobile: getDeviceTime".equals(in.get("script")))
				throw unknownCommand("Script " + in.get("script"));
			List<Object> args = list(in.getOrDefault("args", List.of()));
			return deviceTime(args.isEmpty() ? null : (String) map(args.get(0)).get("format"));
		case "GET appium/device/system_time":
		case "POST appium/device/system_time":
			return deviceTime((String) in.get("format"));
		case "POST appium/device/lock":
			// Appium locks on a positive seconds value and unlocks after that time. Here such a
			// value leaves the device unlocked at once, and only a missing or non-positive value
			// locks it.
			Object seconds = in.get("seconds");
			locked = seconds == null || ((Number) seconds).doubleValue() <= 0;
			return null;
		case "POST appium/device/unlock":
			locked = false;
			return null;
		case "POST appium/device/is_locked":
			return locked;
		case "GET appium/device/is_keyboard_shown":
			return keyboardShown;
		case "POST appium/device/hide_keyboard":
			if (!keyboardShown)
				throw unknownError("Soft keyboard not present, cannot hide keyboard");
			keyboardShown = false;
			return null;
		case "POST appium/device/activate_app":
			String app = appId(in);
			apps.replaceAll((k, v) -> v == 4 ? 3 : v);
			apps.put(app, 4);
			return null;
		case "POST appium/device/terminate_app":
			app = appId(in);
			boolean running = apps.get(app) >= 3;
			apps.put(app, 1);
			return running;
		case "POST appium/device/app_state":
			return apps.getOrDefault(String.valueOf(in.getOrDefault("appId", in.get("bundleId"))), 0);
		}
		if (android)
			switch (route) {
			case "POST appium/device/press_keycode":
			case "POST appium/device/long_press_keycode":
				pressKey(((Number) in.get("keycode")).intValue(), in.get("metastate") == null ? 0 : ((Number) in.get("metastate")).intValue());
				return null;
			case "POST appium/device/toggle_location_services":
				locationServices = !locationServices;
				return null;
			case "POST appium/device/toggle_wifi":
				wifi = !wifi;
				return null;
			case "POST appium/device/toggle_data":
				data = !data;
				return null;
			}
		else if (route.equals("POST appium/device/shake")) {
			shakes++;
			return null;
		}
		throw unknownCommand(route + " is not supported on " + platform);
	}

	static String appId(Map<String, Object> in) {
		String app = String.valueOf(in.getOrDefault("appId", in.get("bundleId")));
		if (apps.getOrDefault(app, 0) == 0)
			throw unknownError("App " + app + " is not installed");
		return app;
	}

	/** Android key codes: HOME sends the app to the background, BACK hides the keyboard, the rest type. */
	static void pressKey(int code, int meta) {
		// Only HOME (3), BACK (4), digits (7-16), letters (29-54), space (62) and DEL (67) have an
		// effect; Android handles every key code. For example, 29 types 'a', or 'A' with meta bit
		// 1 set, and 67 deletes the last character of the focused field.
		String typed = null;
		if (code == 3)
			apps.replaceAll((k, v) -> v == 4 ? 3 : v);
		else if (code == 4)
			keyboardShown = false;
		else if (code >= 7 && code <= 16)
			typed = String.valueOf((char) ('0' + code - 7));
		else if (code >= 29 && code <= 54)
			typed = String.valueOf((char) (((meta & 1) != 0 ? 'A' : 'a') + code - 29));
		else if (code == 62)
			typed = " ";
		Element focused = focused();
		if (focused != null && (typed != null || code == 67)) {
			String t = text(focused);
			setText(focused, typed != null ? t + typed : t.isEmpty() ? t : t.substring(0, t.length() - 1));
		}
	}

	/** Device time now, in a moment.js ("YYYY-MM-DD HH:mm:ss") or strftime ("%Y-%m-%d") format. */
	static String deviceTime(String format) {
		String f = format == null || format.isEmpty() ? "YYYY-MM-DDTHH:mm:ssZ" : format;
		String[][] tokens = { { "YYYY", "yyyy" }, { "YY", "yy" }, { "MM", "MM" }, { "DD", "dd" }, { "HH", "HH" }, { "hh", "hh" },
				{ "mm", "mm" }, { "ss", "ss" }, { "SSS", "SSS" }, { "ZZ", "xx" }, { "Z", "xxx" }, { "A", "a" }, { "%Y", "yyyy" },
				{ "%m", "MM" }, { "%d", "dd" }, { "%H", "HH" }, { "%M", "mm" }, { "%S", "ss" }, { "%z", "xx" } };
		StringBuilder pattern = new StringBuilder();
		next: for (int i = 0; i < f.length();) {
			for (String[] t : tokens)
				if (f.startsWith(t[0], i)) {
					pattern.append(t[1]);
					i += t[0].length();
					continue next;
				}
			char c = f.charAt(i++);
			pattern.append(c == '\'' ? "''" : "'" + c + "'");
		}
		return ZonedDateTime.now().format(DateTimeFormatter.ofPattern(pattern.toString()));
	}

	// ---- Windows ----

	static long handle(Element window) {
		return window.getAttribute("NativeWindowHandle").isEmpty() ? -1 : Long.parseLong(window.getAttribute("NativeWindowHandle"));
	}

	static String handleText(Element window) {
		return String.format("0x%08X", handle(window));
	}

	/** Top-level windows on the desktop, those of one app when app is not null. */
	static List<Element> topWindows(String app) {
		List<Element> list = new ArrayList<>();
		for (Node n = doc.getDocumentElement().getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element w && handle(w) >= 0 && (app == null || w.getAttribute("app").equalsIgnoreCase(app)))
				list.add(w);
		return list;
	}

	/** Where a session looks: its current window, or the whole desktop for a Root session. */
	static Element scope(Session se) {
		if (!platform.equals("Windows") || !se.windowSet)
			return doc.getDocumentElement();
		if (se.window == null || !within(se.window, doc.getDocumentElement()))
			throw noSuchWindow("The current window has been closed");
		return se.window;
	}

	static Object windowsRoute(Session se, String route, Map<String, Object> in) {
		switch (route) {
		case "GET window_handle":
		case "GET window":
			return handleText(scope(se));
		case "GET window_handles":
		case "GET window/handles":
			return topWindows(se.app).stream().map(DeviceStandIn::handleText).toList();
		case "POST window":
			Object wanted = in.containsKey("handle") ? in.get("handle") : in.get("name");
			se.window = topWindows(se.app).stream().filter(w -> handleText(w).equals(wanted)).findFirst()
					.orElseThrow(() -> noSuchWindow("No window " + wanted));
			se.windowSet = true;
			return null;
		case "DELETE window":
			Element closing = scope(se);
			closing.getParentNode().removeChild(closing);
			return topWindows(se.app).stream().map(DeviceStandIn::handleText).toList();
		case "GET title":
			return scope(se).getAttribute("Name");
		case "POST window/current/maximize":
		case "POST window/maximize":
			Element w = scope(se);
			int[] desk = rect(doc.getDocumentElement()), r = rect(w);
			move(w, desk[0] - r[0], desk[1] - r[1]);
			setRect(w, desk[0], desk[1], desk[2], desk[3]);
			if (w.hasAttribute("Window.WindowVisualState"))
				w.setAttribute("Window.WindowVisualState", "Maximized");
			return null;
		case "POST moveto":
			Object id = in.get("element");
			if (id != null) {
				int[] e = rect(node(String.valueOf(id)));
				boolean offset = in.get("xoffset") != null;
				se.mouseX = e[0] + (offset ? ((Number) in.get("xoffset")).intValue() : e[2] / 2);
				se.mouseY = e[1] + (offset ? ((Number) in.get("yoffset")).intValue() : e[3] / 2);
			} else {
				se.mouseX += ((Number) in.getOrDefault("xoffset", 0)).intValue();
				se.mouseY += ((Number) in.getOrDefault("yoffset", 0)).intValue();
			}
			return null;
		case "POST click":
			// A right button (2) only moves the focus to the element under the mouse; no context
			// menu appears in the tree.
			Element target = hit(scope(se), se.mouseX, se.mouseY);
			if (target != null && ((Number) in.getOrDefault("button", 0)).intValue() == 2)
				focus(target);
			else if (target != null)
				click(se, target);
			return null;
		case "POST doubleclick":
			// A double click is two separate clicks here, so a toggle flips twice and ends where
			// it began.
			gesture(se, se.mouseX, se.mouseY, se.mouseX, se.mouseY, 0);
			gesture(se, se.mouseX, se.mouseY, se.mouseX, se.mouseY, 0);
			return null;
		case "POST buttondown":
			se.downX = se.mouseX;
			se.downY = se.mouseY;
			return null;
		case "POST buttonup":
			gesture(se, se.downX, se.downY, se.mouseX, se.mouseY, 0);
			return null;
		}
		throw unknownCommand(route);
	}

	// ---- page source and screenshot ----

	static String source(Element scope) throws Exception {
		StringWriter out = new StringWriter();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(scope), new StreamResult(out));
		return out.toString();
	}

	/** A PNG of the area, each displayed element drawn as its outline and text. */
	static String screenshot(Element scope, int[] area) throws Exception {
		// Real servers capture the screen. This instead draws each displayed element's outline on
		// white, blue when selected, with its text.
		BufferedImage img = new BufferedImage(Math.max(1, area[2]), Math.max(1, area[3]), BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		for (Element e : all(scope)) {
			int[] r = rect(e);
			if (!displayed(e) || r[2] == 0)
				continue;
			g.setColor(selected(e) ? Color.BLUE : Color.GRAY);
			g.drawRect(r[0] - area[0], r[1] - area[1], r[2] - 1, r[3] - 1);
			try {
				g.setColor(Color.BLACK);
				g.drawString(text(e), r[0] - area[0] + 4, r[1] - area[1] + 16);
			} catch (Throwable noFonts) {
				// a machine without fonts still gets the outlines
			}
		}
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return Base64.getEncoder().encodeToString(png.toByteArray());
	}

	// ---- JSON ----

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : Map.of();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : List.of();
	}

	static String json(Object v) {
		if (v == null)
			return "null";
		if (v instanceof Boolean || v instanceof Integer || v instanceof Long)
			return v.toString();
		if (v instanceof Number n)
			return n.doubleValue() == Math.rint(n.doubleValue()) && Math.abs(n.doubleValue()) < 1e15 ? String.valueOf(n.longValue()) : n.toString();
		if (v instanceof Map<?, ?> m) {
			List<String> parts = new ArrayList<>();
			m.forEach((k, val) -> parts.add(json(String.valueOf(k)) + ":" + json(val)));
			return "{" + String.join(",", parts) + "}";
		}
		if (v instanceof List<?> l)
			return "[" + String.join(",", l.stream().map(DeviceStandIn::json).toList()) + "]";
		StringBuilder b = new StringBuilder("\"");
		for (char c : v.toString().toCharArray())
			b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		return b.append('"').toString();
	}

	static final class Json {
		final String s;
		int i;

		Json(String s) {
			this.s = s;
		}

		Object value() {
			ws();
			char c = s.charAt(i);
			if (c == '{' || c == '[') {
				i++;
				Map<String, Object> m = new LinkedHashMap<>();
				List<Object> l = new ArrayList<>();
				ws();
				if (s.charAt(i) == (c == '{' ? '}' : ']')) {
					i++;
				} else
					do {
						ws();
						if (c == '{') {
							String k = string();
							ws();
							i++;
							m.put(k, value());
						} else
							l.add(value());
						ws();
					} while (s.charAt(i++) == ',');
				return c == '{' ? m : l;
			}
			if (c == '"')
				return string();
			for (String word : new String[] { "true", "false", "null" })
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0)
				i++;
			return Double.parseDouble(s.substring(start, i));
		}

		String string() {
			StringBuilder b = new StringBuilder();
			i++;
			for (char c; (c = s.charAt(i++)) != '"';) {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n' -> b.append('\n');
					case 't' -> b.append('\t');
					case 'r' -> b.append('\r');
					case 'b' -> b.append('\b');
					case 'f' -> b.append('\f');
					case 'u' -> {
						b.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
						i += 4;
					}
					default -> b.append(c);
					}
				} else
					b.append(c);
			}
			return b.toString();
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i)))
				i++;
		}
	}
}
