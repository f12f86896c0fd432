package com.fpt.ivs.akaAT.common;

import java.io.InputStream;
import java.util.Properties;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Message {
    private static Logger LOGGER = LogManager.getLogger(Message.class);
    private static Properties propAll = null;

    public static void load(InputStream inputStream) {
        Message.propAll = BaseProperties.load(inputStream);
    }

    /**
     * Returns null when the key is absent or when load() has not run yet, in which case the
     * NullPointerException is logged.
     */
    public static String get(String key) {
        try {
            return Message.propAll.getProperty(key);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return null;
        }
    }

    /**
     * A missing key falls back to "Default report message", with " %s" when arguments are given.
     * String.format ignores extra arguments, and a bad pattern or argument logs and returns "".
     */
    public static String format(String key, Object... args) {
        try {
            String msg = get(key);
            if (msg == null) {
                msg = "Default report message";
                if (args != null && args.length > 0) {
                    msg += " %s";
                }
            }
            return String.format(msg, args);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return "";
        }
    }
}
