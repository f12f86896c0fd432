/*
 * Supports the keyword tooling: it captures failure screenshots for the report, builds JSON
 * keyword templates from a class's public methods, lists classes and AfterTestCaseExecution
 * implementers found by classpath scanning, and compares two values. Keyword generation maps each
 * return and param class to a type name with convertClassToType, filters those names with the
 * check methods and validates the param order. It then splits the params into repository targets
 * and plain params before wrapping the method in a StepTemplate. Every list result is serialized
 * through Constants.gs into a JsonArray, and the class holds no fields.
 */
package com.fpt.ivs.at.core.keywords.corekeyword;

import com.fpt.ivs.at.core.Constants;
import com.fpt.ivs.at.core.interfaces.AfterTestCaseExecution;
import com.fpt.ivs.at.core.object.DatabaseQueryObject;
import com.fpt.ivs.at.core.object.ResponseObject;
import com.fpt.ivs.at.core.object.TestDataObject;
import com.fpt.ivs.at.core.object.UIObject;
import com.fpt.ivs.at.core.object.WebServiceObject;
import com.fpt.ivs.at.core.utilities.MobileDriverUtilities;
import com.fpt.ivs.at.core.utilities.ReportUtilities;
import com.fpt.ivs.at.core.utilities.WebDriverUtilities;
import com.fpt.ivs.at.core.utilities.WindowsDriverUtilities;
import com.google.gson.JsonArray;

import io.appium.java_client.AppiumDriver;

import java.lang.reflect.Method;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;
import java.util.stream.Collectors;

