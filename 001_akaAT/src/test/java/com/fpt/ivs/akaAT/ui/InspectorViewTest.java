/*
 * Serves a small HTML page from a JDK HttpServer on a free loopback port. It then drives the web
 * inspector opened from the Object repositories tab. The test loads the page, uses inspect mode,
 * evaluates XPath and Id locators, and picks a node in the DOM tree. It then saves that node's
 * XPath into a repository file written beforehand. The server is stopped in finally, so its port
 * is released even when an assertion fails.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javafx.concurrent.Worker;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebView;

import org.junit.jupiter.api.Test;

/** Web inspector, opened from the Object repositories tab: load, evaluate, pick a node, save it. */
class InspectorViewTest {

    @Test
    void evaluatePickAndSaveLocator() throws Exception {
        // One div with id box holds one input with id user and one button, so each locator used
        // below matches a single element.
        byte[] page = ("<html><head><title>t</title></head><body><div id=\"box\"><input id=\"user\" name=\"u\"/>"
                + "<button>OK</button></div></body></html>").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, read back at 462.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.getResponseHeaders().set("Content-Type", "text/html");
            // The length sent is the exact byte count of the page.
            x.sendResponseHeaders(200, page.length);
            try (OutputStream out = x.getResponseBody()) {
                out.write(page);
            }
        });
        server.start();
        try {
            Path w = example();
            Path repo = Files.writeString(w.resolve("object_repositories/zz_ui.properties"), "login.txtUser.Id=user\n");
            start(w);
            // tab selects the Object repositories tab and returns its content; the inspector opens
            // in its own window.
            run(((Button) find(tab("tabObjRepo"), "btnShowInspect"))::fire);
            WebView web = node(null, "webView");
            // The inspector's controls live under the web view's scene root.
            Node view = fx(() -> web.getScene().getRoot());
            TreeView<Object> tree = node(view, "treeView");
            TextField xpath = node(view, "txtXpath");
            Button eval = node(view, "btnEval");
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            run(() -> {
                ((TextField) find(view, "txtURL")).setText(url);
                ((Button) find(view, "btnGo")).fire();
            });
            // All three are needed: location, a built DOM tree and a finished load worker.
            waitFor(() -> url.equals(web.getEngine().getLocation()) && tree.getRoot() != null
                    && web.getEngine().getLoadWorker().getState() == Worker.State.SUCCEEDED);

            // inspect mode: hovering an element selects its node; the page's window.java offers the
            // inspector script's selectNode and none of the controller's own methods
            ToggleButton inspect = node(view, "btnInspect");
            // Inspect mode on, a mouse move dispatched 2 px inside the input's box, then inspect
            // mode off, all in one FX-thread step.
            run(() -> {
                inspect.fire();
                web.getEngine().executeScript("var r = document.getElementById('user').getBoundingClientRect();"
                        + "document.dispatchEvent(new MouseEvent('mousemove', {clientX: r.left + 2, clientY: r.top + 2}));");
                inspect.fire();
            });
            assertTrue(fx(() -> tree.getSelectionModel().getSelectedItem().getValue().toString()).startsWith("<input"));
            // The page's window.java does not expose the controller's save method to page scripts.
            assertEquals("undefined", fx(() -> web.getEngine().executeScript("typeof java.saveObjectRepo")));

            // XPath: a match selects its node in the DOM tree, a bad expression turns the field red
            run(() -> {
                xpath.setText("//button");
                eval.fire();
            });
            assertTrue(fx(() -> tree.getSelectionModel().getSelectedItem().getValue().toString()).startsWith("<button"));
            // "//[" is not a valid XPath, so evaluation marks the field in red instead of
            // selecting a node.
            run(() -> {
                xpath.setText("//[");
                eval.fire();
            });
            assertTrue(fx(xpath::getStyle).contains("#ff6666"));

            // Id
            ComboBox<String> type = node(view, "cbInspectType");
            run(() -> {
                // With type Id, the text is matched against element ids, so "user" finds the
                // input.
                type.getSelectionModel().select("Id");
                xpath.setText("user");
                eval.fire();
            });
            assertTrue(fx(() -> tree.getSelectionModel().getSelectedItem().getValue().toString()).startsWith("<input"));

            // pick the div in the tree: its XPath is shown, then saved to a repository
            run(() -> {
                type.getSelectionModel().select("XPath");
                // A primary press is fired on the tree before selecting, as a user's click would.
                tree.fireEvent(new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1, MouseButton.PRIMARY, 1,
                        false, false, false, false, true, false, false, false, false, false, null));
                tree.getSelectionModel().select(div(tree.getRoot()));
            });
            // The XPath shown for the div is built from its id attribute.
            assertEquals("//div[@id='box']", fx(xpath::getText));
            // later, because Save opens a modal dialog answered below.
            later(((Button) find(view, "btnSave"))::fire);
            DialogPane save = dialog("Save to Object Repositories");
            run(() -> {
                ((ComboBox<String>) save.lookup("#cbRepo")).getSelectionModel().select("zz_ui.properties");
                ((TextField) save.lookup("#txtName")).setText("login.box");
            });
            answer(save, ButtonType.OK);
            // The file is written after the dialog closes, so it is re-read on each poll.
            waitFor(() -> "//div[@id='box']".equals(SettingsViewTest.load(repo).getProperty("login.box.XPath")));
            // The locator that was already in the file survives the save.
            assertEquals("user", SettingsViewTest.load(repo).getProperty("login.txtUser.Id"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Depth-first search that returns the first item whose text starts with "<div", or null when
     * there is none.
     */
    private static TreeItem<Object> div(TreeItem<Object> item) {
        if (item.getValue().toString().startsWith("<div")) return item;
        for (TreeItem<Object> child : item.getChildren()) {
            TreeItem<Object> found = div(child);
            if (found != null) return found;
        }
        return null;
    }
}
