package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.object.Attribute;

import java.awt.image.BufferedImage;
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

import javax.imageio.ImageIO;

import javafx.application.Platform;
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
import javafx.stage.Window;

import org.junit.jupiter.api.Test;

/**
 * Android inspector, opened from the Object repositories tab: without an adb server it says it
 * cannot connect; against stubs/AdbServer.java it takes the screenshot and dump, shows a node's
 * attributes and highlight, evaluates XPath and saves it to a repository, then takes a turned
 * screen and reports a failed dump.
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
        // a second click after the failed one tries again
        for (int i = 0; i < 2; i++) {
            later(((Button) find(stage.getScene().getRoot(), "btnScreenShot"))::fire);
            answerAndWait(dialog("Unable to connect to adb"));
        }
        run(stage::close);

        // the device's screen and dump, in files the test changes
        Path device = Files.createTempDirectory("adb");
        Path screenPng = Files.copy(stubs.resolve("android/screen.png"), device.resolve("screen.png"));
        Path dump = Files.copy(stubs.resolve("android/uidump.xml"), device.resolve("uidump.xml"));
        ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                stubs.resolve("AdbServer.java").toString(), screenPng.toString(), dump.toString()).redirectErrorStream(true);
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
            Button shot = node(view, "btnScreenShot");
            boolean[] offFxThread = {false};
            run(() -> image.imageProperty().addListener((o, old, now) -> offFxThread[0] |= !Platform.isFxApplicationThread()));
            run(shot::fire);
            waitFor(() -> tree.getRoot() != null && image.isVisible());
            assertEquals(360, fx(() -> image.getImage().getWidth()));
            assertFalse(offFxThread[0], "the screenshot is put on the image view on the FX thread");
            assertEquals(0, fx(() -> red(screen, 0)));

            // the Log in button: its attributes, its XPath and a red outline on the screenshot
            TreeItem<String> login = fx(() -> tree.getRoot().getChildren().get(0).getChildren().get(0).getChildren().get(3));
            run(() -> tree.getSelectionModel().select(login));
            assertEquals("Log in", fx(() -> attributes.getItems().stream()
                    .filter(a -> a.getAttributeName().equals("text")).findFirst().get().getAttributeValue()));
            assertEquals(BUTTON, fx(xpath::getText));
            assertTrue(fx(() -> red(screen, 0)) > 100);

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

            // a view wider than tall outlines the button up to its right edge
            Stage window = stage;
            run(() -> {
                window.setWidth(1600);
                window.setHeight(450);
            });
            waitFor(() -> image.getFitWidth() > image.getFitHeight() + 100);
            run(() -> {
                tree.getSelectionModel().clearSelection();
                tree.getSelectionModel().select(login);
            });
            assertTrue(fx(() -> red(screen, image.getFitHeight())) > 20);

            // the device turned: the new screenshot has its new size
            BufferedImage portrait = ImageIO.read(screenPng.toFile());
            BufferedImage landscape = new BufferedImage(portrait.getHeight(), portrait.getWidth(), BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < portrait.getHeight(); y++) {
                for (int x = 0; x < portrait.getWidth(); x++) {
                    landscape.setRGB(y, x, portrait.getRGB(x, y));
                }
            }
            ImageIO.write(landscape, "png", screenPng.toFile());
            run(shot::fire);
            waitFor(() -> image.getImage().getWidth() == 640 && image.isVisible());

            // a dump that fails is reported, and the next click takes a new one
            byte[] dumped = Files.readAllBytes(dump);
            Files.delete(dump);
            TreeItem<String> shown = fx(tree::getRoot);
            run(shot::fire);
            answerAndWait(dialog("Error obtaining Device Screenshot"));
            Files.write(dump, dumped);
            run(shot::fire);
            waitFor(() -> tree.getRoot() != shown && image.isVisible());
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

    /** Presses OK on the dialog and waits until no dialog is showing. */
    private static void answerAndWait(DialogPane dialog) {
        answer(dialog, ButtonType.OK);
        waitFor(() -> Window.getWindows().stream().noneMatch(w -> w.isShowing() && w.getScene().getRoot() instanceof DialogPane));
    }

    /** Counts the highlight's red pixels over the screenshot, from x = fromX to the right. */
    private static int red(BorderPane screen, double fromX) {
        WritableImage shot = screen.snapshot(null, null);
        PixelReader pixels = shot.getPixelReader();
        int n = 0;
        for (int y = 0; y < shot.getHeight(); y++) {
            for (int x = (int) fromX; x < shot.getWidth(); x++) {
                Color c = pixels.getColor(x, y);
                n += c.getRed() > 0.8 && c.getGreen() < 0.3 && c.getBlue() < 0.3 ? 1 : 0;
            }
        }
        return n;
    }
}
