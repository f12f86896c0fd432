/*
 * SAX handler that mirrors the XML into a TreeItem tree, starting from an empty root. item is a
 * cursor that startElement moves down into each new child and endElement moves back up to its
 * parent. Elements with a class attribute also have all their attributes registered with
 * AttributeManager under their tree item.
 */
package com.fpt.ivs.akaAT.android;

import com.fpt.ivs.akaAT.object.Attribute;

import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.TreeItem;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class create XML tree and return to {@link AndroidInspectorController Controller}
 */
public class TreeItemCreationContentHandler extends DefaultHandler {

	public TreeItem<String> item = new TreeItem<>();

	public void endElement(String uri, String localName, String qName) throws SAXException {

		item = item.getParent();
		item.setExpanded(true);

	}
	
	/**
	 * Getting elements' information of XML file given before.
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {

		String className = attributes.getValue("class");
		// Elements without a class get an empty, expanded item but no attribute list, so
		// AttributeManager returns null for them.
		if (className == null) {
			TreeItem<String> treeItem = new TreeItem<>();
			treeItem.setExpanded(true);

			item.getChildren().add(treeItem);
			item = treeItem;
			return;
		}

		String classNameShort = "";
		// Keeps the text after the last dot, so android.widget.TextView becomes TextView; a name
		// made only of dots splits to nothing and is kept whole.
		String[] split = className.split("\\.");
		if (split.length == 0) {
			classNameShort = className;
		} else {
			classNameShort = split[split.length - 1];
		}
		TreeItem<String> item = new TreeItem<>(classNameShort + " " + attributes.getValue("bounds"));
		this.item.getChildren().add(item);
		this.item = item;

		List<Attribute> listAttributes = new ArrayList<>();
		Attribute attribute;
		for (int i = 0; i < attributes.getLength(); i++) {
			attribute = new Attribute();
			attribute.setAttributeName(attributes.getQName(i));
			attribute.setAttributeValue(attributes.getValue(i));
			listAttributes.add(attribute);
		}
		AttributeManager.addAttributes(this.item, listAttributes);
	}

	/**
	 * Adds non-blank text content as a child of the current item.
	 */
	public void characters(char ch[], int start, int length) throws SAXException {
		String s = String.valueOf(ch, start, length).trim();
		if (!s.isEmpty()) {
			item.getChildren().add(new TreeItem<String>(s));
		}
	}

}
