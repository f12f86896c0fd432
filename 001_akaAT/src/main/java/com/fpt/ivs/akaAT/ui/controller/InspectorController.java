/*
 * Runs a JavaFX web-page inspector: a WebView loads pages, a tree mirrors the loaded page's
 * elements, and a locator field shows an XPath or id for the chosen element. After each successful
 * load the page is serialized and re-parsed into a private XML copy with lowercased element names;
 * typed XPath expressions are evaluated against that copy. The tree is built from the live page,
 * and an injected script reports the element under the pointer back through a Java bridge. Tree
 * selection highlights the element in the page and fills the locator field, and a save dialog
 * stores the locator under a name in an object-repository file. nodeMap, doc, prevXPath,
 * inspectMode and isXPathInspect are shared by all these handlers.
 */
package com.fpt.ivs.akaAT.ui.controller;

import com.fpt.ivs.akaAT.common.BaseProperties;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Stack;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Worker;
import javafx.concurrent.Worker.State;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyCodeCombination;
import javafx.scene.input.KeyCombination;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.web.WebHistory;
import javafx.scene.web.WebView;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import netscape.javascript.JSObject;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class InspectorController {
	private static final Logger LOGGER = LogManager.getLogger(InspectorController.class);

	@FXML
	TreeView<NodeHtml> treeView;
	@FXML
	WebView webView;
	@FXML
	Button btnBack, btnNext, btnReload, btnGo;
	@FXML
	ToggleButton btnInspect;
	@FXML
	Button btnEval, btnSave;
	@FXML
	TextField txtURL, txtXpath;
	@FXML
	ComboBox<String> cbInspectType;
	@FXML
	ProgressBar progress;
	@FXML
	ComboBox<UserAgent> cbUA;

	/**
	 * Built in initialize from SaveXPathDialog.fxml by id lookups rather than FXML injection, so
	 * these fields stay null if that resource fails to load.
	 */
	Dialog<ObjectRepo> dialog;
	TextField txtObjValue, txtObjName;
	ComboBox<String> cbRepo;
	Label lbValue;

	/**
	 * The XPath last highlighted by evaluate; its outline is removed before the next highlight,
	 * and an empty value means there is nothing to remove.
	 */
	private String prevXPath = "";

	/**
	 * Keys are nodes of the live page document, not of doc; filled by buildTree and read by
	 * selectNode, evaluateId and evaludateAndSelectNode. Items added lazily in
	 * onNodeSelectionChanged are never entered here.
	 */
	private Map<Node, TreeItem<NodeHtml>> nodeMap;
	/**
	 * Mirrors the page-global JavaScript variable inspectMode; toggled by btnInspect and cleared
	 * by a primary click on the page.
	 */
	private boolean inspectMode;
	/**
	 * True while the combo shows "XPath", false for "Id"; decides what the locator field is filled
	 * with, how Eval reads it, and the key suffix used when saving.
	 */
	private boolean isXPathInspect;
	private XPath xPath;
	private XPathExpression xPathExpression;
	/**
	 * Parsed copy of the page, used only for XPath evaluation; if a re-parse fails it keeps the
	 * previous page's copy.
	 */
	private Document doc;

	public void initialize() throws ParserConfigurationException, IOException {
		nodeMap = new HashMap<Node, TreeItem<NodeHtml>>();
		inspectMode = false;
		isXPathInspect = true;
		xPath = XPathFactory.newInstance().newXPath();

		// The first item is selected before the listener is attached, so isXPathInspect keeps the
		// true default set above.
		ObservableList<String> inspectTypeList = FXCollections.observableArrayList("XPath", "Id");
		cbInspectType.setItems(inspectTypeList);
		cbInspectType.getSelectionModel().selectFirst();
		cbInspectType.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable, String oldValue, String newValue) {
				if ("Id".equals(newValue)) {
					isXPathInspect = false;
				} else {
					isXPathInspect = true;
				}
			}
		});

		// Also receives null when the selection is cleared, which onNodeSelectionChanged ignores.
		treeView.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<Object>() {
			@Override
			public void changed(ObservableValue<?> observable, Object oldValue, Object newValue) {
				onNodeSelectionChanged((TreeItem<NodeHtml>) newValue);
			}
		});

		// Seven label/user-agent pairs; the first is selected before the listener is added, so the
		// engine keeps its own default string until the user picks another.
		ObservableList<UserAgent> uaList = FXCollections.observableArrayList(
				new UserAgent("WebKit (Default)",
						"Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/602.1 (KHTML, like Gecko) JavaFX/8.0 Safari/602.1"),
				new UserAgent("Chrome 58",
						"Mozilla/5.0 (Windows NT 6.1) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/58.0.3029.110 Safari/537.36"),
				new UserAgent("Firefox 53",
						"Mozilla/5.0 (Windows NT 6.1; Win64; x64; rv:53.0) Gecko/20100101 Firefox/53.0"),
				new UserAgent("IE 11", "Mozilla/5.0 (Windows NT 6.1; WOW64; Trident/7.0; AS; rv:11.0) like Gecko"),
				new UserAgent("IE 8",
						"Mozilla/5.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; GTB7.4; InfoPath.2; SV1; .NET CLR 3.3.69573; WOW64; en-US)"),
				new UserAgent("Safari",
						"Mozilla/5.0 (Macintosh; Intel Mac OS X 10_9_3) AppleWebKit/537.75.14 (KHTML, like Gecko) Version/7.0.3 Safari/7046A194A"),
				new UserAgent("Android WebKit",
						"Mozilla/5.0 (Linux; U; Android 4.0.3; ko-kr; LG-L160L Build/IML74K) AppleWebkit/534.30 (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30"));
		cbUA.setItems(uaList);
		cbUA.getSelectionModel().selectFirst();
		cbUA.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<UserAgent>() {
			@Override
			public void changed(ObservableValue<? extends UserAgent> observable, UserAgent oldValue, UserAgent newValue) {
				// Reloading makes the page request again with the new string, and the load worker
				// then rebuilds the tree.
				webView.getEngine().setUserAgent(newValue.getUAString());
				webView.getEngine().reload();
			}
		});

		Worker<Void> worker = webView.getEngine().getLoadWorker();

		DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the parsed elements carry no namespace, so plain XPath name
		// steps such as //div can match them.
		domFactory.setNamespaceAware(false);
		// the parsed markup comes from web pages, so no external entities or DTDs are loaded
		domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		domFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		domFactory.setExpandEntityReferences(false);

		// On SUCCEEDED: serialize the live page, re-parse it into doc, rebuild the tree, install
		// the bridge and hover script, then hide the progress bar and show the final URL. Other
		// states than SUCCEEDED and RUNNING leave the view unchanged.
		worker.stateProperty().addListener((observable, oldState, newState) -> {
			if (newState == State.SUCCEEDED) {
				Document document = webView.getEngine().getDocument();

				try {
					DocumentBuilder docBuilder = domFactory.newDocumentBuilder();
					// getStringFromDocument returns null on failure; the StringReader then throws
					// and the catch below leaves doc as it was.
					InputSource is = new InputSource(new StringReader(getStringFromDocument(document)));
					doc = docBuilder.parse(is);
					// Lowercasing lets XPath typed in lower case match element names whatever case
					// the live DOM reports.
					renameNodes(doc, doc.getDocumentElement());
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Built from the live document rather than doc, so nodeMap is keyed by nodes of
				// the page that the hover script reports from.
				buildTree(document);

				JSObject window = (JSObject) webView.getEngine().executeScript("window");
				// Set after every successful load so the newly loaded page's script can call
				// window.java.selectNode.
				window.setMember("java", new JsBridge());
				// Adds a translucent fixed overlay div with id 'inspector' to the body. On every
				// mouse move it hides the overlay and reports the element under the pointer to
				// Java; while the page's inspectMode is true it resizes the overlay to cover that
				// element's bounding rectangle.
				StringBuffer script = new StringBuffer();
				script.append("var iDiv = document.createElement('div');");
				script.append("iDiv.id='inspector';");
				script.append("iDiv.style.cssText='top:20px;left:10px;background:#0066ff;opacity:0.3;z-index:10000;display: block;position:fixed;';");
				script.append("document.getElementsByTagName('body')[0].appendChild(iDiv);");
				script.append("var inspector = document.getElementById('inspector');");

				// This page variable starts false on every load even if the Java field is still
				// true; selectNode sets it back to true on the next hover.
				script.append("var inspectMode = false;");
				script.append("document.addEventListener('mousemove', function(e) {");
				script.append("inspector.style.display = 'none';");
				script.append("java.selectNode(document.elementFromPoint(e.clientX, e.clientY));");
				script.append(
						"if (inspectMode == true) {var element = document.elementFromPoint(e.clientX, e.clientY);");
				script.append("var rect = element.getBoundingClientRect();");
				script.append("inspector.style.display = 'block';");
				script.append("inspector.style.top = rect.top + 'px';");
				script.append("inspector.style.left = rect.left + 'px';");
				script.append("inspector.style.width = element.offsetWidth + 'px';");
				script.append("inspector.style.height = element.offsetHeight + 'px';");
				script.append("}");
				script.append("});");

				webView.getEngine().executeScript(script.toString());
				progress.setVisible(false);
				txtURL.setText(webView.getEngine().getLocation());
			} else if (newState == State.RUNNING) {
				progress.setVisible(true);
			}
		});

		progress.progressProperty().bind(worker.progressProperty());

		// Deferred until initialize has returned; the URL read here may not be final yet because
		// loading is asynchronous, so the SUCCEEDED handler sets it again.
		Platform.runLater(() -> {
			webView.getEngine().load("http://www.google.com");
			txtURL.setText(webView.getEngine().getLocation());
		});

		webView.setOnMouseClicked(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent mouse) {
				// A primary click ends inspect mode. fire() toggles the button and runs its
				// handler, which flips inspectMode, and the next two lines leave both the Java
				// field and the page variable false.
				if (mouse.getButton() == MouseButton.PRIMARY) {
					if (inspectMode) {
						btnInspect.fire();
						inspectMode = false;
						webView.getEngine().executeScript("inspectMode = false;");
					}
				}
			}
		});

		webView.setOnMouseMoved(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				// Switching back to single selection lets onNodeSelectionChanged copy the hovered
				// element's locator into the field again after an evaluation has switched the tree
				// to multiple selection.
				if (inspectMode) {
					treeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
				}
			}
		});

		treeView.setOnMousePressed(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				treeView.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);
			}
		});

		webView.sceneProperty().addListener((observableScene, oldScene, newScene) -> {
			// Registered on the scene, so Ctrl+J toggles inspect mode whichever control has focus;
			// it is added only when the view first gets a scene.
			if (oldScene == null && newScene != null) {
				// register the inspect shortcut once the view is attached to a scene
				newScene.addEventHandler(KeyEvent.KEY_RELEASED, new EventHandler<KeyEvent>() {
					KeyCombination keyComb = new KeyCodeCombination(KeyCode.J, KeyCombination.CONTROL_DOWN);

					public void handle(KeyEvent event) {
						if (keyComb.match(event)) {
							btnInspect.fire();
						}
					}
				});
			}
		});

		btnBack.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				WebHistory history = webView.getEngine().getHistory();
				ObservableList<WebHistory.Entry> entryList = history.getEntries();
				int currentIndex = history.getCurrentIndex();

				Platform.runLater(() -> {
					// Steps back only when an earlier entry exists; otherwise go(0) stays put.
					// Example: three entries at index 0 give 0, and at index 2 give -1.
					int index = entryList.size() > 1 && currentIndex > 0 ? -1 : 0;
					history.go(index);
					txtURL.setText(webView.getEngine().getLocation());
				});
			}
		});

		btnNext.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				WebHistory history = webView.getEngine().getHistory();
				ObservableList<WebHistory.Entry> entryList = history.getEntries();
				int currentIndex = history.getCurrentIndex();

				Platform.runLater(() -> {
					// Steps forward only when a later entry exists. Example: three entries at
					// index 1 give +1, and at index 2 give 0.
					int index = entryList.size() > 1 && currentIndex < entryList.size() - 1 ? 1 : 0;
					history.go(index);
					txtURL.setText(webView.getEngine().getLocation());
				});
			}
		});

		btnReload.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				Platform.runLater(() -> {
					webView.getEngine().reload();
				});
			}
		});

		btnGo.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				Platform.runLater(() -> {
					webView.getEngine().load(txtURL.getText().trim());
				});
			}
		});

		btnInspect.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				inspectMode = !inspectMode;
				// Pushes the new state into the page, for example "inspectMode = true;".
				webView.getEngine().executeScript("inspectMode = " + inspectMode + ";");
			}
		});

		btnEval.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				if (isXPathInspect) {
					evaludateAndSelectNode(txtXpath.getText().trim());
				} else {
					evaluateId(txtXpath.getText().trim());
				}
			}
		});

		btnSave.setOnAction(new EventHandler<ActionEvent>() {
			public void handle(ActionEvent e) {
				txtObjValue.setText(txtXpath.getText().trim());
				if (isXPathInspect) {
					lbValue.setText("XPath:");
				} else {
					lbValue.setText("Id: ");
				}
				// The dialog is modal; the Optional is empty on Cancel because the result
				// converter returns null for any button but OK.
				Optional<ObjectRepo> result = dialog.showAndWait();
				if (result.isPresent()) {
					saveObjectRepo(result.get());
				}
			}
		});

		txtURL.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode().equals(KeyCode.ENTER)) {
					Platform.runLater(() -> {
						webView.getEngine().load(txtURL.getText().trim());
					});
				}
			}
		});

		txtXpath.setOnKeyPressed(new EventHandler<KeyEvent>() {
			@Override
			public void handle(KeyEvent ke) {
				if (ke.getCode().equals(KeyCode.ENTER)) {
					Platform.runLater(() -> {
						// The caret position is saved because evaluation can change the tree
						// selection, which may rewrite the field's text and move the caret.
						int p = txtXpath.getCaretPosition();
						if (isXPathInspect) {
							evaludateAndSelectNode(txtXpath.getText().trim());
						} else {
							evaluateId(txtXpath.getText().trim());
						}
						txtXpath.positionCaret(p);
					});
				}
			}
		});

		txtXpath.textProperty().addListener((observable, oldValue, newValue) -> {
			// Any edit clears the red background that a failed evaluation leaves behind.
			txtXpath.setStyle("-fx-control-inner-background: #ffffff");
		});

		dialog = new Dialog<>();
		dialog.setTitle("Save to Object Repositories");
		dialog.setResizable(true);
		dialog.initStyle(StageStyle.UTILITY);

		FXMLLoader fxmlLoader = new FXMLLoader();
		javafx.scene.Node gridPane;
		try {
			gridPane = fxmlLoader.load(getClass().getClassLoader().getResourceAsStream("view/SaveXPathDialog.fxml"));
			dialog.getDialogPane().setContent(gridPane);
			cbRepo = (ComboBox<String>) dialog.getDialogPane().lookup("#cbRepo");
			// Offers the file names found in the object-repository folder, preselecting the first
			// when there is at least one.
			cbRepo.setItems(FXCollections.observableArrayList(Utils.getFileNames(Global.FolderObjRepository)));
			if(cbRepo.getItems().size()>0) {
				cbRepo.getSelectionModel().select(0);
			}
			txtObjValue = (TextField) dialog.getDialogPane().lookup("#txtValue");
			txtObjName = (TextField) dialog.getDialogPane().lookup("#txtName");
			lbValue = (Label) dialog.getDialogPane().lookup("#lbValue");
		} catch (IOException e1) {
			LOGGER.error(e1.getMessage(), e1);
		}

		dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);

		// Control logic for displaying Dialog
		dialog.setResultConverter(new Callback<ButtonType, ObjectRepo>() {
			@Override
			public ObjectRepo call(ButtonType b) {
				// OK yields the chosen repository file with the trimmed name and value; any other
				// button yields null.
				if (b == ButtonType.OK) {
					return new ObjectRepo(cbRepo.getSelectionModel().getSelectedItem(), txtObjName.getText().trim(),
							txtObjValue.getText().trim());
				}
				return null;
			}
		});

		final Button okButton = (Button) dialog.getDialogPane().lookupButton(ButtonType.OK);
		if (okButton != null) {
			// Consuming the action keeps the dialog open while the name or value is blank.
			okButton.addEventFilter(ActionEvent.ACTION, ae -> {
				if (txtObjValue.getText().trim().isEmpty() || txtObjName.getText().trim().isEmpty()) {
					ae.consume();
				}
			});
		}
	}

	/**
	 * Loads the repository file named in the dialog result and sets one key: the entry name plus
	 * ".XPath" or ".Id", chosen by the current mode. Example: name "loginBtn" in XPath mode gives
	 * key "loginBtn.XPath". saveLayout is called last.
	 */
	public void saveObjectRepo(ObjectRepo objectRepo) {
		BaseProperties prop = new BaseProperties();
		prop.loadLayout(Global.FolderObjRepository + "/" + objectRepo.fileName);
		if(isXPathInspect) {
			prop.setValue(objectRepo.getName()+".XPath", objectRepo.getValue());
		}else{
			prop.setValue(objectRepo.getName()+".Id", objectRepo.getValue());
		}
		prop.saveLayout();
	}

	private void buildTree(Document document) {
		// A null document leaves the previous tree and nodeMap in place.
		if (document == null) {
			return;
		}

		nodeMap.clear();
		NodeList lstNode = document.getChildNodes();
		NodeHtml nodeHtml = new NodeHtml(document);
		TreeItem<NodeHtml> root = new TreeItem<NodeHtml>(nodeHtml);
		nodeMap.put(nodeHtml.getNode(), root);
		root.setExpanded(true);

		addChildTreeItem(root, lstNode);
		treeView.setRoot(root);
		// The root wraps the document node itself and is hidden, so the top-level element appears
		// as the first visible row.
		treeView.setShowRoot(false);
	}

	/**
	 * Recursively adds only document and element nodes, so text and comment nodes get no tree item
	 * here; each item is added to nodeMap after its subtree is built.
	 */
	private void addChildTreeItem(TreeItem<NodeHtml> treeItem, NodeList lstNode) {
		// Add child:
		for (int i = 0; i < lstNode.getLength(); i++) {
			Node node = lstNode.item(i);
			if (node.getNodeType() == Node.DOCUMENT_NODE || node.getNodeType() == Node.ELEMENT_NODE) {
				NodeHtml nodeHtml = new NodeHtml(lstNode.item(i));
				TreeItem<NodeHtml> treeItemChild = new TreeItem<NodeHtml>(nodeHtml);
				treeItem.getChildren().add(treeItemChild);
				addChildTreeItem(treeItemChild, lstNode.item(i).getChildNodes());
				nodeMap.put(nodeHtml.getNode(), treeItemChild);
			}
		}
	}

	public void onNodeSelectionChanged(TreeItem<NodeHtml> selectedItem) {
		if (selectedItem == null) {
			return;
		}
		if (selectedItem.getChildren() == null) {
			return;
		}
		// Lazy fill for items that have no tree children although their node has children, such as
		// an element holding only text. Every child node, text included, becomes an item, but none
		// of them is added to nodeMap.
		if (selectedItem.getChildren().isEmpty() && selectedItem.getValue().getNode().hasChildNodes()) {
			NodeList lstNode = selectedItem.getValue().getNode().getChildNodes();

			// add the children elements:
			for (int i = 0; i < lstNode.getLength(); i++) {
				selectedItem.getChildren().add(new TreeItem<NodeHtml>(new NodeHtml(lstNode.item(i))));
			}
			selectedItem.setExpanded(true);
		}

		if (selectedItem.getValue().getNode().getNodeType() == Node.ELEMENT_NODE) {
			// Highlights the element in the page using the XPath computed when its NodeHtml was
			// created.
			evaluate(selectedItem.getValue().getXpath());
			// evaludateAndSelectNode switches the tree to multiple selection, so selecting its
			// matches does not overwrite the expression the user typed.
			if(treeView.getSelectionModel().getSelectionMode() == SelectionMode.SINGLE) {
				if(isXPathInspect) {
					txtXpath.setText(selectedItem.getValue().getXpath());
				}else {
					txtXpath.setText(selectedItem.getValue().getId());
				}
				
			}
		}
	}

	// escapes text for use inside a double-quoted JavaScript string literal
	private static String escapeJs(String value) {
		// Backslashes are escaped first so the backslashes added by later replacements are not
		// doubled. Example: a"b becomes a\"b.
		return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r");
	}

	/**
	 * Builds one script run on the live page. It first removes the outline from every node matched
	 * by prevXPath, then outlines each match of the new XPath with a red dashed line. The overlay
	 * is moved over each match in turn, so it ends on the last one. The script relies on the
	 * inspector variable defined by the load-time script.
	 */
	private void evaluate(String xpath) {
		StringBuffer script = new StringBuffer();

		if (!prevXPath.isEmpty()) {
			script.append("var element1 = document.evaluate(\"");
			script.append(escapeJs(prevXPath));
			script.append("\",document, null, XPathResult.ANY_TYPE, null );");
			script.append("if (element1 != null) {");
			script.append("var thisNode = element1.iterateNext();");
			script.append("while (thisNode) {");
			script.append("inspector.onclick=function(){inspector.style.display = 'none';};");
			script.append("thisNode.style.removeProperty (\"outline\");");
			script.append("thisNode = element1.iterateNext();");
			script.append("}");
			script.append("}");
		}

		script.append("var element = document.evaluate(\"");
		script.append(escapeJs(xpath));
		script.append("\",document, null, XPathResult.ANY_TYPE, null );");
		script.append("if (element != null) {");
		script.append("var thisNode = element.iterateNext();");
		script.append("while (thisNode) {");
		script.append("thisNode.style.outline = '#f00 dashed 2px';");
		script.append("var rect = thisNode.getBoundingClientRect();");
		script.append("inspector.style.display = 'block';");
		script.append("inspector.style.top = rect.top + 'px';");
		script.append("inspector.style.left = rect.left + 'px';");
		script.append("inspector.style.width = thisNode.offsetWidth + 'px';");
		script.append("inspector.style.height = thisNode.offsetHeight + 'px';");
		script.append("thisNode = element.iterateNext();");
		script.append("}");
		script.append("}");

		prevXPath = xpath;

		webView.getEngine().executeScript(script.toString());
	}

	/**
	 * Identity-transforms the DOM into indented markup text, or returns null if the transform
	 * fails.
	 */
	public String getStringFromDocument(Document doc) {
		try {
			DOMSource domSource = new DOMSource(doc);
			StringWriter writer = new StringWriter();
			StreamResult result = new StreamResult(writer);
			TransformerFactory tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(domSource, result);
			return writer.toString();
		} catch (TransformerException ex) {
			ex.printStackTrace();
			return null;
		}
	}

	/**
	 * Renames with a null namespace to the lowercased name and recurses only into element
	 * children.
	 */
	private void renameNodes(Document d, Node node) {
		d.renameNode(node, null, node.getNodeName().toLowerCase());
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node currentNode = nodes.item(i);
			if (currentNode.getNodeType() == Node.ELEMENT_NODE) {
				renameNodes(d, currentNode);
			}
		}
	}

	public static String getRelativeXPath(Node n) {
		if (null == n)
			return null;
		Node parent = null;
		Stack<Node> hierarchy = new Stack<Node>();
		StringBuffer buffer = new StringBuffer();

		// check if current node have ID attribute
		if (n.hasAttributes()) {
			Element element = (Element) n;
			if (element.hasAttribute("id")) {
				buffer.append("/" + element.getNodeName().toLowerCase() + "[" + "@id=" + "'"
						+ element.getAttribute("id") + "']");
				return buffer.toString();
			}
		}

		hierarchy.push(n);

		switch (n.getNodeType()) {
		case Node.ATTRIBUTE_NODE:
			parent = ((Attr) n).getOwnerElement();
			break;

		case Node.ELEMENT_NODE:
			parent = n.getParentNode();
			break;

		case Node.DOCUMENT_NODE:
			parent = n.getParentNode();
			break;

		default:
			parent = null;
			break;
		}

		// Records whether the climb stopped at an ancestor with an id, which decides below whether
		// the first step starts with a slash.
		boolean hasId = false;
		while ((null != parent) && parent.getNodeType() != Node.DOCUMENT_NODE) {
			hierarchy.push(parent);
			if (parent.getNodeType() == Node.ELEMENT_NODE && parent.hasAttributes()) {
				Element element2 = (Element) parent;
				if (element2.hasAttribute("id")) {
					hasId = true;
					break;
				}
			}

			parent = parent.getParentNode();
		}

		Object obj = null;
		// The stack pops from the outermost pushed node down to n, so steps are written top-down.
		while (!hierarchy.isEmpty() && null != (obj = hierarchy.pop())) {
			Node node = (Node) obj;
			boolean handled = false;
			String nodeName = node.getNodeName().toLowerCase();

			if (node.getNodeType() == Node.ELEMENT_NODE) {
				Element e = (Element) node;

				// The first step gets a leading slash only when it is an id ancestor; after that
				// every step does.
				if (buffer.length() != 0 || (buffer.length() == 0 && hasId) ) {
					buffer.append("/");
				}
				buffer.append(nodeName);
				if (node.hasAttributes()) {
					// check if current node have ID attribute
					if (e.hasAttribute("id")) {
						buffer.append("[" + "@id=" + "'" + e.getAttribute("id") + "']");
						handled = true;
					} else if (e.hasAttribute("name")) {
						buffer.append("[" + "@name=" + "'" + e.getAttribute("name") + "']");
						handled = true;
					}
				}
				// Example: an li preceded by two li siblings and one p counts 1 + 2 and gets [3].
				if (!handled && !"HTML".equalsIgnoreCase(nodeName) && !"body".equalsIgnoreCase(nodeName)) {
					// handle the Element number
					int prev_siblings = 1;
					Node prev_sibling = node.getPreviousSibling();
					while (null != prev_sibling) {
						if (prev_sibling.getNodeType() == node.getNodeType()) {
							if (prev_sibling.getNodeName().equalsIgnoreCase(node.getNodeName())) {
								prev_siblings++;
							}
						}
						prev_sibling = prev_sibling.getPreviousSibling();
					}
					buffer.append("[" + prev_siblings + "]");
				}
			} else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
				buffer.append("/@");
				buffer.append(node.getNodeName().toLowerCase());
			}
		}
		return buffer.toString();
	}

	/**
	 * Marks the field red first; it turns white only if the compiled expression matches at least
	 * one node in doc. Zero matches or a syntax error leave it red. The tree is cleared and put
	 * into multiple selection. With exactly one match, the tree items showing the same element are
	 * selected; with any match, the page highlights all matches.
	 */
	private void evaludateAndSelectNode(String xpath) {
		txtXpath.setStyle("-fx-control-inner-background: #ff6666");
		try {
			treeView.getSelectionModel().clearSelection();
			xPathExpression = xPath.compile(xpath);
			Object result = xPathExpression.evaluate(doc, XPathConstants.NODESET);
			NodeList nodes = (NodeList) result;
			Node node = null;
			boolean isMatch = false;
			treeView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
			int l = nodes.getLength();
			if (l > 0) {
				if (l < 2) {
					for (int i = 0; i < nodes.getLength(); i++) {
						node = nodes.item(i);
						// doc and the tree come from different DOMs, so nodes are matched by
						// comparing their computed relative XPaths, case-insensitively.
						for (Map.Entry<Node, TreeItem<NodeHtml>> entry : nodeMap.entrySet()) {
							if(getRelativeXPath(node).equalsIgnoreCase(getRelativeXPath(entry.getKey()))) {
								treeView.getSelectionModel().select(entry.getValue());
							}
						}
						treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex());
					}

				}
				txtXpath.setStyle("-fx-control-inner-background: #ffffff");
				evaluate(xpath);
				isMatch = true;
			}
			if (isMatch) {
				txtXpath.setStyle("-fx-control-inner-background: #ffffff");
			}

		} catch (XPathExpressionException e) {
			txtXpath.setStyle("-fx-control-inner-background: #ff6666");
		}

	}

	/**
	 * Marks the field red, then selects and scrolls to each tree item whose element id equals the
	 * text exactly, turning the field white on a match. In single-selection mode only the last
	 * match visited stays selected. An empty entry is not searched and leaves the field red.
	 */
	private void evaluateId(String id) {
		txtXpath.setStyle("-fx-control-inner-background: #ff6666");
		NodeHtml node = null;
		if (!"".equals(id)) {
			for (Map.Entry<Node, TreeItem<NodeHtml>> entry : nodeMap.entrySet()) {
				node = entry.getValue().getValue();
				if (id.equals(node.getId())) {
					TreeItem<NodeHtml> item = entry.getValue();
					item.setExpanded(true);
					treeView.getSelectionModel().select(item);
					treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex());
					txtXpath.setStyle("-fx-control-inner-background: #ffffff");
				}
			}
		}
	}

	/**
	 * Called from the page on every mouse move; it acts only in inspect mode and for DOM nodes. It
	 * re-sets the page variable to true, since a new load resets it. Nodes without a tree item,
	 * such as text, are ignored.
	 */
	public void selectNode(Object node) {
		if (node instanceof Node && inspectMode) {
			webView.getEngine().executeScript("inspectMode = true;");
			TreeItem<NodeHtml> item = nodeMap.get(node);
			if (item != null) {
				item.setExpanded(true);
				treeView.getSelectionModel().select(item);
				treeView.scrollTo(treeView.getSelectionModel().getSelectedIndex());
			}
		}
	}

	/** What the page's window.java exposes: only the call the injected inspector script makes. */
	public class JsBridge {
		public void selectNode(Object node) {
			InspectorController.this.selectNode(node);
		}
	}

	/**
	 * Combo item whose toString gives the label shown in the list.
	 */
	class UserAgent {

		String name;
		String uaString;

		public UserAgent(String n, String ua) {
			this.name = n;
			this.uaString = ua;
		}

		@Override
		public String toString() {
			return name;
		}

		public String getUAString() {
			return uaString;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Value of a tree item. The constructor fixes its label text, id and XPath once, when the item
	 * is created.
	 */
	class NodeHtml {
		Node node;
		String text;
		String xpath;
		String id;

		public String getXpath() {
			return xpath;
		}

		public NodeHtml(Node node) {
			this.node = node;
			StringBuffer name = new StringBuffer();
			switch (node.getNodeType()) {
			case Node.ELEMENT_NODE:
				id = ((Element) node).getAttribute("id");
				// Example: an element with tag DIV and attribute class="Main" gives "<DIV
				// class="Main">", later shown as "<div class="Main">".
				name.append('<').append(node.getNodeName());

				NamedNodeMap attrs = node.getAttributes();
				int attrCount = attrs != null ? attrs.getLength() : 0;
				for (int i = 0; i < attrCount; ++i) {
					Node attr = attrs.item(i);
					name.append(' ').append(attr.getNodeName()).append("=\"").append(attr.getNodeValue()).append('"');
				}

				name.append('>');
				break;
			case Node.TEXT_NODE:
				if (!node.getTextContent().isEmpty())
					name.append(node.getTextContent());
				break;
			default:
				name.append('<').append(node.getNodeName()).append('>');
			}
			String nameStr = name.toString();
			int firstSpace = nameStr.indexOf(" ");
			// Only the part before the first space is lowercased, so attribute values keep their
			// case.
			if(firstSpace>0) {
				text = nameStr.substring(0, firstSpace).toLowerCase() + nameStr.substring(firstSpace);
			}else {
				text = nameStr.toLowerCase();
			}
			// For nodes that are neither elements nor attributes the relative path is empty,
			// giving "/".
			xpath = "/" + getRelativeXPath(node);
		}

		public String getFullXPath(Node n) {
			if (null == n)
				return null;
			Node parent = null;
			Stack<Node> hierarchy = new Stack<Node>();
			StringBuffer buffer = new StringBuffer();

			hierarchy.push(n);

			switch (n.getNodeType()) {
			case Node.ATTRIBUTE_NODE:
				parent = ((Attr) n).getOwnerElement();
				break;

			case Node.ELEMENT_NODE:
				parent = n.getParentNode();
				break;

			case Node.DOCUMENT_NODE:
				parent = n.getParentNode();
				break;

			default:
				parent = null;
				break;
			}

			while ((null != parent) && parent.getNodeType() != Node.DOCUMENT_NODE) {
				hierarchy.push(parent);
				parent = parent.getParentNode();
			}

			Object obj = null;
			while (!hierarchy.isEmpty() && null != (obj = hierarchy.pop())) {
				Node node = (Node) obj;
				boolean handled = false;

				if (node.getNodeType() == Node.ELEMENT_NODE) {
					Element e = (Element) node;

					// the topmost element is written without separator or predicate
					if (buffer.length() == 0) {
						buffer.append(node.getNodeName());
					} else {
						buffer.append("/");

						buffer.append(node.getNodeName());

						if (node.hasAttributes()) {
							// check if current node have ID attribute
							if (e.hasAttribute("id")) {
								buffer.append("[" + "@id=" + "'" + e.getAttribute("id") + "']");
								handled = true;
							} else if (e.hasAttribute("name")) {
								buffer.append("[" + "@name=" + "'" + e.getAttribute("name") + "']");
								handled = true;
							}
						}

						if (!handled) {

							// handle the Element number
							int prev_siblings = 1;
							Node prev_sibling = node.getPreviousSibling();
							while (null != prev_sibling) {
								if (prev_sibling.getNodeType() == node.getNodeType()) {
									if (prev_sibling.getNodeName().equalsIgnoreCase(node.getNodeName())) {
										prev_siblings++;
									}
								}
								prev_sibling = prev_sibling.getPreviousSibling();
							}
							buffer.append("[" + prev_siblings + "]");
						}
					}
				} else if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
					buffer.append("/@");
					buffer.append(node.getNodeName());
				}
			}

			return buffer.toString();
		}

		@Override
		public String toString() {
			return text;
		}

		public Node getNode() {
			return node;
		}

		public String getId() {
			// Never returns null, so callers can compare with equals directly.
			return id != null ? id : "";
		}
	}

	/**
	 * Result of the save dialog: repository file name, entry name and locator value.
	 */
	class ObjectRepo {
		private String fileName;
		private String name;
		private String value;

		public ObjectRepo() {

		}

		public ObjectRepo(String fileName, String name, String value) {
			this.fileName = fileName;
			this.name = name;
			this.value = value;
		}

		public String getFileName() {
			return fileName;
		}

		public void setFileName(String fileName) {
			this.fileName = fileName;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getValue() {
			return value;
		}

		public void setValue(String value) {
			this.value = value;
		}
	}

}
