/*
 * Gives every web test class its own page server and driver service for the whole class. BeforeAll
 * starts an HTTP server on a free local port that serves fixed HTML by path and stores its address
 * in base. It then launches the driver service and blocks until the service reports that it is
 * listening. AfterAll destroys that process and stops the server. Subclasses open base plus a path
 * and locate elements through id.
 */
package com.fpt.ivs.at.core.keywords.webkeyword;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.fpt.ivs.at.core.object.UIObject;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/**
 * Starts stubs/DriverService.java (headless chromium) and serves the test pages on 127.0.0.1;
 * stopping the service ends the browser.
 */
public abstract class WebKeywordTestBase {
	/**
	 * Drag handler for page A: mousedown on src stores the start point, and each mousemove sets
	 * src's left and top to the offset from it. A mouseup inside dst's rectangle writes 'dropped'
	 * to out, and every mouseup clears the start point.
	 */
	static final String DRAG = "<script>var d=null;src.onmousedown=e=>{d=[e.clientX,e.clientY]};"
			+ "onmousemove=e=>{if(d){src.style.left=(e.clientX-d[0])+'px';src.style.top=(e.clientY-d[1])+'px'}};"
			+ "onmouseup=e=>{var r=dst.getBoundingClientRect();if(d&&e.clientX>r.left&&e.clientX<r.right"
			+ "&&e.clientY>r.top&&e.clientY<r.bottom)out.textContent='dropped';d=null}</script>";
	/**
	 * HTML keyed by request path. Page A holds every element the tests use, including an iframe
	 * that loads /frame and a 3000px spacer above bottom.
	 */
	static final Map<String, String> PAGES = Map.of(
			"/a", "<title>Page A</title><p id=out></p><p id=greet> Hello World </p>"
					+ "<form id=f action=/b><input id=q name=q value=init>"
					+ "<select id=single name=s><option value=v1>One<option value=v2>Two<option value=v3>Three</select>"
					+ "<select id=multi name=m multiple><option value=m1>M1<option value=m2>M2<option value=m3>M3</select></form>"
					+ "<input id=k onkeydown=\"if(event.key=='Enter')out.textContent='enter'\">"
					+ "<button id=btn onclick=\"out.textContent='clicked'\">Go</button>"
					+ "<button id=hid style=display:none onclick=\"out.textContent='js'\">Hidden</button>"
					+ "<div id=dbl ondblclick=\"out.textContent='double'\" oncontextmenu=\"out.textContent='right';return false\">D</div>"
					+ "<div id=hov onmouseover=\"out.textContent='hover'\">H</div>"
					+ "<ul><li class=it>one<li class=it>two<li class=it>three</ul>"
					+ "<div id=src style='position:relative;width:50px;height:50px;background:red'></div>"
					+ "<div id=dst style='width:80px;height:80px;background:blue'></div>"
					+ "<iframe id=fr name=frn src=/frame></iframe><div style=height:3000px></div><p id=bottom>end</p>" + DRAG,
			"/b", "<title>Page B</title><p id=txt>B text</p>",
			"/frame", "<title>Frame</title><p id=inner>inside frame</p>");

	static Process service;
	static HttpServer pages;
	protected static String base;

	@BeforeAll
	static void startServiceAndPages() throws Exception {
		// Port 0 lets the system pick a free port, and base is then built from the port actually
		// bound.
		pages = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		pages.createContext("/", ex -> {
			// Unknown paths map to an empty body, which is answered with 404 and a length of -1,
			// meaning no body.
			byte[] body = PAGES.getOrDefault(ex.getRequestURI().getPath(), "").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "text/html; charset=utf-8");
			ex.sendResponseHeaders(body.length == 0 ? 404 : 200, body.length == 0 ? -1 : body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		pages.start();
		base = "http://127.0.0.1:" + pages.getAddress().getPort() + "/";
		// Runs from the module directory, so the source file's path climbs one level.
		service = startDriverService(new File("."), "../stubs/DriverService.java");
	}

	/** Runs java with args in dir (stubs/DriverService.java and its settings) until the service listens. */
	public static Process startDriverService(File dir, String... args) throws Exception {
		// Uses the running JVM's own java launcher, which runs a .java file given as its first
		// argument straight from source.
		String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
		Process service = new ProcessBuilder(Stream.concat(Stream.of(java), Stream.of(args)).toList())
				.directory(dir).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
		String line;
		// Error output is merged into standard output, and lines printed before the listening line
		// are echoed. If the process ends first, line is null and the assertion fails.
		while ((line = out.readLine()) != null && !line.startsWith("DriverService listening"))
			System.out.println(line);
		assertNotNull(line, "the driver service did not start");
		// A background thread keeps draining the remaining output so the service never blocks on a
		// full pipe.
		new Thread(() -> out.lines().forEach(System.out::println)).start();
		return service;
	}

	@AfterAll
	static void stopServiceAndPages() throws Exception {
		// The service process is destroyed and awaited before the page server stops with no delay.
		service.destroy();
		service.waitFor();
		pages.stop(0);
	}

	protected static UIObject id(String id) {
		return new UIObject("Id", id);
	}
}
