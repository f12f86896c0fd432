package com.fpt.ivs.akaAT.object;

/** A plan name at a nesting level, used to detect loops between nested plans. */
public class NodePlan {

    private final int level;
    private final String name;

    public NodePlan(int level, String name) {
        this.level = level;
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public String getName() {
        return name;
    }
}
