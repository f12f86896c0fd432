// Stand-in for a TestLink server's XML-RPC API (lib/api/xmlrpc/v1/xmlrpc.php), answering the
// calls that testlink-java-api makes when akaAT reports a test result: tl.checkDevKey (made when
// the API object is created), tl.getTestCase (find a test case by its full external id) and
// tl.reportTCResult (record an execution). It keeps the test cases it is started with, refuses
// any other dev key, and records every reported result.
//
// Start:  java stubs/TestLinkServer.java <port, 0 = any free> <devKey> <externalId>...
// It prints "listening <port>", then one "result ..." line per recorded result.
// GET on any path returns the recorded results, one "<externalId> <status> <planId> <build>
// <platform>" line each (status p = passed, f = failed).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Answers XML-RPC posts by parsing the first param's struct with parse and child, rejecting a
 * wrong devKey before dispatching on methodName, then encoding the reply with value; GET requests
 * instead dump the recorded result lines as plain text. The known external ids and the results
 * list are static state shared by all requests, with results guarded by its own lock, and main
 * fills devKey and the ids before the server starts.
 */
public class TestLinkServer {
    private static String devKey;
    private static final List<String> testCases = new ArrayList<>();
    private static final List<String> results = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        devKey = args[1];
        for (int i = 2; i < args.length; i++) {
            testCases.add(args[i]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", TestLinkServer::handle);
        server.start();
        System.out.println("listening " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange ex) throws IOException {
        String body;
        try {
            if ("GET".equals(ex.getRequestMethod())) {
                synchronized (results) {
                    body = String.join("\n", results);
                }
            } else {
                body = call(ex.getRequestBody().readAllBytes());
            }
        } catch (Exception e) {
            body = "<?xml version=\"1.0\"?><methodResponse><fault>" + value(fault(-32700, e.toString()))
                    + "</fault></methodResponse>";
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "GET".equals(ex.getRequestMethod()) ? "text/plain" : "text/xml");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String call(byte[] request) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        Element root = f.newDocumentBuilder().parse(new ByteArrayInputStream(request)).getDocumentElement();
        String method = root.getElementsByTagName("methodName").item(0).getTextContent().trim();
        Element param = (Element) root.getElementsByTagName("param").item(0);
        @SuppressWarnings("unchecked")
        Map<String, Object> args = param == null ? Map.of() : (Map<String, Object>) parse(child(param, "value"));
        Object result;
        if (!devKey.equals(args.get("devKey"))) {
            result = List.of(error(2000, "Can not authenticate client: invalid developer key"));
        } else if ("tl.checkDevKey".equals(method)) {
            result = Boolean.TRUE;
        } else if ("tl.getTestCase".equals(method)) {
            int index = testCases.indexOf(String.valueOf(args.get("testcaseexternalid")));
            result = List.of(index < 0 ? error(5040, "Test case " + args.get("testcaseexternalid") + " does not exist")
                    : testCase(index));
        } else if ("tl.reportTCResult".equals(method)) {
            result = List.of(report(args));
        } else {
            return "<?xml version=\"1.0\"?><methodResponse><fault>" + value(fault(-32601, "Unknown method " + method))
                    + "</fault></methodResponse>";
        }
        return "<?xml version=\"1.0\"?><methodResponse><params><param>" + value(result) + "</param></params></methodResponse>";
    }

    private static Map<String, Object> testCase(int index) {
        Map<String, Object> tc = new LinkedHashMap<>();
        // Ids are the external id's position in the start arguments plus one, so the second id
        // given gets 2; report maps testcaseid back by subtracting one, unlike TestLink, whose ids
        // come from its database.
        tc.put("id", index + 1);
        tc.put("testcase_id", index + 1);
        tc.put("full_tc_external_id", testCases.get(index));
        tc.put("name", testCases.get(index));
        return tc;
    }

    private static Map<String, Object> report(Map<String, Object> args) {
        Object id = args.get("testcaseid");
        int index = id instanceof Integer ? (Integer) id - 1 : -1;
        if (index < 0 || index >= testCases.size()) {
            return error(5000, "Test case id " + id + " does not exist");
        }
        // Any non-null plan, build and platform value is accepted and status is stored exactly as
        // sent, whereas TestLink checks that the plan and build exist, that the case is in the
        // plan and that the status code is valid.
        if (args.get("testplanid") == null) {
            return error(3000, "No test plan id given");
        }
        Object build = args.get("buildid") != null ? args.get("buildid") : args.get("buildname");
        if (build == null) {
            return error(4000, "No build given");
        }
        Object platform = args.get("platformid") != null ? args.get("platformid") : args.get("platformname");
        String line = testCases.get(index) + " " + args.get("status") + " " + args.get("testplanid") + " " + build + " " + platform;
        int executionId;
        synchronized (results) {
            results.add(line);
            executionId = results.size();
        }
        System.out.println("result " + line);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", Boolean.TRUE);
        r.put("operation", "reportTCResult");
        r.put("overwrite", Boolean.TRUE.equals(args.get("overwrite")));
        r.put("message", "Success!");
        r.put("id", executionId);
        return r;
    }

    private static Map<String, Object> error(int code, String message) {
        return new LinkedHashMap<>(Map.of("code", code, "message", message));
    }

    private static Map<String, Object> fault(int code, String message) {
        return new LinkedHashMap<>(Map.of("faultCode", code, "faultString", message));
    }

    private static Element child(Node node, String name) {
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
                return (Element) n;
            }
        }
        return null;
    }

    /** An XML-RPC value element as Java: struct -> Map, array -> List, ex:nil -> null. */
    private static Object parse(Element value) {
        Element typed = child(value, null);
        if (typed == null) {
            return value.getTextContent();
        }
        String type = typed.getTagName().replaceFirst("^.*:", "");
        String text = typed.getTextContent().trim();
        switch (type) {
        case "struct":
            Map<String, Object> map = new LinkedHashMap<>();
            for (Node m = typed.getFirstChild(); m != null; m = m.getNextSibling()) {
                if (m instanceof Element) {
                    map.put(child(m, "name").getTextContent().trim(), parse(child(m, "value")));
                }
            }
            return map;
        case "array":
            List<Object> list = new ArrayList<>();
            for (Node v = child(typed, "data").getFirstChild(); v != null; v = v.getNextSibling()) {
                if (v instanceof Element) {
                    list.add(parse((Element) v));
                }
            }
            return list;
        case "nil":
            return null;
        case "i4":
        case "int":
            return Integer.valueOf(text);
        case "i1":
        case "i2":
        case "i8":
            return Long.valueOf(text);
        case "boolean":
            return "1".equals(text);
        case "double":
            return Double.valueOf(text);
        default:
            return typed.getTextContent();
        }
    }

    private static String value(Object o) {
        StringBuilder sb = new StringBuilder("<value>");
        if (o instanceof Map) {
            sb.append("<struct>");
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append("<member><name>").append(e.getKey()).append("</name>").append(value(e.getValue())).append("</member>");
            }
            sb.append("</struct>");
        } else if (o instanceof List) {
            sb.append("<array><data>");
            for (Object v : (List<?>) o) {
                sb.append(value(v));
            }
            sb.append("</data></array>");
        } else if (o instanceof Boolean) {
            sb.append("<boolean>").append((Boolean) o ? 1 : 0).append("</boolean>");
        } else if (o instanceof Integer) {
            sb.append("<int>").append(o).append("</int>");
        } else {
            sb.append("<string>").append(String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</string>");
        }
        return sb.append("</value>").toString();
    }
}
