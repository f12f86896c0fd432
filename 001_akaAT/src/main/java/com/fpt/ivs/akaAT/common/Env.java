/*
 * Wraps one shared BaseProperties bound to the file in Global.FileEnv; call load first, since
 * until then get returns an empty string and set does nothing.
 */
package com.fpt.ivs.akaAT.common;

import com.fpt.ivs.akaAT.object.Setting;

import java.util.ArrayList;

public class Env {
    static BaseProperties baseProp = new BaseProperties();

    public static void load() {
        baseProp.loadLayout(Global.FileEnv);
    }

    public static String get(String key) {
        return baseProp.getValue(key);
    }

    public static void set(String key, String value) {
        baseProp.setValue(key, value);
    }

    public static void save() {
        baseProp.saveLayout();
    }

    public static ArrayList<Setting> getSettings() {
        return baseProp.getSettings();
    }
}
