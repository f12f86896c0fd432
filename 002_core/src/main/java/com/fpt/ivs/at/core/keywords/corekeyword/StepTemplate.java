/*
 * Describes one keyword step as Gson serializes it. The constructor fills fixed defaults (core
 * platform, custom source, stop on failure, enabled) around the name, repository targets, params,
 * output type and the class and method to call. Variable gives each param or output a name, a type
 * name and a default value text chosen by type.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import com.fpt.ivs.at.core.Constants;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

class StepTemplate {
    /**
     * Random per instance, so each generated template gets its own id unless the caller overwrites
     * it, as getAvailableAfterTcExecutionKw does.
     */
    String uuid = UUID.randomUUID().toString();
    String name;
    StepTemplate.PlatformObject platform;
    List<StepTemplate.Variable> objRepo;
    List<StepTemplate.Variable> params;
    StepTemplate.Variable output;
    String keywordPath;
    String keywordSource;
    String keywordMethod;
    String description;
    String failureHandling;
    String failureDescription;
    boolean enable;
    List<StepTemplate.Variable> extraParams;

    StepTemplate(String name, List<StepTemplate.Variable> objRepo, List<StepTemplate.Variable> params, String outputType, String kwPath, String kwMethod, boolean hasExtraParam) {
        this.name = name;
        this.platform = new StepTemplate.PlatformObject("core");
        this.objRepo = objRepo;
        this.params = params;
        // The output has an empty name and carries only the return type, for example "void" or
        // "String".
        this.output = new StepTemplate.Variable("", outputType);
        this.keywordPath = kwPath;
        this.keywordSource = "custom";
        this.keywordMethod = kwMethod;
        this.description = "";
        this.failureHandling = "STOP_ON_FAILURE";
        this.failureDescription = "";
        this.enable = true;
        // An empty list marks a keyword ending in Object[], and null marks one without extra
        // params.
        this.extraParams = hasExtraParam ? new ArrayList<>() : null;
    }

    public String toString() {
        return Constants.prettyPrintGs.toJson(this);
    }

    class PlatformObject {
        String type;

        PlatformObject(String type) {
            this.type = type;
        }
    }

    static class Variable {
        String name;
        String type;
        String defaultValue;

        Variable(String name, String type) {
            this.name = name;
            this.type = type;
            // Chooses the default value text by type name. Example: "Integer" gives "0" and
            // "Double" gives "0.0". Any other type, including the repository types, gets an empty
            // string, and a null type throws NullPointerException at the switch.
            switch (type) {
                case "Integer":
                    this.defaultValue = "0";
                    break;
                case "Double":
                    this.defaultValue = "0.0";
                    break;
                case "Boolean":
                    this.defaultValue = "true";
                    break;
                default:
                    this.defaultValue = "";
                    break;
            }
        }
    }
}
