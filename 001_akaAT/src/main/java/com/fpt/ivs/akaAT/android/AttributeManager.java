package com.fpt.ivs.akaAT.android;

import com.fpt.ivs.akaAT.object.Attribute;

import java.util.HashMap;
import java.util.List;

import javafx.scene.control.TreeItem;

/**
 * This class manage attributes of nodes.
 */
public class AttributeManager {
	/**
	 * Shared by all callers across the app; entries stay until clear() is called, so a reloaded
	 * tree needs clear() first.
	 */
	private static HashMap<TreeItem<String>, List<Attribute>> mapAttributes = new HashMap<>();
	private static List<Attribute> listAttributes;
	private static String bounds;
	
	public static void addAttributes(TreeItem<String> treeItem, List<Attribute> attributes){
		mapAttributes.put(treeItem, attributes);
	}
	
	public static List<Attribute> getAttributes(TreeItem<String> selectedItem){
		return mapAttributes.get(selectedItem);
	}
	
	public static void clear(){
		mapAttributes.clear();
	}
	
	/**
	 * Get bounds which is used to locate element on android device
	 * 
	 * @param selectedItem the tree item whose "bounds" attribute is read
	 * @return the bounds value
	 */
	public static String getBounds(TreeItem<String> selectedItem) {
		// If several attributes are named "bounds", the value of the last one is kept.
		listAttributes = getAttributes(selectedItem);
		for (Attribute attribute : listAttributes) {
			if (attribute.getAttributeName().equals("bounds")) {
				bounds = attribute.getAttributeValue();
			}
		}
		return bounds;
	}

	public static HashMap<TreeItem<String>, List<Attribute>> getMapAttributes() {
		return mapAttributes;
	}
}
