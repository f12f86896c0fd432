/*
 * Holds an execution plan: its name, entry UAT value and ordered list of entries, which may be
 * test cases or nested plans.
 */
package com.fpt.ivs.akaAT.object;

import com.fpt.ivs.akaAT.common.Global;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * A plan's name is also its test ID and title; its file is plans/name.xml.
 */
public class ExecutionPlan extends ObjectPlan {

    private String name;
    private String entryUAT;
    private final ObservableList<ObjectPlan> scenarios = FXCollections.observableArrayList();

    public ExecutionPlan() {
        setType("Test Plan");
    }

    public String getName() {
        return name;
    }

    /**
     * The name also becomes test ID, title and file name, e.g. Smoke gives Smoke.xml.
     */
    public void setName(String name) {
        this.name = name;
        setTestID(name);
        setTestTitle(name);
        setFileName(name + ".xml");
    }

    public String getEntryUAT() {
        return entryUAT;
    }

    public void setEntryUAT(String entryUAT) {
        this.entryUAT = entryUAT;
    }

    public ObservableList<ObjectPlan> getScenarios() {
        return scenarios;
    }

    public String getFilePath() {
        // Built from the current name on each call, so a null name gives a path ending in
        // null.xml.
        return Global.FolderPlan + name + ".xml";
    }
}
