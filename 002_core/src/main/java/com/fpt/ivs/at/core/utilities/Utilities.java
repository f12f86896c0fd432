/*
 * Reads values out of response text. getListValueFromJsonPath returns every JsonPath match as a
 * list. The XML helpers both call evaluateXpath, which parses the text into a DOM and runs the
 * expression as a node set. One helper then collects each node's text, and the other collects one
 * attribute.
 */
package com.fpt.ivs.at.core.utilities;

import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Option;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Utilities {

	/**
	 * Every value the path matches, in order; objects and arrays are given as JSON text.
	 * A definite path that matches nothing throws PathNotFoundException.
	 */
	public static List<Object> getListValueFromJsonPath(String json, String jsonPath) {
		// With ALWAYS_RETURN_LIST, even a definite path such as $.a.b gives a one-item list, so
		// the read can always be typed as a List.
		Configuration conf = Configuration.defaultConfiguration().addOptions(Option.ALWAYS_RETURN_LIST);
		List<Object> values = JsonPath.using(conf).parse(json).read(jsonPath);
		// Nested maps and lists are written back to JSON text by the same provider, so an object
		// match comes back as a string; scalar values stay as read.
		return values.stream()
				.map(v -> (v instanceof Map || v instanceof List) ? conf.jsonProvider().toJson(v) : v)
				.collect(Collectors.toList());
	}

	private static NodeList evaluateXpath(String xml, String xpath) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Asking for NODESET makes an expression that yields a number or a string, such as
		// count(//a), fail here instead of being converted.
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(xpath, doc, XPathConstants.NODESET);
	}

	public static List<String> getNodeListTextContentFromXpath(String xml, String xpath) throws Exception {
		NodeList nodes = evaluateXpath(xml, xpath);
		List<String> rs = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// getTextContent joins all descendant text, so <a>x<b>y</b></a> gives xy.
			rs.add(nodes.item(i).getTextContent());
		}
		return rs;
	}

	/**
	 * Matched elements without the attribute are skipped.
	 */
	public static List<String> getNodeListAttributeValueFromXpath(String xml, String xpath, String attributeName) throws Exception {
		NodeList nodes = evaluateXpath(xml, xpath);
		List<String> rs = new ArrayList<>();
		for (int i = 0; i < nodes.getLength(); i++) {
			// The instanceof test lets matched text or attribute nodes fall through without a cast
			// error. hasAttribute is needed because getAttribute gives an empty value for an
			// absent attribute.
			if (nodes.item(i) instanceof Element && ((Element) nodes.item(i)).hasAttribute(attributeName)) {
				rs.add(((Element) nodes.item(i)).getAttribute(attributeName));
			}
		}
		return rs;
	}
}
