/*
 * Drives an Android element inspector screen. A button captures the device screen over adb and
 * starts a background task, whose result supplies a tree of UI elements and an XML dump that is
 * parsed into a DOM. Selecting a tree item fills the attribute table, draws a dashed red box on a
 * canvas over the scaled screenshot and writes a generated XPath into the text field. Evaluating
 * an XPath runs it against the DOM and selects each matching tree item through a map from DOM
 * nodes to tree items, drawing one box per match. A dialog stores the XPath under a chosen name in
 * an object repository file.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.android.ddmlib.IDevice;
import com.android.ddmlib.RawImage;
import com.fpt.ivs.akaAT.android.AttributeManager;
import com.fpt.ivs.akaAT.android.DebugBridge;
import com.fpt.ivs.akaAT.android.ScreenshotTask;
import com.fpt.ivs.akaAT.android.TreeItemCreationContentHandler;
import com.fpt.ivs.akaAT.common.BaseProperties;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.object.Attribute;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javafx.beans.InvalidationListener;
import javafx.beans.Observable;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.concurrent.WorkerStateEvent;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.shape.Rectangle;
import javafx.stage.StageStyle;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class AndroidInspectorController {
    private static Logger LOGGER = LogManager.getLogger(AndroidInspectorController.class);

    @FXML
    public ImageView imageView;
    @FXML
    private TreeView<String> treeMobileElements;
    @FXML
    private Button btnSave;
    @FXML
    private Button btnOpen;
    @FXML
    private Button btnScreenShot;
    @FXML
    private Button btnDeviceScreenShotWith;
    @FXML
    private TableView<Attribute> tableDesign;
    @FXML
    private TableColumn<Attribute, String> tableDesignAttributeName;
    @FXML
    private TableColumn<Attribute, String> tableDesignAttributeValue;
    @FXML
    private BorderPane borderPaneImgView;
    @FXML
    private ProgressIndicator progressHandler;
    @FXML
    private TextField txtXPath;
    @FXML
    private Button btnEval;

    /**
     * Root of the element tree. The capture success handler shows it in the tree view and
     * parseNodes pairs it with the DOM root, so it must be set by the time the task succeeds.
     */
    public TreeItem<String> treeMobileElementRoot;
    public BufferedImage image;
    public Image value;
    public Dimension size = new Dimension();

    /**
     * Device screen size in pixels, taken from the raw screenshot. mergeWidth and mergeHeight
     * divide by these, so they must be set before any box is drawn.
     */
    public double width;
    public double height;
    public RawImage rawImage = null;
    public IDevice device = null;
    public Task<String> task;
    public Thread thread;
    /**
     * Bounds string of the last selected element, kept so the box can be redrawn when the view is
     * resized.
     */
    public String bounds;

    private ObservableList<Attribute> mapAttributes = FXCollections.observableArrayList();
    private Canvas canvas = new Canvas();
    private GraphicsContext gc = canvas.getGraphicsContext2D();
    /**
     * Last drawn box. It is null until the first draw and is used as the sign that the canvas
     * holds something to clear.
     */
    private Rectangle screenRect;

    Dialog<InspectorController.ObjectRepo> dialog;
    TextField txtObjValue;
    TextField txtObjName;
    ComboBox<String> cbRepo;

    private InspectorController inspectorController = new InspectorController();
    /**
     * True only while search selects a match, so the selection listener adds a box without
     * clearing earlier ones and leaves the typed XPath untouched.
     */
    private boolean isMutipleSelection;

    private Document document;
    private DocumentBuilder docBuilder;
    private XPath xPath;
    private XPathExpression xPathExpression;

    /**
     * Dump file that is parsed into the DOM when a capture succeeds; it is static, so all
     * instances share it.
     */
    public static File file;

    /**
     * Links each DOM node to the tree item built for it, so XPath results from the DOM can be
     * turned into tree selections; it is cleared before each capture.
     */
    Map<org.w3c.dom.Node, TreeItem<String>> nodeMap;

    /**
     * Wires the screen once the FXML fields are injected: it starts the debug bridge, builds the
     * DOM parser and the XPath engine, and sets up the handlers and the save dialog.
     */
    public void initialize() {
        nodeMap  = new HashMap<>();
        DebugBridge.init();
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        domFactory.setNamespaceAware(true);
        try {
            // Refusing DOCTYPE declarations keeps the dump parser from loading external entities;
            // if the feature is not supported, the error is printed and setup goes on.
            domFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        try {
            // If this fails, docBuilder stays null, and the capture success handler then skips
            // parsing the dump.
            docBuilder = domFactory.newDocumentBuilder();
        } catch (ParserConfigurationException e1) {
            e1.printStackTrace();
        }
        xPath = XPathFactory.newInstance().newXPath();
        imageView.fitWidthProperty().addListener(new InvalidationListener() {
            // repaint the highlight when the image view is resized
            @Override
            public void invalidated(Observable observable) {
                if(bounds != null){
                    paintControl(bounds);
                }

            }
        });
        // The spinner starts hidden and unmanaged; its managed flag is read as the busy flag by
        // the capture handler.
        progressHandler.setManaged(false);
        progressHandler.setVisible(false);
        btnScreenShot.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // The managed flag of the progress indicator also serves as a busy flag, so a
                // second click does not start another capture. It is reset in the success handler,
                // and by endCapture when the capture ends without one.
                if (progressHandler.isManaged()) return;
                progressHandler.setManaged(true);
                progressHandler.setVisible(true);
                imageView.setVisible(false);
                if (!DebugBridge.isInitialized()) {
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error obtaining Device Screenshot");
                    alert.setContentText("Unable to connect to adb. Check if adb is installed correctly");
                    alert.showAndWait();
                    endCapture();
                    return;
                }
                // Null when no device is chosen or available, in which case the capture ends
                // quietly.
                device = DebugBridge.pickDevice();
                if (device == null) {
                    endCapture();
                    return;
                }
                // A failed capture must not go on with the previous screenshot.
                rawImage = null;
                try {
                    if (screenRect != null) {
                        // Removes the box drawn on the previous screenshot, since its coordinates
                        // belong to the old image.
                        gc.clearRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight());
                    }
                    rawImage = device.getScreenshot();
                    // Saved for scaling: later boxes convert device pixels to view pixels using
                    // these sizes.
                    width = rawImage.width;
                    height = rawImage.height;

                } catch (Exception e) {
                    String msg = "Error taking device screenshot: " + e.getMessage();
                    Alert alert = new Alert(Alert.AlertType.ERROR);
                    alert.setTitle("Error obtaining Device Screenshot");
                    alert.setContentText(msg);
                    alert.showAndWait();
                }
                if (rawImage == null) {
                    endCapture();
                    return;
                }
                // Links from the previous capture point into the old dump, so they are dropped
                // before the task builds a new tree.
                nodeMap.clear();
                // The task gets this controller and runs on its own thread, while its event
                // handlers run on the JavaFX thread.
                task = new ScreenshotTask(AndroidInspectorController.this);
                task.addEventHandler(WorkerStateEvent.WORKER_STATE_SUCCEEDED, new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        progressHandler.setManaged(false);
                        progressHandler.setVisible(false);
                        progressHandler.progressProperty().unbind();
                        imageView.setVisible(true);
                        treeMobileElements.getSelectionModel().clearSelection();
                        treeMobileElements.setShowRoot(false);
                        // Shows the tree held in treeMobileElementRoot once the task succeeds; the
                        // root itself is hidden, so the top element is listed first.
                        treeMobileElements.setRoot(treeMobileElementRoot);
                        treeMobileElementRoot.setExpanded(true);
                        if (docBuilder != null) {
                            try {
                                // The dump is parsed again into a DOM so XPath can run on it, and
                                // parseNodes then links its nodes to the tree items in the same
                                // order.
                                document = docBuilder.parse(file);
                                parseNodes(document.getDocumentElement(), treeMobileElementRoot);
                            } catch (SAXException | IOException e) {
                                LOGGER.error(e.getMessage(), e);
                            }
                        }
                    }
                });
                task.addEventHandler(WorkerStateEvent.WORKER_STATE_FAILED, new EventHandler<WorkerStateEvent>() {
                    @Override
                    public void handle(WorkerStateEvent t) {
                        endCapture();
                        Alert alert = new Alert(Alert.AlertType.ERROR);
                        alert.setTitle("Error obtaining Device Screenshot");
                        alert.setContentText("Error taking device screenshot: " + task.getException().getMessage());
                        alert.showAndWait();
                    }
                });
                // Drops any binding left by an earlier task, then makes the spinner follow this
                // task's progress.
                progressHandler.progressProperty().unbind();
                progressHandler.progressProperty().bind(task.progressProperty());
                thread = new Thread(task);
                thread.start();
            }
        });

        // Any change of the focused item, whether from a click or from search, updates the table,
        // the box and the XPath field.
        treeMobileElements.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<String>>() {

            @Override
            public void changed(ObservableValue<? extends TreeItem<String>> observable, TreeItem<String> oldValue, TreeItem<String> newValue) {
                if (newValue != null) {
                    onEventTestCaseSelectionChanged(newValue);
                }
            }
        });

        //set cell value factory for Design table
        tableDesignAttributeName.setCellValueFactory(new PropertyValueFactory<Attribute, String>("attributeName"));
        tableDesignAttributeValue.setCellValueFactory(new PropertyValueFactory<Attribute, String>("attributeValue"));
        tableDesign.setItems(mapAttributes);

        // The name column takes a sixth of the table width and the value column a quarter.
        tableDesignAttributeName.prefWidthProperty().bind(tableDesign.widthProperty().divide(6));
        tableDesignAttributeValue.prefWidthProperty().bind(tableDesign.widthProperty().divide(4));

        // fit the image to cell border
        imageView.fitHeightProperty().bind(borderPaneImgView.heightProperty());
        imageView.fitWidthProperty().bind(borderPaneImgView.widthProperty());

        // The canvas sits in the same pane as the image, so boxes drawn on it appear over the
        // screenshot.
        borderPaneImgView.getChildren().add(canvas);

        btnSave.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent e) {
                // The current XPath text is copied into the dialog each time, while the name and
                // the repository keep their last values.
                txtObjValue.setText(txtXPath.getText().trim());
                Optional<InspectorController.ObjectRepo> result = dialog.showAndWait();
                if (result.isPresent()) {
                    saveObjectRepo(result.get());
                }
            }
        });

        // Multiple selection lets search mark every match at once.
        treeMobileElements.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);

        btnEval.setOnAction(new EventHandler<ActionEvent>() {
            @Override
            public void handle(ActionEvent event) {
                // get the xpath expression
                String xpath = txtXPath.getText().trim();
                // Old boxes and selections are cleared first, so only the new results show; an
                // empty expression just leaves the view cleared.
                clearRect();
                treeMobileElements.getSelectionModel().clearSelection();
                if(!"".equals(xpath)) {
                    search(xpath);
                }

            }
        });

        txtXPath.setOnKeyPressed(new EventHandler<KeyEvent>() {
            @Override
            public void handle(KeyEvent ke) {
                if (ke.getCode().equals(KeyCode.ENTER)) {
                    btnEval.fire();
                }
            }
        });

        // Editing the expression resets the red error colour that search sets.
        txtXPath.textProperty().addListener((observable, oldValue, newValue) -> {
            txtXPath.setStyle("-fx-control-inner-background: #ffffff");
        });

        dialog = new Dialog<>();
        dialog.setTitle("Save to Object Repositories");
        dialog.setResizable(true);
        dialog.initStyle(StageStyle.UTILITY);

        FXMLLoader fxmlLoader = new FXMLLoader();
        try {
            // The dialog content comes from an FXML resource and its fields are found by id. The
            // repository list holds the file names found in the object repository folder at setup
            // time, and the first one is preselected.
            Node gridPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/SaveXPathDialog.fxml"));
            dialog.getDialogPane().setContent(gridPane);
            cbRepo = (ComboBox<String>) dialog.getDialogPane().lookup("#cbRepo");
            cbRepo.setItems(FXCollections.observableArrayList(Utils.getFileNames(Global.FolderObjRepository)));
            if (cbRepo.getItems().size() > 0) cbRepo.getSelectionModel().select(0);
            txtObjValue = (TextField) dialog.getDialogPane().lookup("#txtValue");
            txtObjName = (TextField) dialog.getDialogPane().lookup("#txtName");
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // OK builds an ObjectRepo from the chosen file and the trimmed name and value; any other
        // button yields null, so showAndWait returns an empty result.
        dialog.setResultConverter(b -> b == ButtonType.OK ? inspectorController.new ObjectRepo(cbRepo.getSelectionModel().getSelectedItem(),
                txtObjName.getText().trim(), txtObjValue.getText().trim()) : null);
        Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
        if (okButton != null) {
            // Consuming the action keeps the dialog open while the name or the value is blank.
            okButton.addEventFilter(ActionEvent.ACTION, ae -> {
                if (txtObjValue.getText().trim().isEmpty() || txtObjName.getText().trim().isEmpty()) {
                    ae.consume();
                }
            });
        }

    }

    /**
     * Loads the chosen repository file, stores the XPath under the name plus .XPath and writes the
     * file back; a name of loginButton gives the key loginButton.XPath.
     */
    public void saveObjectRepo(InspectorController.ObjectRepo objectRepo) {
        BaseProperties prop = new BaseProperties();
        prop.loadLayout(Global.FolderObjRepository + "/" + objectRepo.getFileName());
        prop.setValue(objectRepo.getName() + ".XPath", objectRepo.getValue());
        prop.saveLayout();
    }

    /**
     * Called by the tree selection listener. It clears and refills the attribute table for the
     * item, then draws its box.
     */
    public void onEventTestCaseSelectionChanged(TreeItem<String> selectedItem) {
        try {
            mapAttributes.clear();
            bounds = AttributeManager.getBounds(selectedItem);
            mapAttributes.addAll(AttributeManager.getAttributes(selectedItem));
            // In search mode boxes pile up and the typed expression stays; otherwise a single box
            // is drawn and the field gets the item's generated XPath.
            if(isMutipleSelection){
                 paintMultipleControl(bounds);
            }else{
                 paintControl(bounds);
                txtXPath.setText(getXPath(selectedItem));
            }
            txtXPath.setStyle("-fx-control-inner-background: #ffffff");

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    private String getXPath(TreeItem<String> node) {
        try {
            TreeItem<String> parent = node.getParent();
            List<Attribute> listAttribute = AttributeManager.getAttributes(node);
            int index = 0;
            if (node.getValue() == null) {
                return "/";
            } else {
                index = parent.getChildren().indexOf(node);
            }
            return getXPath(parent) + "/" + getAttributeClass(listAttribute) + "[@index='" + index + "']";
        } catch (Exception e) {
            return "/";
        }
    }

    /**
     * Returns the value of the first attribute named class, ignoring case, or null when there is
     * none.
     */
    private String getAttributeClass(List<Attribute> list) {
        for (Attribute attribute : list) {
            if (attribute.getAttributeName().equalsIgnoreCase("class")) {
                return attribute.getAttributeValue();
            }
        }
        return null;
    }

    /**
     * Bounds have the form "[x1,y1][x2,y2]". Example: "[0,72][1080,240]" gives x=0, y=72 and the
     * opposite corner at 1080,240. The rectangle size is the scaled difference between the two
     * corners.
     */
    private void paintControl(String bounds) {
        try {
            String[] split = bounds.split("\\]\\[");
            String coordinates1 = split[0];
            String coordinates2 = split[1];
            String[] part1 = coordinates1.split(",");
            String x = part1[0].substring(1);
            String y = part1[1];
            String[] part2 = coordinates2.split(",");
            String x2 = part2[0];
            String y2 = part2[1].substring(0, part2[1].length() - 1);

            // Only one box is shown at a time, so the canvas is wiped before drawing.
            if (screenRect != null) {
                gc.clearRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight());
            }
            // The canvas takes the fit size of the image view, so the offsets below fall inside
            // it.
            canvas.setWidth(imageView.getFitWidth());
            canvas.setHeight(imageView.getFitHeight());

            //draw rectangle on element
            screenRect = new Rectangle(mergeWidth(Double.parseDouble(x)) + getBoundWidth(), mergeHeight(Double.parseDouble(y))+ getBoundHeight(),
                    mergeWidth(Double.parseDouble(x2)) - mergeWidth(Double.parseDouble(x)), mergeHeight(Double.parseDouble(y2)) - mergeHeight(Double.parseDouble(y)));
            gc.setFill(javafx.scene.paint.Color.RED);
            gc.setStroke(javafx.scene.paint.Color.RED);
            gc.setLineDashes(3);
            gc.strokeRect(screenRect.getX(), screenRect.getY(), screenRect.getWidth(), screenRect.getHeight());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Same parsing and scaling as paintControl, but the canvas is not cleared, so each match found
     * by search adds its own box.
     */
    private void paintMultipleControl(String bounds) {
        try {
            String[] split = bounds.split("\\]\\[");
            String coordinates1 = split[0];
            String coordinates2 = split[1];
            String[] part1 = coordinates1.split(",");
            String x = part1[0].substring(1);
            String y = part1[1];
            String[] part2 = coordinates2.split(",");
            String x2 = part2[0];
            String y2 = part2[1].substring(0, part2[1].length() - 1);
            canvas.setWidth(imageView.getFitWidth());
            canvas.setHeight(imageView.getFitHeight());

            //draw rectangle on element
            screenRect = new Rectangle(mergeWidth(Double.parseDouble(x)) + getBoundWidth(), mergeHeight(Double.parseDouble(y))+ getBoundHeight(),
                    mergeWidth(Double.parseDouble(x2)) - mergeWidth(Double.parseDouble(x)), mergeHeight(Double.parseDouble(y2)) - mergeHeight(Double.parseDouble(y)));
            gc.setFill(javafx.scene.paint.Color.RED);
            gc.setStroke(javafx.scene.paint.Color.RED);
            gc.setLineDashes(3);
            gc.strokeRect(screenRect.getX(), screenRect.getY(), screenRect.getWidth(), screenRect.getHeight());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Runs the expression on the DOM built from the last dump, whose element names are the class
     * values set by parseNodes, and selects the tree item for each matched node, adding it to the
     * current selection.
     */
    public void search(String xpath)  {
        try {
            xPath.reset();
            xPathExpression = xPath.compile(xpath);
            Object result = xPathExpression.evaluate(document, XPathConstants.NODESET);
            NodeList nodes = (NodeList) result;
            boolean isMatch = false;
            for (int i = 0; i < nodes.getLength(); i++) {
                // The flag is raised only around the select call, because the selection listener
                // runs inside that call.
                isMutipleSelection = true;
                treeMobileElements.getSelectionModel().select(nodeMap.get(nodes.item(i)));
                isMutipleSelection = false;
                isMatch = true;
            }
            // No match, like a bad expression below, turns the field red and leaves nothing
            // selected.
            if(!isMatch){
                treeMobileElements.getSelectionModel().clearSelection();
                txtXPath.setStyle("-fx-control-inner-background: #ff6666");
            }
        } catch (XPathExpressionException e) {
            LOGGER.info("Error");
            txtXPath.setStyle("-fx-control-inner-background: #ff6666");
        } finally {
            // Puts the flag down even if a selection throws.
            isMutipleSelection = false;
        }
    }

    /** Clears the busy flag and the spinner when a capture ends without a new screenshot and dump. */
    private void endCapture() {
        progressHandler.setManaged(false);
        progressHandler.setVisible(false);
        imageView.setVisible(true);
    }

    private void clearRect(){
        if (screenRect != null) {
            gc.clearRect(0, 0, gc.getCanvas().getWidth(), gc.getCanvas().getHeight());
        }
    }

    /**
     * Converts a device x to view pixels using the displayed width of the image; mergeHeight does
     * the same for y with the height.
     */
    private double mergeWidth(double x){
        return x * imageView.getBoundsInParent().getWidth() / width;
    }
    private double mergeHeight(double y) {
        return y * imageView.getBoundsInParent().getHeight() / height;
    }
    /**
     * Half the horizontal gap between the fit area and the shown image, which centres the box when
     * the image does not fill the area; getBoundHeight does the same vertically.
     */
    private double getBoundWidth(){
        return (imageView.getFitWidth() - imageView.getBoundsInParent().getWidth()) / 2;
    }
    private double getBoundHeight(){
        return (imageView.getFitHeight() - imageView.getBoundsInParent().getHeight()) / 2;
    }

    /**
     * Parses a dump with SAX into tree items and returns the first child of the handler's root,
     * expanded; on a parse error it logs the error and returns null.
     */
    public TreeItem<String> readData(File file) {
        TreeItem<String> item = null;
        try {
            SAXParserFactory parserFactory = SAXParserFactory.newInstance();
            parserFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            SAXParser parser = parserFactory.newSAXParser();
            XMLReader reader = parser.getXMLReader();
            TreeItemCreationContentHandler contentHandler = new TreeItemCreationContentHandler();
            reader.setContentHandler(contentHandler);
            reader.parse(file.toURI().toString());
            item = contentHandler.item.getChildren().get(0);
            item.setExpanded(true);
            // Clearing the children of the handler's root detaches the returned item from that
            // temporary root.
            contentHandler.item.getChildren().clear();
        } catch (ParserConfigurationException | SAXException | IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return item;

    }

    /**
     * Walks the DOM and the tree side by side, pairing the i-th DOM child with the i-th tree child
     * and recording each pair in nodeMap. Each element named node is first renamed to its class
     * attribute, so expressions can name classes directly, as in //Button.
     */
    private void parseNodes(org.w3c.dom.Node node, TreeItem<String> treeItem){
        if (node.getNodeName().equals("node")){
            document.renameNode(node, null, node.getAttributes().getNamedItem("class").getNodeValue());
        }
        nodeMap.put(node, treeItem);
        NodeList nodes = node.getChildNodes();
        ObservableList<TreeItem<String>> children = treeItem.getChildren();
        for(int i = 0; i < nodes.getLength(); i++){
            org.w3c.dom.Node currentNode = nodes.item(i);
            TreeItem<String> item = children.get(i);
            // Only elements are descended into, but the index still counts every child node.
            if (currentNode.getNodeType() == org.w3c.dom.Node.ELEMENT_NODE) {
                parseNodes(currentNode, item);
            }

        }
    }

    /**
     * Shuts down the debug bridge started in initialize.
     */
    public void terminate(){
        DebugBridge.terminate();
    }


}
