package com.fpt.ivs.akaAT.ui;

import static com.fpt.ivs.akaAT.ui.FxTestSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import com.fpt.ivs.akaAT.object.Keyword;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import javafx.scene.control.DialogPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TableView;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import org.junit.jupiter.api.Test;

/**
 * Closing the main window with unsaved test cases asks to save each, saves it on "Yes", and
 * then ends the program with System.exit(1); so the program runs in a JVM of its own (main below).
 */
class CloseWithUnsavedEditsTest {

    @Test
    void asksAndSaves() throws Exception {
        Path work = example(), log = work.resolve("close.log");
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), CloseWithUnsavedEditsTest.class.getName(), work.toString())
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        if (!p.waitFor(120, TimeUnit.SECONDS)) p.destroyForcibly();
        assertEquals(1, p.exitValue(), Files.readString(log));
        String xml = Files.readString(work.resolve("scenarios/texts.xml"));
        assertTrue(xml.contains("<Keyword description=\"Check that a value equals the expected value\" name=\"checkValueEquals\""), xml);
        assertTrue(xml.contains("<Keyword description=\"Check the item\" name=\"checkXPathText\""), xml);
    }

    /** The child JVM: edits test cases TEXT-01 and PATH-01 of one file, closes the main window and answers "Yes". */
    public static void main(String[] args) {
        try {
            start(Paths.get(args[0]));
            Tab tab = TestCaseTabTest.open("TEXT-01");
            TableView<Keyword> table = node(fx(tab::getContent), "tableActions");
            edit(table, 0, fx(table::getColumns).get(0), "checkValueEquals");
            TableView<Keyword> paths = node(fx(TestCaseTabTest.open("PATH-01")::getContent), "tableActions");
            edit(paths, 0, fx(paths::getColumns).get(2), "Check the item");
            Stage stage = MainLauncher.getPrimaryStage();
            later(() -> stage.fireEvent(new WindowEvent(stage, WindowEvent.WINDOW_CLOSE_REQUEST)));
            // One prompt for each tab, in no set order.
            for (int i = 0; i < 2; i++) {
                DialogPane prompt = dialog("has been modified. Save changes?");
                answer(prompt, "Yes");
                waitFor(() -> prompt.getScene() == null || !prompt.getScene().getWindow().isShowing());
            }
        } catch (Throwable t) {
            t.printStackTrace();
            System.exit(3);
        }
    }
}