import org.openqa.selenium.remote.RemoteWebDriver;
import org.reflections.Reflections;
import org.reflections.scanners.Scanner;
import org.reflections.scanners.Scanners;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public class InternalKeyword {

    /**
     * Picks the driver utility by platform name. Browser names and "Web" use the web driver,
     * "ios", "android" and "Mobile" use Appium, and "windows" uses the Windows driver. Any other
     * name leaves imageByte null, and that null is still passed to the report. A null platform
     * throws NullPointerException at the switch, outside the try.
     */
    public void captureTestFailScreenshot(String platform) {

        byte[] imageByte = null;
        switch (platform) {
            case "chrome":
            case "firefox":
            case "ie":
            case "edge":
            case "safari":
            case "Web":
                RemoteWebDriver webdriver = WebDriverUtilities.getDriver();
                imageByte = WebDriverUtilities.captureScreenshot(webdriver);
                break;

            case "ios":
            case "android":
            case "Mobile":
                AppiumDriver mobiledriver = MobileDriverUtilities.getDriver();
                imageByte = MobileDriverUtilities.captureScreenshot(mobiledriver);
                break;
            case "windows":
                RemoteWebDriver windowsdriver = WindowsDriverUtilities.getDriver();
                imageByte = WindowsDriverUtilities.captureScreenshot(windowsdriver);
                break;
            default:
                break;
        }

        // Failures while saving are printed rather than rethrown, so screenshot capture never
        // fails the caller at this step.
        try {
            ReportUtilities.saveImageForReport(imageByte);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the keyword type name for the supported classes only. Primitives other than void
     * (int, boolean and so on) and every other class give null, which both check methods reject.
     */
    private String convertClassToType(Class<?> cls) {
        if (cls.equals(void.class)) {
            return "void";
        }
        if (cls.equals(String.class)) {
            return "String";
        }
        if (cls.equals(Integer.class)) {
            return "Integer";
        }
        if (cls.equals(Boolean.class)) {
            return "Boolean";
        }
        if (cls.equals(Double.class)) {
            return "Double";
        }
        if (cls.equals(UIObject.class)) {
            return "UIObject";
        }
        if (cls.equals(WebServiceObject.class)) {
            return "WebServiceObject";
        }
        if (cls.equals(DatabaseQueryObject.class)) {
            return "DatabaseQueryObject";
        }
        if (cls.equals(ResponseObject.class)) {
            return "ResponseObject";
        }
        if (cls.equals(TestDataObject.class)) {
            return "TestDataObject";
        }
        if (cls.equals(Object[].class)) {
            return "Object[]";
        }
        return null;
    }

    /**
     * Accepts the type names a keyword may return. Null, as produced for unsupported classes, is
     * rejected.
     */
    private boolean checkValidReturnType(String type) {
        if (type == null) {
            return false;
        }
        boolean rs = false;
        switch (type) {
            case "String":
            case "Integer":
            case "Double":
            case "Boolean":
            case "ResponseObject":
            case "TestDataObject":
            case "void":
                rs = true;
                break;
            default:
                break;

        }
        return rs;
    }

    /**
     * Accepts the type names a keyword may take as a parameter, including the three repository
     * object types and Object[] for a trailing variable argument list.
     */
    private boolean checkValidParamType(String type) {
        if (type == null) {
            return false;
        }
        boolean rs = false;
        switch (type) {
            case "String":
            case "Integer":
            case "Boolean":
            case "UIObject":
            case "WebServiceObject":
            case "ResponseObject":
            case "DatabaseQueryObject":
            case "TestDataObject":
            case "Object[]":
                rs = true;
                break;
            default:
                break;

        }
        return rs;
    }

    /**
     * Repository types are the object types that become step targets rather than plain params.
     */
    private boolean checkRepoType(String type) {
        if (type == null) {
            return false;
        }
        boolean rs = false;
        switch (type) {
            case "UIObject":
            case "WebServiceObject":
            case "DatabaseQueryObject":
                rs = true;
                break;
            default:
                break;

        }
        return rs;
    }

    /**
     * Runs the state machine described below; state 5 has no case, so once reached it stays until
     * the end. Example: (UIObject, String, Object[]) goes 0, 1, 1 and is valid. (String, UIObject)
     * goes 1, 5 and is invalid. An empty list stays in state 0 and is valid.
     */
    private boolean checkValidParamsPosition(List<StepTemplate.Variable> variableList) {
        /**
         0 - start to scan.
         0.1 - if repoType, state is 0.
         0.2 - if Object[] and not the last param, state is 5.
         0.3 - other param type, state switch to 1.
         1 - if repoType, state is 5, because repoType can only be put on the first.
         1.1 - if Object[] and not the last param, state is 5.
         1.2 - other param type, keep state 1.
         5 - invalid params order.
         */
        int state = 0;
        for (int i = 0; i < variableList.size(); i++) {
            StepTemplate.Variable v = variableList.get(i);
            switch (state) {
                case 0:
                    if (checkRepoType(v.type)) {
                        state = 0;
                    } else if (v.type.equals("Object[]") && (i != variableList.size() - 1)) {
                        state = 5;
                    } else {
                        state = 1;
                    }
                    break;
                case 1:
                    if (checkRepoType(v.type)) {
                        state = 5;
                    } else if (v.type.equals("Object[]") && (i != variableList.size() - 1)) {
                        state = 5;
                    } else {
                        state = 1;
                    }
                    break;
            }
        }
        if (state == 5) {
            return false;
        }
        return true;
    }

    /**
     * Renames each repository param to "target" plus its position in the raw list. Because
     * positions have been validated to put repositories first, the targets come out as target1,
     * target2 and so on. The Variable objects are renamed in place, so rawParamList sees the new
     * names too.
     */
    private List<StepTemplate.Variable> extractRepo(List<StepTemplate.Variable> rawParams) {
        List<StepTemplate.Variable> rs = new ArrayList<>();
        for (int i = 0; i < rawParams.size(); i++) {
            StepTemplate.Variable param = rawParams.get(i);
            if (checkRepoType(param.type)) {
                param.name = "target" + (i + 1);
                rs.add(param);
            }
        }
        return rs;
    }

    /**
     * Numbers plain params with a separate counter starting at 1. Example: (UIObject, String,
     * Integer) yields param1 for String and param2 for Integer. The loop stops at Object[], which
     * is reported through hasExtraParam instead of as a param.
     */
    private List<StepTemplate.Variable> extractParam(List<StepTemplate.Variable> rawParams) {
        List<StepTemplate.Variable> rs = new ArrayList<>();
        int index = 1;
        for (int i = 0; i < rawParams.size(); i++) {
            StepTemplate.Variable param = rawParams.get(i);
            if (param.type.equals("Object[]")) {
                break;
            }
            if (!checkRepoType(param.type)) {
                param.name = "param" + (index);
                rs.add(param);
                index++;
            }
        }
        return rs;
    }

    /**
     * Builds the display name from the type names only, so the renaming done by extractRepo and
     * extractParam does not affect it. Example: click with (UIObject, String) gives
     * "click(UIObject, String)".
     */
    private String generateKwName(String methodName, List<StepTemplate.Variable> rawParams) {
        StringJoiner joiner = new StringJoiner(", ");
        rawParams.forEach(param -> {
            joiner.add(param.type);
        });
        return methodName + "(" + joiner.toString() + ")";
    }

    /**
     * Class.forName throws if the class cannot be loaded. getMethods also returns inherited public
     * methods, and they pass through the same checks as declared ones. Each rejected method is
     * reported on standard output and skipped; it does not stop the scan.
     */
    public JsonArray generateKeywordListFromClasspath(String classpath) throws Exception {
        List<StepTemplate> rs = new ArrayList<>();
        Class<?> classObj = Class.forName(classpath);
        Method[] methods = classObj.getMethods();
        for (Method m : methods) {
            String methodName = m.getName();
            Class<?> returnType = m.getReturnType();
            String returnTypeName = convertClassToType(returnType);
            if (checkValidReturnType(returnTypeName)) {
                boolean paramTypeRejected = false;
                List<StepTemplate.Variable> rawParamList = new ArrayList<>();
                // The first unsupported param type rejects the whole method, so the remaining
                // params are not inspected.
                for (int i = 0; i < m.getParameterTypes().length; i++) {
                    Class<?> p = m.getParameterTypes()[i];
                    String paramType = convertClassToType(p);
                    if (!checkValidParamType(paramType)) {
                        System.out.println("Method " + methodName + " in classpath " + classpath + " 's param type " + p.getName() + " is not suitable as keyword's param");
                        paramTypeRejected = true;
                        break;
                    } else {
                        rawParamList.add(new StepTemplate.Variable("param" + (i + 1), paramType));
                    }
                }
                if (!paramTypeRejected) {
                    if (checkValidParamsPosition(rawParamList)) {
                        // extractRepo must see the same Variable objects as extractParam. Both
                        // rename entries of rawParamList in place, and repository and plain
                        // entries never overlap.
                        List<StepTemplate.Variable> repos = extractRepo(rawParamList);
                        List<StepTemplate.Variable> params = extractParam(rawParamList);
                        boolean hasExtraParam = false;

                        // A trailing Object[] marks the keyword as taking extra params, which
                        // StepTemplate turns into an empty extraParams list.
                        if ((rawParamList.size() > 0) && (rawParamList.get(rawParamList.size() - 1).type.equals("Object[]"))) {
                            hasExtraParam = true;
                        }

                        rs.add(new StepTemplate(generateKwName(methodName, rawParamList), repos, params, returnTypeName, classpath, methodName, hasExtraParam));
                    } else {
                        System.out.println("Method " + methodName + " in classpath " + classpath + " 's params order " + returnType.getName() + " is not suitable as keyword's param");
                    }
                }
            } else {
                System.out.println("Method " + methodName + " in classpath " + classpath + " 's return type " + returnType.getName() + " is not suitable as keyword's output type");
            }
        }

        return Constants.gs.toJsonTree(rs).getAsJsonArray();
    }

    /**
     * Treats the query as a class-name prefix and scans only the package before its last dot.
     * Example: "a.b.Ver" scans "a.b" and keeps classes whose names start with "a.b.Ver". A query
     * with no dot, or only a leading dot, returns an empty array.
     */
    public JsonArray getAvailableClasspath(String query) {

        int lastIndexOfDot = query.lastIndexOf(".");
        if (lastIndexOfDot <= 0) {
            return new JsonArray();
        }
        String toSearchPackage = query.substring(0, lastIndexOfDot);

        Reflections reflection;
        // Reflections' SubTypes scanner excludes Object as a supertype by default. The accept-all
        // filter keeps those entries, so getSubTypesOf(Object.class) also returns classes that
        // extend nothing else.
        reflection = new Reflections(toSearchPackage, new Scanner[]{Scanners.SubTypes.filterResultsBy(c -> true)});

        List<String> classpaths = reflection.getSubTypesOf(Object.class)
                .stream()
                .filter(cls -> {
                    String clsName = cls.getName();
                    // Names containing "$" are nested or anonymous classes and are dropped.
                    return (clsName.startsWith(query)) && (!clsName.contains("$"));
                })
                .map(cls -> {
                    return cls.getName();
                })
                .collect(Collectors.toList());

        return Constants.gs.toJsonTree(classpaths).getAsJsonArray();
    }

    /**
     * Scans the whole Java classpath and turns each implementer of AfterTestCaseExecution into a
     * template that calls its execute method. The class name serves as the template's name, path
     * and uuid.
     */
    public JsonArray getAvailableAfterTcExecutionKw() {
        List<StepTemplate> rs = new ArrayList<>();

        Reflections reflections = new Reflections(new ConfigurationBuilder()
                .setScanners(new Scanner[]{Scanners.SubTypes})
                .setUrls(ClasspathHelper.forJavaClassPath()));

        Set<Class<? extends AfterTestCaseExecution>> classes = reflections.getSubTypesOf(AfterTestCaseExecution.class);

        // The two params mirror execute(Map, Result), and this single list instance is shared by
        // every template built below.
        List<StepTemplate.Variable> params = new ArrayList<>();
        params.add(new StepTemplate.Variable("data", "java.util.Map"));
        params.add(new StepTemplate.Variable("result", "Result"));

        classes.forEach(cls -> {
            StepTemplate kw = new StepTemplate(cls.getName(), new ArrayList<>(), params, "void", cls.getName(), "execute", false);
            kw.uuid = cls.getName();
            rs.add(kw);
        });
        return Constants.gs.toJsonTree(rs).getAsJsonArray();
    }

    /**
     * Compares as numbers when both strings look like numbers using the default locale's decimal
     * separator, and as strings otherwise. Example: "10" > "9" is true numerically, but as strings
     * compareTo would be negative. Surrounding spaces are allowed by the pattern and trimmed
     * before parsing. Only the sign of compareValue is used, and "=" and "==" both mean equality.
     */
    public Boolean compareValue(String value1, String compareOperator, String value2) throws ParseException {
        char seperator = DecimalFormatSymbols.getInstance().getDecimalSeparator();
        String numberRegex = "";
        if (seperator == '.') {
            numberRegex = "^( )*(-)?[0-9]+(\\.[0-9]+)*( )*$";
        } else {
            numberRegex = "^( )*(-)?[0-9]+(" + seperator + "[0-9]+)*( )*$";
        }
        double compareValue = 0;
        if (value1.matches(numberRegex) && value2.matches(numberRegex)) {
            compareValue = NumberFormat.getNumberInstance().parse(value1.trim()).doubleValue() - NumberFormat.getNumberInstance().parse(value2.trim()).doubleValue();
        } else {
            compareValue = value1.compareTo(value2);
        }
        switch (compareOperator) {
            case "=":
            case "==":
                if (compareValue == 0) {
                    return true;
                }
                break;
            case "!=":
                if (compareValue != 0) {
                    return true;
                }
                break;
            case ">":
                if (compareValue > 0) {
                    return true;
                }
                break;
            case ">=":
                if (compareValue >= 0) {
                    return true;
                }
                break;
            case "<":
                if (compareValue < 0) {
                    return true;
                }
                break;
            case "<=":
                if (compareValue <= 0) {
                    return true;
                }
                break;
            default:
                // An unknown operator throws even though the values have already been compared.
                throw new RuntimeException("Unsupported compare operator. Use ==, !=, >, >=, <, <=");
        }
        return false;
    }
}
