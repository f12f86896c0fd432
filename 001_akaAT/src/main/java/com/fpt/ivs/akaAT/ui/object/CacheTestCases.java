/*
 * Holds JavaFX tabs in one static map by id; adding an existing id replaces its tab, and an
 * unknown id returns null.
 */
package com.fpt.ivs.akaAT.ui.object;

import java.util.HashMap;

import javafx.scene.control.Tab;

public class CacheTestCases {
    private static HashMap<String,Tab> cache = new HashMap<>();
    public static Tab getCache(String id){
        return cache.get(id);
    }
    public static void addCache(String id,Tab tab){
        cache.put(id,tab);
    }
}
