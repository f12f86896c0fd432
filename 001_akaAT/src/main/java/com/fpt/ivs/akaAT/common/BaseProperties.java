/*
 * Reads and writes key-value properties files in two ways. The static load methods return a plain
 * Properties snapshot, logging any failure and returning whatever was read. An instance binds to
 * one file through loadLayout, edits values and per-key comments in memory, and saveLayout writes
 * them back to that same file. The instance methods share the layout built by loadLayout; before
 * it runs, getters return an empty string and setters do nothing. getSettings turns the current
 * keys into Setting objects.
 */
package com.fpt.ivs.akaAT.common;

import com.fpt.ivs.akaAT.object.Setting;

import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;

import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.configuration.PropertiesConfigurationLayout;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class BaseProperties {
    private static Logger LOGGER = LogManager.getLogger(BaseProperties.class);

    private String fileName;
    private PropertiesConfigurationLayout layout;
    private ArrayList<Setting> settings = new ArrayList<Setting>();

    public static Properties load(String fileName) {
        Properties r = new Properties();

        try (InputStream isMessage = new FileInputStream(fileName)) {
            r.load(isMessage);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return r;
    }

    public static Properties load(InputStream isMessage) {
        Properties r = new Properties();

        try {
            r.load(isMessage);
            isMessage.close();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return r;
    }

    public void loadLayout(String fileName) {
        this.fileName = fileName;
        try {
            PropertiesConfiguration config = new PropertiesConfiguration();
            // A value is kept whole, commas included, rather than split into a list.
            config.setDelimiterParsingDisabled(true);
            layout = new PropertiesConfigurationLayout(config);
            // A missing file is not an error: the layout stays empty but usable, and a later
            // saveLayout creates the file at this path.
            if (Utils.isFileExist(fileName)) {
                try (InputStreamReader reader = new InputStreamReader(new FileInputStream(fileName))) {
                    layout.load(reader);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public void setValue(String key, String value) {
        if (layout == null) {
            return;
        }
        layout.getConfiguration().setProperty(key, value);
    }

    public String getValue(String key) {
        if (layout == null) {
            return "";
        }
        // With delimiter parsing off, each stored value stays a single string, so this cast holds;
        // a key that is not present gives null, not the empty string returned when there is no
        // layout.
        return (String) layout.getConfiguration().getProperty(key);
    }

    public String getComment(String key) {
        if (layout == null) {
            return "";
        }
        return layout.getComment(key);
    }

    public void setComment(String key, String comment) {
        if (layout == null) {
            return;
        }
        layout.setComment(key, comment);
    }

    public void saveLayout() {
        // Writes to the path remembered by the last loadLayout call, replacing the file's contents
        // with the current keys, values and comments.
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName)))) {
            layout.save(writer);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public void clearLayout() {
        layout.getConfiguration().clear();
    }

    public ArrayList<Setting> getSettings() {
        // The same list object is cleared and refilled on every call, so a list returned earlier
        // changes too; each Setting takes its value and comment through getValue and getComment.
        settings.clear();
        for (Iterator<String> keys = layout.getConfiguration().getKeys(); keys.hasNext();) {
            Setting s = new Setting();
            String key = keys.next();
            s.setKey(key);
            s.setValue(getValue(key));
            s.setComment(getComment(key));

            settings.add(s);
        }
        return settings;
    }

    public void setSettings(ArrayList<Setting> settings) {
        this.settings = settings;
    }
}
