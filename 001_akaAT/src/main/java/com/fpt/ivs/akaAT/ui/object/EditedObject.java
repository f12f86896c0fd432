package com.fpt.ivs.akaAT.ui.object;

import java.lang.reflect.Method;

/**
 * Pending edit tracked by SaveDialog. The saveMethod is invoked on objectInvoke, with false for a
 * boolean parameter. The save flag marks the entry as handled so later prompts skip it.
 */
public class EditedObject {
    private String name;
    private boolean save;
    private Method saveMethod;
    private Object objectInvoke;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public Method getSaveMethod() {
        return saveMethod;
    }

    public void setSaveMethod(Method saveMethod) {
        this.saveMethod = saveMethod;
    }

    public Object getObjectInvoke() {
        return objectInvoke;
    }

    public void setObjectInvoke(Object objectInvoke) {
        this.objectInvoke = objectInvoke;
    }

    public EditedObject(String name, boolean save, Method saveMethod, Object objectInvoke) {
        this.name = name;
        this.save = save;
        this.saveMethod = saveMethod;
        this.objectInvoke = objectInvoke;
    }
}
