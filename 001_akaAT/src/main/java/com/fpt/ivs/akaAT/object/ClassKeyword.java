package com.fpt.ivs.akaAT.object;

import java.util.ArrayList;
import java.util.List;

/** A keyword class (name without package) and the keywords it declares. */
public class ClassKeyword {

    private String className;
    private final List<Keyword> keywords = new ArrayList<>();

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public List<Keyword> getKeywords() {
        return keywords;
    }
}
