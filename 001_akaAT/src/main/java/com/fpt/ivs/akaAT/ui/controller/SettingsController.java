/*
 * Backs a JavaFX settings screen that shows the key, value and comment rows of the current
 * environment properties in a table. The user can switch environment files, mark one as default,
 * edit values, and either save them or save a copy under a new name. Edits go from the table cells
 * into Setting objects; changeSetting then pushes every row into Env, saves it and reloads the
 * environment through Global. The custom value cell swaps in a combo box for the browser and
 * capability-file keys and a text field otherwise, finding each row's key through a static list
 * that reloadSettings keeps current. A separate action reads the node capabilities from the hub's
 * grid console page and writes one properties file per mobile node.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.common.Env;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.object.Setting;
import com.google.common.base.Splitter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.CheckBox;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TextInputDialog;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseEvent;
import javafx.util.Callback;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SettingsController {

    private static Logger LOGGER = LogManager.getLogger(SettingsController.class);

    /**
     * Choices offered for the UAT_BROWSER row; each editing cell copies them into its own browser
     * combo box when that box is first built.
     */
    private static ObservableList<String> DEFAULT_UAT_BROWSER = FXCollections.observableArrayList(new String[]{
            Global.CHROME_DRIVER,
            Global.FIREFOX_DRIVER,
            Global.IE_DRIVER,
            Global.SAFARI_DRIVER,
            Global.ANDROID_DRIVER,
            Global.IPAD_DRIVER,
            Global.IPHONE_DRIVER,
            Global.PERFECTO_DRIVER,
            Global.OPKEY_DRIVER,
            Global.WINIUM_DESKTOP_DRIVER,
            Global.WINIUM_MOBILE_DRIVER});

    /**
     * Keys, compared case-insensitively, whose rows are edited with a combo box instead of a text
     * field.
     */
    private static String UAT_BROWSER = "UAT_BROWSER";
    private static String UAT_MOBILE_CAP_FILE = "UAT_MOBILE_CAP_FILE";

    @FXML
    private TableView<Setting> tableSettings;

    @FXML
    private TableColumn<Setting, String> colKey, colValue, colComment;

    @FXML
    private Button btnRefresh, btnSave, btnSaveAs, btnGenCaps;

    @FXML
    ComboBox<String> cbEnv;

    @FXML
    CheckBox chbDefault;

    /**
     * Recreated each time Save As is pressed.
     */
    Dialog<String> createNameDialog;

    /**
     * Owner controller; each entry of its listExecution is told the name of a newly saved
     * environment.
     */
    MainController mainController;

    /**
     * Must be called with the main controller after FXML injection. The listeners are attached
     * before the first file is selected, so that selection already fires loadNewEnv and reloads
     * the table.
     */
    public void initialize(MainController mainController) {
        this.mainController = mainController;

        reloadSettings();
        Global.LoadConfigAKAAT();
        cbEnv.setItems(Global.listEnvFile);
        cbEnv.valueProperty().addListener(new ChangeListener<String>() {
            @Override
            public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
                // The checkbox mirrors whether the chosen file is the configured default; when
                // this changes its state, the checkbox listener below runs and saves the config.
                if (Global.ENV_DEFAULT != null && Global.ENV_DEFAULT.equals(newValue)) {
                    chbDefault.setSelected(true);
                } else {
                    chbDefault.setSelected(false);
                }
                // Env must switch files before reloadSettings reads Env.getSettings, otherwise the
                // table would show the previous file's rows.
                Global.loadNewEnv(newValue);
                reloadSettings();
            }
        });

        chbDefault.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                // Unticking leaves ENV_DEFAULT as it was, but the config is saved in both cases.
                if (newValue) {
                    Global.ENV_DEFAULT = cbEnv.getValue();
                }
                try {
                    Global.saveConfigAKAAT();
                } catch (IOException e) {
                    // A failed config write only prints a stack trace, so the checkbox and the
                    // stored config can then disagree.
                    e.printStackTrace();
                }
            }
        });

        // With no environment files the combo stays empty and the table keeps the rows Env held at
        // start.
        if(cbEnv.getItems().size()>0) {
            cbEnv.getSelectionModel().select(Global.listEnvFile.get(0));
            reloadSettings();
        }

        colValue.setCellFactory(TextFieldTableCell.forTableColumn());
        // Each value cell is an EditingCell, which picks its editor per row.
        colValue.setCellFactory(new Callback<TableColumn<Setting, String>, TableCell<Setting, String>>() {
            @Override
            public TableCell<Setting, String> call(TableColumn<Setting, String> param) {
                return new EditingCell();
            }
        });
        colValue.setOnEditCommit(new EventHandler<TableColumn.CellEditEvent<Setting, String>>() {
            @Override
            public void handle(TableColumn.CellEditEvent<Setting, String> t) {
                // Writes the committed text into the Setting of the edited row; nothing reaches
                // disk until Save is pressed.
                t.getTableView().getItems().get(t.getTablePosition().getRow()).setValue(t.getNewValue());
            }
        });



        btnSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                changeSetting();
            }
        });

        btnSaveAs.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                showSettingDialog();
            }
        });

        // Connection refusal is handled inside capsGenerator; any other I/O error ends up logged
        // here.
        btnGenCaps.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                try {
                    capsGenerator();
                } catch (IOException e) {
                    LOGGER.error(e.getMessage(), e);
                }
            }
        });

       chbDefault.selectedProperty().addListener(new ChangeListener<Boolean>() {
            @Override
            public void changed(ObservableValue<? extends Boolean> observable, Boolean oldValue, Boolean newValue) {
                if (newValue)
                {
                }
            }
        });

    }

    /**
     * Rebuilds the rows from Env on every call, so table edits that were not saved are dropped.
     * Column widths follow fixed fractions of the table width: a 840 px table gives key 200, value
     * 210 and comment 420.
     */
    private void reloadSettings() {
        ArrayList<Setting> settings = Env.getSettings();
        colKey.setCellValueFactory(new PropertyValueFactory<>("key"));
        colValue.setCellValueFactory(new PropertyValueFactory<>("value"));
        colComment.setCellValueFactory(new PropertyValueFactory<>("comment"));
        
        tableSettings.setItems(FXCollections.observableArrayList(settings));
        
        
        colKey.prefWidthProperty().bind(tableSettings.widthProperty().divide(4.2));
        colValue.prefWidthProperty().bind(tableSettings.widthProperty().divide(4));
        colComment.prefWidthProperty().bind(tableSettings.widthProperty().divide(2));
        tableSettings.refresh();

        // EditingCell finds row keys in this static list by index, so it must point at the table's
        // current list or cells would pick the wrong editor.
        EditingCell.setListItems(tableSettings.getItems());
    }

    /**
     * Copies every row into Env, edited or not, saves, and then reloads the selected environment
     * so Global sees the new values.
     */
    private void changeSetting() {
        ObservableList<Setting> listSettings = tableSettings.getItems();
        for (Setting setting : listSettings) {
            Env.set(setting.getKey(), setting.getValue());
        }
        Env.save();
        Global.loadNewEnv(cbEnv.getSelectionModel().getSelectedItem());
    }

    /**
     * The dialog is pre-filled with the current file name. An invalid name shows a warning and
     * reopens the dialog recursively until a valid name is given or the dialog is cancelled.
     */
    private void showSettingDialog() {
        createNameDialog = new TextInputDialog(cbEnv.getSelectionModel().getSelectedItem());
        createNameDialog.setTitle("Create New Settings");
        createNameDialog.setHeaderText("settings name match env(.*).properties pattern");
        createNameDialog.setContentText("Please enter settings name:");

        Optional<String> result = createNameDialog.showAndWait();
        if (result.isPresent()) {
            if (checkValid(result.get())) {
                // The new file receives the current table rows, including edits not yet saved with
                // Save.
                Global.saveNewEnv(result.get(), tableSettings.getItems());
                cbEnv.setItems(Global.listEnvFile);
                // Selecting the new name fires the combo listener, which loads that environment
                // and reloads the table.
                cbEnv.getSelectionModel().select(result.get());
                reloadSettings();
                // Each execution view switches its settings to the new file.
                mainController.listExecution.forEach(exe -> exe.reloadSettings(result.get()));
            } else {
                Alert alert = new Alert(Alert.AlertType.WARNING);
                alert.setContentText("Settings name exist or dont match pattern, try again!");
                alert.showAndWait();
                showSettingDialog();
            }
        }
    }

    /**
     * The regex must match the whole name, so "env_dev.properties" passes and "dev.properties"
     * fails; a name already in listEnvFile fails even when it matches.
     */
    private boolean checkValid(String name) {
        return (name.matches("env(.*).properties")) && (!Global.listEnvFile.contains(name));
    }

    /**
     * Reloads the table from Env, dropping unsaved edits.
     */
    public void onMouseClickReleadSettings(MouseEvent mouseEvent) {
        reloadSettings();
    }

    /**
     * Value-column cell that chooses its editor from the key of its row. The text field is static
     * and shared by all cells, while each cell builds its own combo boxes lazily.
     */
    static class EditingCell extends TableCell<Setting, String> {

        /**
         * Shared by every EditingCell; createTextField re-targets its Enter handler at whichever
         * cell is editing.
         */
        private static TextField textField;
        private ComboBox<String> comboBoxBrowser;
        private ComboBox<String> comboBoxCap;
        /**
         * Set by reloadSettings; getIndex values of cells index into it.
         */
        private static ObservableList<Setting> listItems;

        public static void setListItems(ObservableList<Setting> listItems) {
            EditingCell.listItems = listItems;
        }

        @Override
        public void startEdit() {
            // Empty rows past the data have no setting to edit.
            if (isEmpty()) {
                return;
            }
            super.startEdit();

            // The row's key, not the cell's value, decides which editor is shown.
            if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_BROWSER)) {
                createComboBox();
                setText(null);
                setGraphic(comboBoxBrowser);
            } else if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_MOBILE_CAP_FILE)) {
                createComboBox();
                setText(null);
                setGraphic(comboBoxCap);
            } else {
                createTextField();
                setText(null);
                setGraphic(textField);
                textField.selectAll();
            }

        }

        /**
         * Restores the plain text of the current item and removes the editor.
         */
        @Override
        public void cancelEdit() {
            super.cancelEdit();
            
            if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_BROWSER)
                    || listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_MOBILE_CAP_FILE)) {
                setText(getString());
            } else {
                setText(getString());
            }
            setGraphic(null);
        }

        /**
         * Called whenever the table reuses or refreshes a cell. While editing, it keeps the editor
         * shown and in step with the item; otherwise it shows plain text, and empty rows clear
         * both.
         */
        @Override
        public void updateItem(String item, boolean empty) {
            super.updateItem(item, empty);

            if (empty) {
                setText(null);
                setGraphic(null);
            } else {
                if (isEditing()) {
                    if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_BROWSER)) {
                        // The combo box may not exist yet if this cell has never started an edit
                        // of that kind of row.
                        if (comboBoxBrowser != null) {
                            comboBoxBrowser.getSelectionModel().select(getString());
                        }
                        setText(null);
                        setGraphic(comboBoxBrowser);
                    } else if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_MOBILE_CAP_FILE)) {
                        if (comboBoxCap != null) {
                            comboBoxCap.getSelectionModel().select(getString());
                        }
                        setText(null);
                        setGraphic(comboBoxCap);
                    } else {
                        if (textField != null) {
                            textField.setText(getString());
                        }
                        setText(null);
                        setGraphic(textField);
                    }
                } else {
                    setText(getString());
                    setGraphic(null);
                }
            }
        }

        /**
         * The minimum width comes from the width of the cell that first creates the field, because
         * the field is built only once.
         */
        private void createTextField() {
            if (textField == null) {
                textField = new TextField();
                textField.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
            }

            // The handler is replaced on every edit so that Enter commits into the cell now
            // editing, which triggers the column's onEditCommit.
            textField.setOnKeyPressed((KeyEvent event) -> {
                if (event.getCode() == KeyCode.ENTER) {
                    commitEdit(textField.getText());
                }
            });

            textField.setText(getString());
        }

        /**
         * Builds at most one combo box of each kind per cell; picking an item commits it at once.
         * The capability list is copied from Global.listCapFile when the box is built, so files
         * added later do not appear in an existing box.
         */
        private void createComboBox() {
            if (listItems.get(getIndex()).getKey().equalsIgnoreCase(UAT_BROWSER)) {
                if (comboBoxBrowser == null) {
                    comboBoxBrowser = new ComboBox<String>();
                    comboBoxBrowser.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
                    comboBoxBrowser.getItems().addAll(DEFAULT_UAT_BROWSER);

                    comboBoxBrowser.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            commitEdit(comboBoxBrowser.getSelectionModel().getSelectedItem());
                        }

                    });
                }
                // Pre-selects the row's current value each time editing starts.
                comboBoxBrowser.getSelectionModel().select(getString());
            } else {
                if (comboBoxCap == null) {
                    comboBoxCap = new ComboBox<String>();
                    comboBoxCap.setMinWidth(this.getWidth() - this.getGraphicTextGap() * 2);
                    comboBoxCap.getItems().addAll(Global.listCapFile);

                    comboBoxCap.setOnAction(new EventHandler<ActionEvent>() {
                        @Override
                        public void handle(ActionEvent event) {
                            commitEdit(comboBoxCap.getSelectionModel().getSelectedItem());
                        }
                    });
                }
                comboBoxCap.getSelectionModel().select(getString());
            }

        }

        /**
         * A null item is shown as an empty string.
         */
        private String getString() {
            return getItem() == null ? "" : getItem().toString();
        }
    }

    /**
     * Builds the grid console URL from the hub setting, fetches the page with Jsoup and parses
     * each capabilities paragraph. It writes one file per mobile node into user.dir/grid/caps and
     * ends with a single alert reporting the outcome.
     */
    public void capsGenerator() throws IOException {
        Alert alert = new Alert(Alert.AlertType.INFORMATION);
        ArrayList<Setting> settings = Env.getSettings();
        String url = "", capsDir = System.getProperty("user.dir") + "/grid/caps";
        alert.setTitle("Information Dialog");
        alert.setHeaderText(null);

        for (Setting setting : settings) {
            if (setting.getKey().equals("UAT_REMOTE_HUB_URL")) {
                url = setting.getValue().replace("wd/hub", "") + "grid/console";
            }
        }

        // The url becomes exactly "grid/console" when the value is empty or just "wd/hub", and
        // stays "" when the key is absent.
        if (url.isEmpty() || url.equals("grid/console")) {
            alert.setContentText("You havenot configured UAT_REMOTE_HUB_URL. Please help to double check env.properties file.");
            alert.showAndWait();
        } else {
            try {
                // Read the node capabilities listed on the hub's grid console page
                Document document = Jsoup.connect(url).get();
                List<Map<String, String>> caps = new ArrayList<Map<String, String>>();
                // Every paragraph is checked, and the word "capabilities" is matched without
                // regard to case.
                Elements answerers = document.select("p");

                for (Element answerer : answerers) {
                    if (answerer.text().toLowerCase().contains("capabilities")) {
                        // Strips the wrapper, so "capabilities: Capabilities [{a=1, b=2}]" becomes
                        // "a=1, b=2"; the prefix is removed only in exactly this letter case.
                        String workingCap = answerer.text().replace("capabilities: Capabilities [{", "").replace("}]", "");
                        // Entries split on ", ", as the hub joins them, so a value may hold spaces.
                        // For "platformName=ANDROID, version=9, deviceName=Pixel" the values are
                        // "ANDROID", "9" and "Pixel". Guava throws IllegalArgumentException for an
                        // entry without "=" or for a repeated key.
                        Map<String, String> map = Splitter.on(", ").withKeyValueSeparator("=").split(workingCap);
                        // A node without all three keys (a desktop browser node) gets no cap file.
                        if (map.get("platformName") == null || map.get("version") == null || map.get("deviceName") == null) {
                            continue;
                        }
                        // Commas are dropped and values lowercased, so "ANDROID" becomes "android"
                        // in both the file name and its content.
                        Map<String, String> curCap = new HashMap<String, String>();
                        // The hub's "version" is stored as platformVersion.
                        curCap.put("platformName", map.get("platformName").replace(",", "").toLowerCase());
                        curCap.put("platformVersion", map.get("version").replace(",", "").toLowerCase());
                        curCap.put("deviceName", map.get("deviceName").replace(",", "").toLowerCase());
                        caps.add(curCap);
                    }
                }

                // The message is chosen before writing; a failed write replaces it, and the last
                // failure wins.
                String message = caps.isEmpty() ? "No caps found at " + url : "All available caps is generated into " + capsDir;
                for (Map<String, String> cap : caps) {
                    String content = "deviceName \t\t= " + cap.get("deviceName") + "\n"
                            + "platformVersion\t= " + cap.get("platformVersion") + "\n"
                            + "platformName\t= " + cap.get("platformName");
                    // Called for each capability; once the directory exists the call changes
                    // nothing.
                    new File(capsDir).mkdirs();
                    try {
                        // The name joins device, version and platform, for example
                        // cap_pixel_9_android.properties.
                        File file = new File(capsDir + "/cap_" + cap.get("deviceName") + "_" + cap.get("platformVersion") + "_" + cap.get("platformName") + ".properties");
                        // The values come from the fetched page, so a device name holding "../"
                        // could resolve outside capsDir; such a name is rejected before anything
                        // is written.
                        if (!file.getCanonicalFile().toPath().startsWith(new File(capsDir).getCanonicalFile().toPath())) {
                            throw new IOException("Capability file name points outside " + capsDir + ": " + file.getName());
                        }
                        // Opening the stream creates or truncates the file, so an earlier file for
                        // the same node is overwritten.
                        FileOutputStream fop = new FileOutputStream(file);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        // getBytes uses the platform default charset.
                        byte[] contentInBytes = content.getBytes();
                        fop.write(contentInBytes);
                        fop.flush();
                        fop.close();
                    } catch (IOException e) {
                        LOGGER.error(e.getMessage(), e);
                        message = "Caps could not all be generated into " + capsDir + ": " + e.getMessage();
                    }
                }
                alert.setContentText(message);
                alert.showAndWait();
            } catch (ConnectException e) {
                alert.setContentText("Hub is not running. Please help to check url: " + url + " for more information");
                alert.showAndWait();
            }
        }
    }
}
