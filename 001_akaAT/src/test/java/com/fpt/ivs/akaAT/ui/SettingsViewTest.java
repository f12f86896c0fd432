/*
 * Writes an envUi settings file and two capability files, then launches a stub Grid console from
 * source with a nodes file and takes the hub URL from its first output line. The app is started on
 * that workspace and the Settings tab is driven in order: three values are edited and saved, an
 * unsaved edit is dropped by a reload, capability files are generated twice from the nodes file,
 * the settings are saved under a new name after an existing one is refused, and the copy is made
 * the default. Every write is checked by reading the file back through load. The stub process is
 * destroyed in the finally block whether or not a check fails.
 */
package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.object.Setting;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Properties;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.DialogPane;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;

import org.junit.jupiter.api.Test;

/** Settings tab: pick, edit, save, save as, set as default, reload, generate Grid capabilities. */
class SettingsViewTest {

    @Test
    void editSaveSaveAsDefaultReloadAndGenerateCaps() throws Exception {
        Path w = example();
        // NOTE takes no part in the saved edits; its value "a" is what the reload check expects
        // back.
        Files.writeString(w.resolve("settings/envUi.properties"),
                "UAT_BROWSER=Chrome\nUAT_MOBILE_CAP_FILE=cap_a.properties\nUAT_REMOTE_HUB_URL=\nNOTE=a\n");
        Files.writeString(w.resolve("drivers/cap_a.properties"), "platformName=Android\n");
        Files.writeString(w.resolve("drivers/cap_b.properties"), "platformName=iOS\n");
        // One node per line as comma-separated key=value pairs.
        Path nodes = Files.writeString(w.resolve("nodes.txt"), "platformName=ANDROID, version=9, deviceName=Pixel\n");
        // Runs the single-file source stub with the JDK's own java; stderr is merged into stdout
        // so the line read below comes from the one stream.
        Process grid = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "../stubs/GridConsole.java", "0", nodes.toString()).redirectErrorStream(true).start();
        try {
            // Only the first line is read; the hub URL is cut from its first "http" and
            // grid/console is swapped for wd/hub, so ".../grid/console" becomes ".../wd/hub".
            String console = new BufferedReader(new InputStreamReader(grid.getInputStream())).readLine();
            String hub = console.substring(console.indexOf("http")).replace("grid/console", "wd/hub");
            start(w);
            Node view = tab("tabGlobalSettings");
            TableView<Setting> table = node(view, "tableSettings");
            ComboBox<String> env = node(view, "cbEnv");
            // Column 1 is the value column that all the edits below write to.
            TableColumn<Setting, ?> value = table.getColumns().get(1);
            run(() -> env.getSelectionModel().select("envUi.properties"));
            // The NOTE row appearing shows the chosen file's entries are in the table.
            waitFor(() -> row(table, "NOTE") >= 0);

            edit(table, row(table, "UAT_BROWSER"), value, "Firefox");
            edit(table, row(table, "UAT_MOBILE_CAP_FILE"), value, "cap_b.properties");
            edit(table, row(table, "UAT_REMOTE_HUB_URL"), value, hub);
            // The file is read back straight after the button fires, with no wait in between.
            run(((Button) node(view, "btnSave"))::fire);
            Properties saved = load(w.resolve("settings/envUi.properties"));
            assertEquals("Firefox", saved.getProperty("UAT_BROWSER"));
            assertEquals("cap_b.properties", saved.getProperty("UAT_MOBILE_CAP_FILE"));
            assertEquals(hub, saved.getProperty("UAT_REMOTE_HUB_URL"));

            // reload drops an edit that was not saved
            edit(table, row(table, "NOTE"), value, "unsaved");
            assertEquals("unsaved", fx(() -> table.getItems().get(row(table, "NOTE")).getValue()));
            // Pressed with a real mouse click rather than fire.
            click(node(view, "btnRefresh"), MouseButton.PRIMARY, 1);
            waitFor(() -> "a".equals(table.getItems().get(row(table, "NOTE")).getValue()));

            // generate capability files from the Grid console
            later(((Button) node(view, "btnGenCaps"))::fire);
            answer(dialog("All available caps is generated"), ButtonType.OK);
            // The file name comes from the node's deviceName, version and platformName,
            // lower-cased: Pixel, 9, ANDROID gives cap_pixel_9_android.
            Properties cap = load(w.resolve("grid/caps/cap_pixel_9_android.properties"));
            assertEquals("9", cap.getProperty("platformVersion"));
            assertEquals("android", cap.getProperty("platformName"));
            // a desktop browser node is passed over, and a value with a space is kept whole
            Files.writeString(nodes, "browserName=chrome, platformName=LINUX\nplatformName=ANDROID, version=10, deviceName=Galaxy S9\n");
            later(((Button) node(view, "btnGenCaps"))::fire);
            answer(dialog("All available caps is generated"), ButtonType.OK);
            // Galaxy S9 and 10 give the name "cap_galaxy s9_10_android", with the space kept in
            // both the file name and the value.
            assertEquals("galaxy s9", load(w.resolve("grid/caps/cap_galaxy s9_10_android.properties")).getProperty("deviceName"));

            // save as: an existing name is refused, then a new env*.properties is written
            later(((Button) node(view, "btnSaveAs"))::fire);
            DialogPane name = dialog("Create New Settings");
            // env.properties is a name the example workspace already has, so this first attempt is
            // refused.
            run(() -> ((TextField) name.lookup(".text-field")).setText("env.properties"));
            answer(name, ButtonType.OK);
            answer(dialog("Settings name exist"), ButtonType.OK);
            DialogPane again = dialog("Create New Settings");
            run(() -> ((TextField) again.lookup(".text-field")).setText("envUiCopy.properties"));
            answer(again, ButtonType.OK);
            // After the save the environment box switches to the new file.
            waitFor(() -> "envUiCopy.properties".equals(env.getValue()));
            // The copy carries the Firefox value saved earlier.
            assertEquals("Firefox", load(w.resolve("settings/envUiCopy.properties")).getProperty("UAT_BROWSER"));

            // set as default
            run(() -> ((CheckBox) find(view, "chbDefault")).setSelected(true));
            // Read back straight after ticking the box, with no wait in between.
            assertEquals("envUiCopy.properties",
                    load(w.resolve("settings/akaAT.properties")).getProperty("DEFAULT_ENVIRONMENT"));
        } finally {
            // Stops the stub console even when an assertion fails.
            grid.destroy();
        }
    }

    /**
     * Returns the index of the first row whose key is equal, or -1 when no row has it.
     */
    private static int row(TableView<Setting> table, String key) {
        for (int i = 0; i < table.getItems().size(); i++) {
            if (table.getItems().get(i).getKey().equals(key)) return i;
        }
        return -1;
    }

    /** The properties in the file; none when it cannot be read. */
    static Properties load(Path file) {
        Properties p = new Properties();
        try (Reader r = Files.newBufferedReader(file)) {
            // Any failure leaves p empty, so a file that was never written shows up as a null
            // property in the assertion that reads it.
            p.load(r);
        } catch (Exception e) {
            // not written yet
        }
        return p;
    }
}
