package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.object.Attribute;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.image.PixelReader;
import javafx.scene.image.WritableImage;
import javafx.scene.layout.BorderPane;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.junit.jupiter.api.Test;

/**
 * Android inspector, opened from the Object repositories tab: without an adb server it says it
 * cannot connect; against stubs/AdbServer.java it takes the screenshot and dump, shows a node's
 * attributes and highlight, evaluates XPath and saves it to a repository.
 */
class AndroidInspectorViewTest {
    static final String BUTTON = "//android.widget.FrameLayout[@index='0']/android.widget.LinearLayout[@index='0']"
            + "/android.widget.Button[@index='3']";

    @Test
    void screenshotSelectEvaluateAndSave() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = free.getLocalPort();
        }
        // ddmlib reads the adb server port from this property (or the environment variable)
        System.setProperty("ANDROID_ADB_SERVER_PORT", String.valueOf(port));
        Path stubs = Paths.get("../stubs").toAbsolutePath().normalize();
        Path w = example();
        Path repo = Files.writeString(w.resolve("object_repositories/zz_android.properties"), "login.title.Id=title\n");
        start(w);

        Stage stage = open();
        later(((Button) find(stage.getScene().getRoot(), "btnScreenShot"))::fire);
        answer(dialog("Unable to connect to adb"), ButtonType.OK);
        run(stage::close);

        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                stubs.resolve("AdbServer.java").toString(), stubs.resolve("android/screen.png").toString(),
                stubs.resolve("android/uidump.xml").toString()).redirectErrorStream(true);
        pb.environment().put("ANDROID_ADB_SERVER_PORT", String.valueOf(port));
        Process adb = pb.start();
        try {
            assertTrue(new BufferedReader(new InputStreamReader(adb.getInputStream())).readLine().startsWith("adb server stand-in"));
            stage = open();
            Node view = stage.getScene().getRoot();
            BorderPane screen = node(view, "borderPaneImgView");
            ImageView image = node(screen, "imageView");
            TreeView<String> tree = node(view, "treeMobileElements");
            TableView<Attribute> attributes = node(view, "tableDesign");
            TextField xpath = node(view, "txtXPath");
            Button eval = node(view, "btnEval");
            run(((Button) find(view, "btnScreenShot"))::fire);
            waitFor(() -> tree.getRoot() != null && image.isVisible());
            assertEquals(360, fx(() -> image.getImage().getWidth()));
            assertEquals(0, fx(() -> red(screen)));

            // the Log in button: its attributes, its XPath and a red outline on the screenshot
            TreeItem<String> login = fx(() -> tree.getRoot().getChildren().get(0).getChildren().get(0).getChildren().get(3));
            run(() -> tree.getSelectionModel().select(login));
            assertEquals("Log in", fx(() -> attributes.getItems().stream()
                    .filter(a -> a.getAttributeName().equals("text")).findFirst().get().getAttributeValue()));
            assertEquals(BUTTON, fx(xpath::getText));
            assertTrue(fx(() -> red(screen)) > 100);

            // evaluating selects every match; no match or a bad expression turns the field red
            run(() -> {
                xpath.setText("//android.widget.EditText");
                eval.fire();
            });
            assertEquals("[EditText [20,140][340,200], EditText [20,220][340,280]]",
                    fx(() -> tree.getSelectionModel().getSelectedItems().stream().map(TreeItem::getValue).toList().toString()));
            for (String bad : new String[] {"//android.widget.Switch", "//["}) {
                run(() -> {
                    xpath.setText(bad);
                    eval.fire();
                });
                assertTrue(fx(xpath::getStyle).contains("#ff6666"), bad);
            }
            run(() -> {
                xpath.setText(BUTTON);
                eval.fire();
            });
            assertEquals(login, fx(() -> tree.getSelectionModel().getSelectedItem()));

            later(((Button) find(view, "btnSave"))::fire);
            DialogPane save = dialog("Save to Object Repositories");
            run(() -> {
                ((ComboBox<String>) save.lookup("#cbRepo")).getSelectionModel().select("zz_android.properties");
                ((TextField) save.lookup("#txtName")).setText("login.btnLogin");
            });
            answer(save, ButtonType.OK);
            Properties saved = new Properties();
            waitFor(() -> {
                try (Reader r = Files.newBufferedReader(repo)) {
                    saved.load(r);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return saved.containsKey("login.btnLogin.XPath");
            });
            assertEquals(BUTTON, saved.getProperty("login.btnLogin.XPath"));
            assertEquals("title", saved.getProperty("login.title.Id"));
        } finally {
            adb.destroy();
            run(stage::close);
        }
    }

    /** Opens the inspector with the Object repositories tab's button and returns its window. */
    private static Stage open() {
        run(((Button) find(tab("tabObjRepo"), "btnShowUIAutomatorviewer"))::fire);
        return fx(() -> (Stage) find(null, "treeMobileElements").getScene().getWindow());
    }

    /** Counts the highlight's red pixels over the screenshot. */
    private static int red(BorderPane screen) {
        WritableImage shot = screen.snapshot(null, null);
        PixelReader pixels = shot.getPixelReader();
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = 0; x < shot.getWidth(); x++) {
                Color c = pixels.getColor(x, y);
                n += c.getRed() > 0.8 && c.getGreen() < 0.3 && c.getBlue() < 0.3 ? 1 : 0;
            }
        }
        return n;
    }
}
