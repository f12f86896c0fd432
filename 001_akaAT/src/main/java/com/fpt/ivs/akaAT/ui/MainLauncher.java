/*
 * Starts the JavaFX window. show stores the locale statically and calls launch, and the framework
 * then calls start on a new instance. start keeps the stage for getPrimaryStage, builds the main
 * FXML scene with the English or Vietnamese bundle and stylesheets, and asks through a save dialog
 * before closing.
 */
package com.fpt.ivs.akaAT.ui;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.ui.object.SaveDialog;
import com.fpt.ivs.akaAT.ui.object.TooltipUI;

import java.util.Locale;
import java.util.ResourceBundle;

import javafx.application.Application;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class MainLauncher extends Application {
    private static Logger LOGGER = LogManager.getLogger(MainLauncher.class);
    private static String DEFAULT_BUNDLE_PATH = "bundles.bundle_EN";
    private static String VI_BUNDLE_PATH = "bundles.bundle_VI";
    private static Stage stage;
    private static Locale locale;

    @Override
    public void start(Stage primaryStage) {
        stage = primaryStage;
        // Must come after stage is assigned, because loadScreenWithLocale sets the scene on that
        // static stage.
        loadScreenWithLocale(locale);

        stage.setTitle("IVS.TEST - akaAT ver 1.5");
        stage.getIcons().add(new Image("/images/fpt-logo.png"));
        stage.setMaximized(true);

        /*
        Popup on close
         */
        stage.setOnCloseRequest(event -> {
            // Consuming the event cancels the close when the dialog returns false; otherwise the
            // application exits.
            if (!SaveDialog.showDialog()) {
                event.consume();
            } else {
                /*
                Stop operation and exit akaAT
                 */
                Global.exitAKAAT(1);
            }
        });

        stage.show();
    }

    public static Stage getPrimaryStage() {
        return stage;
    }


    public void loadScreenWithLocale(Locale locale) {
        try {
            // A failure while loading the FXML or a stylesheet is logged, and the stage keeps
            // whatever scene it had.
            Parent root = FXMLLoader.load(getClass().getClassLoader().getResource("view/Main.fxml"), getResourceBundle(locale));
            Scene scene = new Scene(root, 600, 400);
            scene.getStylesheets().add(getClass().getClassLoader().getResource("css/Main.css").toExternalForm());
            scene.getStylesheets().add(getClass().getClassLoader().getResource("css/ExecutionPlan.css").toExternalForm());
            stage.setScene(scene);
        }catch(Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public ResourceBundle getResourceBundle(Locale locale) {
        ResourceBundle result = ResourceBundle.getBundle(DEFAULT_BUNDLE_PATH);
        // The English bundle is the default and is replaced only when the language code is "vi",
        // compared without case.
        if(locale.getLanguage().equalsIgnoreCase("vi")) {
            result = ResourceBundle.getBundle(VI_BUNDLE_PATH);
        }
        // The chosen bundle is also shared with TooltipUI through its static field.
        TooltipUI.resource = result;
        return result;
    }

    public void show(Locale locale) {
        // Kept static because launch builds a new instance, and start reads this value on that
        // instance.
        MainLauncher.locale = locale;
        launch();
    }
}
