/*
 * Turns properties files into Selenium DesiredCapabilities, with one string capability per
 * property. The file name NOT_USE, in any case, yields empty capabilities without reading a file;
 * loadAllDesiredCapabilities loads every file named in Global.UAT_MOBILE_CAP_FILE.
 */
package com.fpt.ivs.akaAT.common;

import com.fpt.ivs.akaAT.aut.BaseTest;

import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.remote.DesiredCapabilities;

public class SeleniumHelper {
	private static Logger LOGGER = LogManager.getLogger(BaseTest.class);
	public static DesiredCapabilities loadDesiredCapabilities(String capFile) {
		DesiredCapabilities cap = new DesiredCapabilities();
		if("NOT_USE".equalsIgnoreCase(capFile)) {
			return cap;
		}
		Properties props = BaseProperties.load(capFile);
		Enumeration<?> e = props.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			cap.setCapability(key, props.getProperty(key));
		}
		return cap;
	}
	
	public static Map<String, DesiredCapabilities> loadAllDesiredCapabilities() {
		Map<String, DesiredCapabilities> mapDesiredCapabilities = new TreeMap<String, DesiredCapabilities>();
		// The list is semicolon-separated, and each entry is trimmed and loaded from
		// Global.FolderDriver; "a.properties; b.properties" gives two entries keyed by those
		// names, kept in sorted key order.
		String[] lstCaps = Global.UAT_MOBILE_CAP_FILE.split(";");

		for (String s : lstCaps) {
			mapDesiredCapabilities.put(s.trim(), SeleniumHelper.loadDesiredCapabilities(Global.FolderDriver + s.trim()));
		}
		return mapDesiredCapabilities;
	}

}
