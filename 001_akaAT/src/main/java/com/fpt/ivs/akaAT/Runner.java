/*
 * Loads execution plans from XML, flattens them into an ordered list of test cases, and runs each
 * test case by invoking keyword methods found by reflection in the configured keyword packages.
 * main either runs one plan from the command line or opens the UI, which later runs plans through
 * ExecutionTask. A non-null Global.FileExecutionPlanCLI marks CLI mode; in that mode the process
 * exits with 0 or 1 at the end of the run. Static state is shared across the whole flow: the
 * keyword maps filled once by loadKeywordMapping, the plan last loaded by loadExecutionPlan, the
 * cancel flag, the overall result and the UI rows in testResult. executePlan needs a plan to be
 * loaded first, and after each scenario the code updates Report, the Excel and HTML reports,
 * device labels and TestLink.
 */
package com.fpt.ivs.akaAT;

import com.fpt.ivs.akaAT.aut.BaseTest;
import com.fpt.ivs.akaAT.common.BaseProperties;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Report;
import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.dal.ExcelData;
import com.fpt.ivs.akaAT.object.ClassKeyword;
import com.fpt.ivs.akaAT.object.ExecutionPlan;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.KeywordResultUI;
import com.fpt.ivs.akaAT.object.NodePlan;
import com.fpt.ivs.akaAT.object.ObjectPlan;
import com.fpt.ivs.akaAT.object.TestCase;
import com.fpt.ivs.akaAT.object.TestCaseResult;
import com.fpt.ivs.akaAT.object.TestObjectType;
import com.fpt.ivs.akaAT.object.TestStep;
import com.fpt.ivs.akaAT.report.testlink.ReportToTeslink;
import com.fpt.ivs.akaAT.report.testlink.TestLink;
import com.fpt.ivs.akaAT.ui.MainLauncher;
import com.fpt.ivs.akaAT.ui.controller.MainController;
import com.fpt.ivs.akaAT.ui.object.TestResult;
import com.microsoft.appcenter.appium.EnhancedAndroidDriver;
import com.microsoft.appcenter.appium.EnhancedIOSDriver;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;

import javax.swing.SwingWorker;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Runner {

    /** A new logger Instance */
    private static Logger LOGGER = LogManager.getLogger(Runner.class);

    /**
     * Rows shown by the UI, one per test case in run order. executePlan replaces the list at the
     * start of each UI-mode run, and executeScenario finds rows both by index and by their
     * "Running..." status, so the order must match the flattened test case list.
     */
    public static ObservableList<TestCaseResult> testResult = FXCollections.observableArrayList();

    /** Default package holding the keyword classes */
    static String DEFAULT_KEYWORD_PACKAGE = "com.fpt.ivs.akaAT.keywords";

    /** Property name for the keyword package */
    static String KEYWORD_PROPERTY = "aka-at.keyword.package";

    /**
     * Logged whenever a cancel is seen between or after test cases, and shown as the task message
     * in UI mode.
     */
    static String CANCELING_MSG = "[akaAT] Execution is canceling...";

    /**
     * Comma-separated packages that are scanned for keyword classes. main sets it from a system
     * property or falls back to DEFAULT_KEYWORD_PACKAGE, and it must be set before
     * loadKeywordMapping builds its tokenizer from it.
     */
    private static String keywordPackage = null;
    // A map instance controller keywords to method of class
    private static Map<String, Method> mapKeywordToMethod = new HashMap<String, Method>();
    // A map instance controller keywords to class
    private static Map<String, Object> mapKeywordToObject = new HashMap<String, Object>();
    /** A map instance controller keywords to description */
    private static Map<String, String> mapKeywordToDescription = new HashMap<String, String>();

    /** Array of keyword's class that hold an array of keyword's method */
    public static ArrayList<ClassKeyword> classKeywords = new ArrayList<ClassKeyword>();

    /**
     * The plan that executePlan runs. Every successful loadExecutionPlan call sets it, including
     * the loads of child plans made while flattening, so after flattening it can point at the last
     * child plan loaded rather than the root.
     */
    private static ExecutionPlan selectedExecutionPlan = null;

    /** flag control cancel run Test process */
    private static boolean flagCancel;

    /**
     * Worst outcome of the current run. executePlan resets it to passed, and a failed scenario or
     * a looping child plan sets it to failed; at the end it decides the logged verdict and, in CLI
     * mode, the exit code.
     */
    private static TestResult executionResult = TestResult.R_PASSED;

    /** Shared instance used to run scenarios */
    private static Runner me = new Runner();

    /** Entry point: runs the given plan from the command line, or opens the UI when no plan is given */
    public static void main(String[] args) {
        // Check Package Keyword
        String packages = System.getProperty("akaAT.keyword.package");

        // Example: with -DakaAT.keyword.package=a.kw,b.kw both packages are scanned; without the
        // property only the default package is scanned.
        keywordPackage = packages == null ? DEFAULT_KEYWORD_PACKAGE : packages;
        
        String planFile = null;
        String envFile = null;
        String reportFile = null;
        
        // Add options
        Options options = new Options();
        // Each option takes one value, e.g. -planFile smoke.xml, and any option may be left out.
        options.addOption("planFile", true, "Execution plan file name");
        options.addOption("envFile", true, "Environment file name");
        options.addOption("reportFile", true, "Report file name (fixed name)");
        
        DefaultParser defaultParser = new DefaultParser();
        HelpFormatter formatter = new HelpFormatter();
        
        CommandLine cmd;
        try {
        	cmd = defaultParser.parse(options, args);
        	planFile = cmd.getOptionValue("planFile");
        	envFile = cmd.getOptionValue("envFile");
        	reportFile = cmd.getOptionValue("reportFile");
		} catch (ParseException e) {
			// A bad command line is not fatal. The help text is printed and all three values stay
			// null, because parse throws before any of them is assigned, so start-up continues in
			// UI mode.
			LOGGER.info(e.getMessage());
			formatter.printHelp( "[Example Corp - akaAT]", options);
		}
        
        // Global setup runs before any plan path is built or logged. envFile may still be null
        // here when the option was not given.
        new Global().initialize();
		
        Global.loadEnvironmentParameters(envFile);
        Global.loadEnvFile();
        Global.loadCapProperties();
        Global.loadObjectRepositories();
        
        // Because every later CLI/UI branch tests FileExecutionPlanCLI, it is set only when a plan
        // file was passed.
        if (planFile != null) {
        	Global.FileExecutionPlan = Global.FolderPlan + planFile;
        	Global.FileExecutionPlanCLI = Global.FileExecutionPlan;
        }
        
        if (reportFile != null) {
        	Global.FileNameReport = reportFile;
        	Report.fixedReportName = reportFile;
        }

        LOGGER.info("###############################################################################################");
        LOGGER.info("[akaAT] Execution Plan file       = " + Global.FileExecutionPlan);
        LOGGER.info("[akaAT] Platform under test       = " + Global.UAT_BROWSER);
        LOGGER.info("[akaAT] Using chrome with profile = " + Global.UAT_BROWSER_CHROME_PROFILES_PATH + File.separator + Global.UAT_BROWSER_CHROME_PROFILES_NAME);
        LOGGER.info("[akaAT] Remote Hub URL            = " + Global.UAT_REMOTE_HUB_URL);
        LOGGER.info("[akaAT] Environment file          = " + Global.FileEnv);
        LOGGER.info("[akaAT] Report file               = " + Global.FileReport);
        LOGGER.info("[akaAT] Execution Plan directory  = " + Global.FolderPlan);
        LOGGER.info("[akaAT] Scenarios directory       = " + Global.FolderScenario);
        LOGGER.info("[akaAT] Data directory            = " + Global.FolderData);
        LOGGER.info("[akaAT] Obj Repository directory  = " + Global.FolderObjRepository);
        LOGGER.info("[akaAT] SMB                       = " + Global.SMB_IP);
        LOGGER.info("###############################################################################################");

        if (planFile == null) {
        	// UI mode builds the window on the AWT event thread. The keyword scan is started as a
        	// SwingWorker, so it runs in the background and does not hold up start-up.
        	EventQueue.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        new PreLoadDataForUITask().execute();
                        MainLauncher appMain = new MainLauncher();
                        appMain.show(new Locale("en", "EN"));
                    } catch (Exception e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                }
            });
        } else {
        	// loadExecutionPlan appends ".xml" itself, so a trailing extension is stripped first:
        	// "smoke.xml" becomes "smoke". The load sets selectedExecutionPlan, which executePlan
        	// then runs with no task, meaning no progress updates.
        	loadExecutionPlan(planFile.replaceAll("[.]xml$", ""), true);
        	executePlan(null);
        }
        

    }

    public static ArrayList<ClassKeyword> getClassKeywords() {
        return classKeywords;
    }

    /**
     * Each UI run needs a new instance, because a JavaFX Task can only be executed once.
     */
    public static Task<Void> createExecutionTask() {
        return new ExecutionTask();
    }

    /**
     * Background warm-up for UI mode that fills the keyword maps and classKeywords early.
     * loadKeywordMapping is synchronized and returns as soon as the map is filled, so a later
     * executePlan neither repeats this scan nor runs at the same time as it.
     */
    public static class PreLoadDataForUITask extends SwingWorker<Void, Void> {
        @Override
        public Void doInBackground() {
            loadKeywordMapping();
            return null;
        }

        @Override
        public void done() {
        }
    }

    /**
     * JavaFX task that runs the loaded plan off the UI thread. updateProgress and updateMessage
     * are protected in Task; they are overridden here only to make them public, so executePlan can
     * report through them.
     */
    public static class ExecutionTask extends Task<Void> {
        @Override
        public void updateProgress(long workDone, long max) {
            super.updateProgress(workDone, max);
        }

        @Override
        public void updateMessage(String message) {
            super.updateMessage(message);
        }

        @Override
        protected Void call() throws Exception {
            executePlan(this);
            // flagCancel is still true here after a cancel, because executePlan clears it only at
            // its start.
            if (flagCancel) {
                LOGGER.info("[akaAT] Execution is cancelled.");
            }
            return null;
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The flag is set first so the running plan stops at its next check, which comes
            // before each keyword and around each test case. The environment cleanup happens at
            // once here rather than at the end of the run.
            flagCancel = true;
            Global.envCleanUp();
            return super.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * This method discover all classes in package, either from a directory or from a JAR.
     *
     * @param pkgname package's name.
     * @return classes found in package.
     */
    private static ArrayList<Class<?>> getClassesForPackage(String pkgname) {
        ArrayList<Class<?>> classes = new ArrayList<Class<?>>();
        File directory = null;

        // Example: "com.fpt.ivs.akaAT.keywords" becomes "com/fpt/ivs/akaAT/keywords", the form
        // used for resource lookups.
        String relPath = pkgname.replace('.', '/');

        LOGGER.info("[akaAT] Discover package = " + pkgname + " becomes Path:" + relPath);

        // Only the system class loader is asked, and getResource returns a single location, so
        // only that one directory or JAR is scanned.
        URL resource = ClassLoader.getSystemClassLoader().getResource(relPath);

        LOGGER.info("[akaAT] Discover resource = " + resource);

        if (resource == null) {
            throw new RuntimeException("[akaAT] No resource for " + relPath);
        }

        // Kept for the JAR branch. For a jar: URL this is the text after the scheme, e.g.
        // "file:/opt/app.jar!/com/fpt/ivs/akaAT/keywords".
        String fullPath = resource.getFile();

        LOGGER.info("[akaAT] Discover full path = " + resource);

        try {
            directory = new File(resource.toURI());
        } catch (URISyntaxException e) {
            throw new RuntimeException("[akaAT] " + pkgname + " (" + resource + ") does not appear to be a valid URL / URI.  Strange, since we got it from the system...", e);
        } catch (IllegalArgumentException e) {
            // A jar: URI is not a file URI, so new File(URI) throws IllegalArgumentException here.
            // A null directory sends the code to the JAR branch.
            directory = null;
        }

        LOGGER.info("[akaAT] Discover directory = " + directory);

        if (directory != null && directory.exists()) {

            String[] files = directory.list();

            for (int i = 0; i < files.length; i++) {
                /*
                 * Removes the .class extension
                 */
                String className = pkgname + '.' + files[i].substring(0, files[i].length() - 6);

                LOGGER.info("[akaAT] Discover class = " + className);

                // Every listed entry is loaded, so any entry that does not name a loadable class
                // aborts the whole scan with a RuntimeException.
                try {
                    classes.add(Class.forName(className));
                } catch (ClassNotFoundException e) {
                    throw new RuntimeException("[akaAT] ClassNotFoundException loading " + className);
                }
            }
        } else {
            try {
                // Example: "file:/opt/app.jar!/com/x" becomes "file:/opt/app.jar", and
                // URI.getPath() then gives "/opt/app.jar".
                String jarPath = URI.create(fullPath.replaceFirst("[.]jar[!].*", ".jar")).getPath();

                JarFile jarFile = new JarFile(jarPath);
                Enumeration<JarEntry> entries = jarFile.entries();
                while (entries.hasMoreElements()) {
                    JarEntry entry = entries.nextElement();
                    String entryName = entry.getName();
                    // Keeps entries under the package path that are longer than the path plus "/".
                    // This skips the package's own directory entry, but entries in sub-packages
                    // also match.
                    if (entryName.startsWith(relPath) && entryName.length() > (relPath.length() + "/".length())) {
                        LOGGER.info("[akaAT] Discover JarEntry = " + entryName);
                        // Example: "com/fpt/ivs/akaAT/keywords/Web.class" becomes
                        // "com.fpt.ivs.akaAT.keywords.Web".
                        String className = entryName.replace('/', '.').replace('\\', '.').replace(".class", "");
                        LOGGER.info("[akaAT] Discover class = " + className);
                        try {
                            classes.add(Class.forName(className));
                        } catch (ClassNotFoundException e) {
                            // The JAR is closed before the exception leaves, since the close after
                            // the loop would not be reached.
                            jarFile.close();
                            throw new RuntimeException("[akaAT] ClassNotFoundException loading " + className);
                        }
                    }
                }
                jarFile.close();
            } catch (IOException e) {
                throw new RuntimeException("[akaAT] " + pkgname + " (" + directory + ") does not appear to be a valid package", e);
            }

        }
        return classes;
    }

    /**
     * This will load keyword mapping from the comma-separated keyword packages held in {@code keywordPackage}.
     */
    private static synchronized void loadKeywordMapping() {

        // There is a keyword mapping is loaded before, we currently not care
        // for any changes in keywords
        if (mapKeywordToMethod.size() > 0) {
            return;
        }

        try {
            // Packages are scanned in turn. An exception from any package goes to the outer catch,
            // which skips the remaining packages but keeps what was already mapped, and the size
            // check above then stops later calls from trying again.
            StringTokenizer token = new StringTokenizer(keywordPackage, ",");
            while (token.hasMoreTokens()) {
                String packageName = token.nextToken();
                List<Class<?>> classes = getClassesForPackage(packageName);
                Object obj = null;
                for (int i = 0; i < classes.size(); i++) {
                    try {
                        // One instance is created per class through its no-argument constructor
                        // and shared by all keywords of that class. Classes that cannot be
                        // instantiated this way are logged and skipped.
                        obj = classes.get(i).newInstance();
                        LOGGER.info("[akaAT] Initialize class: " + classes.get(i).getName() + " - OK");
                    } catch (Exception e) {
                        LOGGER.info("[akaAT] Initialize class: " + classes.get(i).getName() + " - FAILED - " + e.getMessage());
                        continue;
                    }
                    ClassKeyword clsKw = new ClassKeyword();
                    // replaceAll treats the prefix as a regex in which each dot matches any
                    // character. For a class directly in the package, "pkg.Name" becomes "Name".
                    clsKw.setClassName(classes.get(i).getName().replaceAll(packageName + ".", ""));

                    Method[] methods = obj.getClass().getDeclaredMethods();

                    for (Method mt : methods) {
                        String mtName = mt.getName();
                        // Only methods with a non-empty keyword description count as keywords;
                        // every other declared method is ignored.
                        String strMethodDescription = Utils.getKeywordDescription(mt);

                        if (strMethodDescription == null || strMethodDescription.isEmpty()) {
                            continue;
                        }

                        // The keyword is added to the class's UI list before the duplicate check.
                        // A duplicate name therefore still appears in classKeywords, while calls
                        // go to the first method registered under that name.
                        clsKw.getKeywords().add(new Keyword(mtName, strMethodDescription));

                        // The given method may have name that is duplicated with
                        // another implementation in a Class
                        // We currently handle for first method of list
                        if (!mapKeywordToMethod.containsKey(mtName)) {
                            mapKeywordToMethod.put(mtName, mt);
                            mapKeywordToObject.put(mtName, obj);
                            mapKeywordToDescription.put(mtName, strMethodDescription);
                        } else {
                            LOGGER.info("[akaAT] Skipped keyword: " + classes.get(i).getName() + "." + mtName);
                            continue;
                        }
                    }
                    // Classes with no described methods are left out of classKeywords.
                    if (clsKw.getKeywords().size() > 0) {
                        classKeywords.add(clsKw);
                    }
                }

            }

        } catch (Exception e) {
            LOGGER.error("[akaAT] FAILED TO LOAD KEYWORD(S): " + e.getMessage());
        }
    }

    /**
     * Flattens a plan tree depth-first into test cases in plan order. Test cases are taken as they
     * are; every other entry is treated as a child plan, reloaded from its XML with only run="1"
     * entries, and expanded recursively. listNode and lvl are passed down unchanged.
     */
    private static ObservableList<TestCase> loadAllTcs(ExecutionPlan ep, List<NodePlan> listNode, int lvl) {
        ObservableList<TestCase> result = FXCollections.observableArrayList();
        if (listNode == null) {
            listNode = new ArrayList<NodePlan>();
            listNode.add(new NodePlan(0, ep.getName()));
        }

        for (ObjectPlan op : ep.getScenarios()) {
            if ("Test Case".equalsIgnoreCase(op.getType())) {
                result.add((TestCase) op);
            } else {
                // Any entry whose type is not "Test Case" is cast to ExecutionPlan.
                ExecutionPlan epChild = (ExecutionPlan) op;

                String nameChildPlan = epChild.getName();
                // check duplicate
                for (NodePlan np : listNode) {
                    // The node list holds only the root plan. A child plan with the root's name
                    // returns null here, which makes the caller's addAll throw, and the catch
                    // below leaves that plan out and marks the run failed.
                    if (np.getLevel() <= lvl) {
                        if (np.getName().equals(nameChildPlan)) {
                            return null;
                        }
                    }
                }

                // When the child file exists, reloading it also sets selectedExecutionPlan to this
                // child, and sets Global.UAT_PATH from it if that is still null.
                epChild = loadExecutionPlan(nameChildPlan, true);
                try {
                    result.addAll(loadAllTcs(epChild, listNode, lvl));
                } catch (Exception e) {
                    LOGGER.info("[akaAT] Loop." + nameChildPlan);
                    executionResult = TestResult.R_FAILED;
                }
            }
        }
        return result;
    }

    /**
     * Execute execution plan which has been loaded previously This method should be call after executionPlan has been loaded
     * successfully Decouple executor from UI modules
     *
     * @param task the actual DDT task instance
     */
    public static void executePlan(ExecutionTask task) {
        // Reset at the start so a failure from an earlier UI run does not carry over.
        executionResult = TestResult.R_PASSED;

        // Makes sure keywords are mapped in CLI mode too, where no UI preload ran; the call
        // returns at once if the map is already filled.
        loadKeywordMapping();

        flagCancel = false;
        try {
            // selectedExecutionPlan must have been set by loadExecutionPlan. If it is null, the
            // exception is caught below, logged and reported, and the method continues with the
            // cleanup after the try.
            Report.planName = selectedExecutionPlan.getName();
            Report.start();

            LOGGER.info("[akaAT] START EXECUTION PLAN...");
            // The flattened list fixes both the run order and the total used for progress below.
            ObservableList<TestCase> listTcs = loadAllTcs(selectedExecutionPlan, null, 0);

            int i = 0;

            // CLI: disable UI console

            if (Global.FileExecutionPlanCLI == null) {
                // UI mode only: builds fresh rows in the same order as listTcs, each with its
                // keyword rows in keyword order, all "Waiting". Keyword row text looks like
                // "2.[click]Click button". executeScenario later indexes keyword rows by this same
                // position.
                testResult = FXCollections.observableArrayList();
                for (TestCase tc : listTcs) {
                    String title = tc.getTestTitle();
                    // A plan entry carries only file, sheet and ID, so the full test case with its
                    // keywords is read from the DAL before its rows are built.
                    tc = Global.testCaseDAL.getTestCaseDetail(tc.getFileAbsPath(), tc.getSheetRef(), tc.getTestID());
                    TestCaseResult tcr = new TestCaseResult(tc.getTestID(), tc.getTestID() + ": " + title, "Waiting");
                    String testId = tc.getTestID();
                    List<Keyword> listKeyword = tc.getKeywords();
                    int index = 1;
                    for (Keyword kw : listKeyword) {
                        tcr.getKeywords().add(new KeywordResultUI(testId, index + ".[" + kw.getName() + "]" +
                                kw.getDescription(), "Waiting", kw.getParams()));
                        index++;
                    }
                    testResult.add(tcr);
                }
            }

            for (TestCase tc : listTcs) {
                // Handles a cancel seen before a test case. In CLI mode the run returns at once.
                // In UI mode only the message changes and the loop goes on; executeScenario then
                // stops before running any keyword, and the check after it ends the run.
                if (flagCancel) {
                    LOGGER.info(CANCELING_MSG);

                    if (task == null) {
                        return;
                    } else {
                        // UI: update message on UI components instead
                        task.updateMessage(CANCELING_MSG);
                    }
                }

                String strProgressTitle;
                if (tc.getTestTitle() != null && !tc.getTestTitle().isEmpty()) {
                    strProgressTitle = tc.getTestID() + ": " + tc.getTestTitle();
                } else {
                    strProgressTitle = tc.getTestID();
                }

                LOGGER.info("[akaAT] Executing: " + strProgressTitle);

                // i is 1-based: the third of 10 test cases reports progress 3/10 and uses UI row
                // index 2.
                i++;

                if (task != null) {
                    task.updateMessage(strProgressTitle);
                    task.updateProgress(i, listTcs.size());
                }

                // The test case and its report entry are set up before the scenario runs;
                // executeScenario then sets the test case again from the full detail.
                Global.setTestCase(tc);
                Report.addNewTest();
                String fileName = tc.getFileAbsPath();
                String sheetName = tc.getSheetRef();
                // Marking the row "Running..." is how executeScenario finds it, so earlier rows
                // must already show a final status.
                if (Global.FileExecutionPlanCLI == null) {
                    testResult.get(i - 1).setStatus("Running...");
                }
                // Runs every keyword of the test case. A false result means its status ended at
                // failed or worse, or the run was cancelled.
                boolean testStatus = me.executeScenario(fileName, sheetName, tc.getTestID());

                if (!testStatus) {
                    LOGGER.info("[akaAT] Result " + strProgressTitle + ": FAILED");
                    executionResult = TestResult.R_FAILED;

                    if (Global.FileExecutionPlanCLI == null) {
                        testResult.get(i - 1).setStatus("Failed");
                    }
                } else {
                    LOGGER.info("[akaAT] Result " + strProgressTitle + ": PASSED");
                    if (Global.FileExecutionPlanCLI == null) {
                        testResult.get(i - 1).setStatus("Passed");
                    }
                }

                // A cancel during this test case ends the run right after its result is recorded.
                // UAT_PATH is cleared so the next plan load can take its own aut_path.
                if (flagCancel) {
                    LOGGER.info(CANCELING_MSG);

                    if (task != null) {
                        task.updateMessage(CANCELING_MSG);
                    }

                    Global.UAT_PATH = null;
                    return;
                }

                // A plan-critical failure stops the whole plan
                if (Report.TestCaseStatus.equals(TestResult.R_CRI_PLAN)) {
                    LOGGER.info("[akaAT] [ERROR]: exit the plan [" + selectedExecutionPlan.getName() +
                            "] while executing the test case [" + tc.getTestID() + "]");
                    // In UI mode the task is cancelled too, which also sets flagCancel and cleans
                    // up the environment; the break then leads into the normal end-of-run steps.
                    if (task != null) {
                        task.cancel();
                    }
                    break;
                }
            }

        } catch (Exception e) {
            LOGGER.error("[akaAT] [ERROR] ", e);
            Report.event("[akaAT] Exception when executing execution plan", e);
        }
        // Cleanup runs after a normal end, a plan-critical break or an exception, but not after
        // the early returns inside the loop.
        Global.envCleanUp();
        try {
            if (Global.FileExecutionPlanCLI != null) {
                Report.stop();
            }

            // A malformed report path only skips this log line.
            LOGGER.info("[akaAT] HTML Report: \"" + Paths.get(Global.FileReportHTML).toUri().toURL() + "\"");
        } catch (MalformedURLException e) {
        }

        String result = executionResult.toInt() >= TestResult.R_FAILED.toInt() ? "FAILED." : "PASSED.";

        LOGGER.info("[akaAT] Execution is finished. Result is " + result);

        // CLI mode ends the process here, with exit code 1 for a failed run and 0 otherwise. In UI
        // mode control returns to the task.
        if (Global.FileExecutionPlanCLI != null) {
            if (executionResult.toInt() >= TestResult.R_FAILED.toInt()) {
                Global.exitAKAAT(1);
            } else {
                Global.exitAKAAT(0);
            }
        }

        // Cleared so the next plan load takes the aut_path from its own file.
        Global.UAT_PATH = null;
    }

    /**
     * Runs one test case's keywords in order and returns whether its final status stayed below
     * failed. Each keyword is found by name in the maps built by loadKeywordMapping and invoked by
     * reflection. Report.TestCaseStatus collects the outcome and can be raised to a scenario- or
     * plan-critical status, which stops the keyword loop. Afterwards the status is stored on the
     * test case and written to the reports, device labels and TestLink.
     */
    private boolean executeScenario(String fileName, String sheetName, String testID) {
        int i = 0;
        TestCaseResult runningTcr = null;
        // The row for this scenario is the first one marked "Running...". In CLI mode runningTcr
        // stays null, and every use of it is guarded by the same CLI check.
        if (Global.FileExecutionPlanCLI == null) {
            for (TestCaseResult tcr : testResult) {
                if (tcr.getStatus().contains("Running")) {
                    runningTcr = tcr;
                    break;
                }
            }
        }

        // Reloads the full test case from its file and sheet, so the keywords that run are the
        // ones read now, not the copy held by the plan.
        Global.setTestCase(Global.testCaseDAL.getTestCaseDetail(fileName, sheetName, testID));

        boolean result = true;


        // Test data is loaded before any keyword runs. The path is the data folder plus the test
        // case's data file reference.
        loadDataFile(Global.FolderData + Global.getTestCase().getFileDataRef(), Global.getTestCase().getFileDataSheet());

        // Reset for each test case before its first keyword.
        Report.TestCaseStatus = TestResult.R_PASSED;

        List<Keyword> keywords = Global.getTestCase().getKeywords();

        for (i = 0; i < keywords.size(); i++) {
            if (Global.FileExecutionPlanCLI == null) {
                ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Running...");
            }
            // Checked before each keyword, so a cancel stops the test case between keywords. The
            // early return skips storing the status and writing reports for this test case.
            if (flagCancel) {
                return false;
            }

            Global.setKeyword(keywords.get(i));
            String mtName = Global.getKeyword().getName();

            if (mtName == null || mtName.isEmpty()) {
                continue;
            }

            LOGGER.debug("Running keyword: " + mtName);

            // The lookup is by name only, so a name shared by several methods resolves to
            // whichever one loadKeywordMapping registered first.
            Method mt = mapKeywordToMethod.get(mtName);

            String keywordDescription = Utils.getKeywordDescription(mt);

            // A keyword whose method yields no description is reported as failed and not invoked.
            if (StringUtils.isEmpty(keywordDescription)) {
                Report.event(mtName, TestResult.R_FAILED, null, "Keyword without description");
            } else {
                Global.getKeyword().setDescription(keywordDescription);
                Report.startKeyword();

                try {
                	// The same instance is shared by all keywords of the method's class.
                	Object obj = mapKeywordToObject.get(Global.getKeyword().getName());
                	
                	// For keyword classes derived from BaseTest, the first such keyword that runs
                	// while Global.webDriver is null sets up the driver; later keywords reuse it.
                	if (obj != null && obj instanceof BaseTest && Global.webDriver == null) {
                		try {
                			((BaseTest) obj).initialize();
                		} catch (Exception ube) {
                			// An initialisation failure is reported against the keyword, and the
                			// status is updated as it would be after a normal keyword. The loop is
                			// then always left, so none of the remaining keywords run, and the
                			// finally block below still runs on the way out.
                			Report.event(Global.getKeyword().getDescription(), TestResult.R_FAILED, null, ube.getMessage());
                			// update UI
                            if (Global.FileExecutionPlanCLI == null) {
                                if (Report.KeywordStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                                    ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Failed");
                                } else {
                                    ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Passed");
                                }
                            }

                            // update status for TC
                            // check to stop plan
                            int priority = Global.getKeyword().getPriority();
                            // A negative priority on the keyword defers to the priority derived
                            // from the method.
                            if (priority < 0) {
                                priority = Utils.getKeywordPriority(mt);
                            }

                            if (Report.TestCaseStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                                if (priority == TestResult.R_CRI_SCENARIO.toInt()) {
                                    Report.TestCaseStatus = TestResult.R_CRI_SCENARIO;
                                } else if (priority == TestResult.R_CRI_PLAN.toInt()) {
                                    Report.TestCaseStatus = TestResult.R_CRI_PLAN;
                                }
                            }

                            if (Report.TestCaseStatus == TestResult.R_CRI_PLAN) {
                                break;
                            } else if (Report.TestCaseStatus == TestResult.R_CRI_SCENARIO) {
                                break;
                            }
                            break;
                		}
                	}
                	
                    // The parameters are passed as an array, which reflection spreads into
                    // separate arguments. If their number or types do not match the method, invoke
                    // throws and the catch below reports the keyword as failed.
                    if (Global.getKeyword().getParams().size() > 0) {
                        mt.invoke(obj, Utils.toArray(Global.getKeyword().getParams()));
                    } else {
                        mt.invoke(obj);
                    }
                    
                    // Report based on the description
                    Report.eventKeyword(keywordDescription);

                    // update UI
                    if (Global.FileExecutionPlanCLI == null) {
                        if (Report.KeywordStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                            ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Failed");
                        } else {
                            ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Passed");
                        }
                    }

                    // update status for TC
                    // check to stop plan
                    int priority = Global.getKeyword().getPriority();
                    if (priority < 0) {
                        priority = Utils.getKeywordPriority(mt);
                    }

                    // Escalation applies only once the test case has already failed. Example: a
                    // failed status plus a keyword priority equal to R_CRI_SCENARIO becomes
                    // R_CRI_SCENARIO and ends this test case, while R_CRI_PLAN also makes
                    // executePlan stop the plan. Any other priority lets later keywords run.
                    if (Report.TestCaseStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                        if (priority == TestResult.R_CRI_SCENARIO.toInt()) {
                            Report.TestCaseStatus = TestResult.R_CRI_SCENARIO;
                        } else if (priority == TestResult.R_CRI_PLAN.toInt()) {
                            Report.TestCaseStatus = TestResult.R_CRI_PLAN;
                        }
                    }

                    if (Report.TestCaseStatus == TestResult.R_CRI_PLAN) {
                        break;
                    } else if (Report.TestCaseStatus == TestResult.R_CRI_SCENARIO) {
                        break;
                    }
                } catch (Exception e) {
                    // Exceptions from invoke, including those raised inside the keyword method,
                    // are logged and reported as a failed keyword. The loop then moves on unless
                    // the finally block escalates the status.
                    LOGGER.error("[akaAT] [ERROR] ", e);
                    Report.event(keywordDescription, TestResult.R_FAILED, null, e.getMessage());
                } finally {
                    // update UI
                    if (Global.FileExecutionPlanCLI == null) {
                        // The finally block repeats the UI update and the escalation so they also
                        // happen after an exception. A break here ends the keyword loop whichever
                        // path led to it.
                        if (Report.KeywordStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                            ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Failed");
                        } else {
                            ((KeywordResultUI) runningTcr.getKeywords().get(i)).setStatus("Passed");
                        }
                    }

                    // update status for TC
                    // check to stop plan
                    int priority = Global.getKeyword().getPriority();
                    if (priority < 0) {
                        priority = Utils.getKeywordPriority(mt);
                    }

                    if (Report.TestCaseStatus.toInt() >= TestResult.R_FAILED.toInt()) {
                        if (priority == TestResult.R_CRI_SCENARIO.toInt()) {
                            Report.TestCaseStatus = TestResult.R_CRI_SCENARIO;

                        } else if (priority == TestResult.R_CRI_PLAN.toInt()) {
                            Report.TestCaseStatus = TestResult.R_CRI_PLAN;

                        }
                    }

                    if (Report.TestCaseStatus == TestResult.R_CRI_PLAN) {
                        break;
                    } else if (Report.TestCaseStatus == TestResult.R_CRI_SCENARIO) {
                        break;
                    }
                }

            }

        }

        if (Report.TestCaseStatus.toInt() >= TestResult.R_FAILED.toInt()) {
            result = false;
        } else {
            result = true;
        }
        // The status is stored on the test case before reporting, because the device labels and
        // TestLink read it from the test case.
        Global.getTestCase().setStatus(Report.TestCaseStatus);
        Report.writeExcel();
        Report.writeHtml();

        reportToXamarin(Global.getTestCase());
        reportToTestlink(Global.getTestCase());

        return result;

    }

    /**
     * Sends the test case result to TestLink when Global.TLEnabled is set. The client is created
     * and configured with plan, build and platform on first use, then kept in
     * ReportToTeslink.testLink for later test cases.
     */
    private void reportToTestlink(TestCase testCase) {
        if (!Global.TLEnabled) {
            return;
        }
        if (ReportToTeslink.testLink == null) {
            ReportToTeslink.testLink = new TestLink(Global.TLXmlRpcURL, Global.TLDevKey);
            ReportToTeslink.testLink.setTestCaseExecutionInfo(Global.TLTestPlanId, Global.TLBuildId, Global.TLBuildName,
                    Global.TLPlatformId, Global.TLPlatformName);
        }
        ReportToTeslink.toTestLink(testCase);
    }

    /**
     * Labels the device session when Global.webDriver is one of the enhanced Appium drivers,
     * writing one label for the test case, then one per keyword, each followed by one per step;
     * other drivers get no labels. A keyword with no step list ends labelling for the whole test
     * case, so later keywords get no label.
     */
    private void reportToXamarin(TestCase testCase) {
        if (Global.webDriver instanceof EnhancedIOSDriver) {
            LOGGER.info("Reporting on Xamarin");

            xamarinEventOnIOS(Global.webDriver, TestObjectType.TEST_CASE_TYPE, testCase.getStatus(),
                    testCase.getTestTitle());

            List<Keyword> keywords = testCase.getKeywords();

            for (Keyword keyword : keywords) {
                xamarinEventOnIOS(Global.webDriver, TestObjectType.KEYWORD_TYPE, keyword.getStatus(),
                        keyword.getDescription());

                List<TestStep> steps = keyword.getTestSteps();
                if (steps == null) {
                    return;
                }

                for (TestStep step : steps) {
                    String errorMessage = step.getErrorMessage();
                    // The error text is appended after " || " only when there is one, e.g. "Click
                    // Login || element not found".
                    xamarinEventOnIOS(Global.webDriver, TestObjectType.TEST_STEP_TYPE, step.getStatus(),
                            step.getDescription() +
                                    (StringUtils.isEmpty(errorMessage) ? "" : " || " + errorMessage));
                }
            }
        } else if (Global.webDriver instanceof EnhancedAndroidDriver) {
            LOGGER.info("Reporting on Xamarin");

            xamarinEventOnAndroid(Global.webDriver, TestObjectType.TEST_CASE_TYPE, testCase.getStatus(),
                    testCase.getTestTitle());

            List<Keyword> keywords = testCase.getKeywords();

            for (Keyword keyword : keywords) {
                xamarinEventOnAndroid(Global.webDriver, TestObjectType.KEYWORD_TYPE, keyword.getStatus(),
                        keyword.getDescription());

                List<TestStep> steps = keyword.getTestSteps();
                if (steps == null) {
                    return;
                }

                for (TestStep step : steps) {
                    String errorMessage = step.getErrorMessage();
                    xamarinEventOnAndroid(Global.webDriver, TestObjectType.TEST_STEP_TYPE, step.getStatus(),
                            step.getDescription() +
                                    (StringUtils.isEmpty(errorMessage) ? "" : " || " + errorMessage));
                }
            }
        }
    }

    /**
     * The label text is "type - status - message". The cast relies on reportToXamarin having
     * checked the driver type first.
     */
    private void xamarinEventOnIOS(WebDriver webDriver, TestObjectType type, TestResult status, String message) {
        ((EnhancedIOSDriver) webDriver).label(type + " - " + status.toString() + " - " + message);
    }

    private void xamarinEventOnAndroid(WebDriver webDriver, TestObjectType type, TestResult status, String message) {
        ((EnhancedAndroidDriver) webDriver).label(type + " - " + status.toString() + " - " + message);
    }

    /**
     * Returns the live map, not a copy, so changes made through it affect keyword lookups during
     * runs.
     */
    public static Map<String, Method> getMapKeywordToMethod() {
        return mapKeywordToMethod;
    }

    /**
     * Loads the test data for the current test case. If the data file exists it is loaded
     * directly. Otherwise Global.FileDataSource maps test ID prefixes to data files, and every key
     * that is a strict prefix of the test ID has its file loaded: key "TC_LOGIN" matches ID
     * "TC_LOGIN_01", but a key equal to the whole ID does not. Afterwards a non-empty "Test Title"
     * cell renames the report entry.
     */
    private static void loadDataFile(String strPath, String fileDataSheet) {
        // Check file exist
        if (Utils.isFileExist(strPath)) {
            ExcelData.loadFile(strPath, fileDataSheet);
        } else {
            Properties propDataSource = BaseProperties.load(Global.FileDataSource);

            Enumeration<?> e = propDataSource.propertyNames();
            while (e.hasMoreElements()) {
                String preTestId = (String) e.nextElement();
                String dataFile = propDataSource.getProperty(preTestId);

                if (preTestId.length() < Global.getTestCase().getTestID().length() &&
                        Global.getTestCase().getTestID().substring(0, preTestId.length()).equals(preTestId)) {
                    ExcelData.loadFile(dataFile, fileDataSheet);
                }
            }
        }
        // A failure to read the title is only logged, and the test case still runs.
        try {
            String title = ExcelData.getCellValue("Test Title");
            if (title != null && title.length() > 0) {
                Report.updateTestTitle(Global.getTestCase().getTestID() + ": " + title);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Builds list entries "ID --- file[ --- title]" for each test case in each file under the
     * scenario folder, searched recursively and filtered by the DAL's file extension. The title
     * part appears only when MainController.mapTestTitle has the ID. An IOException is logged and
     * the list built so far is returned.
     */
    public static List<String> loadTestId() {
        List<String> list = new ArrayList<>();

        try {
            List<String> files = Files.walk(Paths.get(Global.FolderScenario))
                    .map(Object::toString)
                    .filter(s -> s.endsWith(Global.testCaseDAL.getFileExtension()))
                    .collect(Collectors.toList());

            for (String filePath : files) {
                List<TestCase> tc = Global.testCaseDAL.getTestCaseList(filePath);

                for (TestCase testCase : tc) {
                    list.add(testCase.getTestID() + " --- " +
                            testCase.getFileName() +
                            (MainController.mapTestTitle.containsKey(testCase.getTestID()) ?
                                    " --- " + MainController.mapTestTitle.get(testCase.getTestID()) : ""));
                }

            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        return list;
    }

    /**
     * Reads <name>.xml from Global.FolderPlan into an ExecutionPlan. With executePlan true, only
     * entries whose run attribute is "1" are kept, for running; with false, all entries are kept,
     * for editing. A missing file yields an empty plan with the given name and changes no state. A
     * parsed file becomes selectedExecutionPlan, while a parse error is logged and the partly
     * filled plan returned.
     */
    public static ExecutionPlan loadExecutionPlan(String strFileExecutionPlan, boolean executePlan) {
        // Load execution plan
        ExecutionPlan p = new ExecutionPlan();

        p.setName(strFileExecutionPlan);

        try {
            String strFilePath = Global.FolderPlan + strFileExecutionPlan + ".xml";
            if (!Utils.isFileExist(strFilePath)) {
                return p;
            }

            File fXmlFile = new File(strFilePath);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities or DTDs in plan files
            dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            dbFactory.setExpandEntityReferences(false);
            DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(fXmlFile);

            // Only the first aut_path element is used.
            NodeList nList = doc.getElementsByTagName("aut_path");

            if (nList.getLength() > 0) {
                p.setEntryUAT(nList.item(0).getTextContent());
            }

            nList = doc.getElementsByTagName("file");
            for (int i = 0; i < nList.getLength(); i++) {
                Node nNode = nList.item(i);
                Element eFile = (Element) nNode;
                String type = eFile.getAttribute("type");
                String path = eFile.getAttribute("Path");
                // An absent run attribute reads as "" and counts as "1". Any value other than "1"
                // is kept only when the plan is not being loaded for execution.
                String run = "1";
                if (!"".equals(eFile.getAttribute("run"))) {
                    run = eFile.getAttribute("run");
                }
                if (type.equalsIgnoreCase("Test Plan")) {
                    ExecutionPlan plan = new ExecutionPlan();
                    // The stored name drops the last four characters, e.g. "child.xml" becomes
                    // "child", so that loadAllTcs can load it by name.
                    plan.setName(path.substring(0, path.length() - 4));
                    plan.setRunTC(run);
                    if (executePlan) {
                        if ("1".equals(run)) {
                            p.getScenarios().add(plan);
                        }
                    } else {
                        p.getScenarios().add(plan);
                    }
                } else if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    // Any other entry is a scenario file. An entry whose file is missing from the
                    // scenario folder is left out without a log message.
                    String tcFilePath = Global.FolderScenario + eFile.getAttribute("Path");
                    if (Utils.isFileExist(tcFilePath)) {
                        NodeList tcList = eFile.getElementsByTagName("scenario");
                        for (int j = 0; j < tcList.getLength(); j++) {
                            Element e = (Element) tcList.item(j);

                            // Each scenario element supplies the sheet and test ID as attributes
                            // and the title as its text.
                            TestCase testCase = new TestCase(tcFilePath, null, e.getAttribute("InSheet"), e.getAttribute
                                    ("TestID"), "", e.getTextContent());
                            String testCaseRun = "1";
                            if (!"".equals(e.getAttribute("run"))) {
                                testCaseRun = e.getAttribute("run");
                            }
                            testCase.setRunTC(testCaseRun);
                            if (executePlan) {
                                if ("1".equals(testCaseRun)) {
                                    p.getScenarios().add(testCase);
                                }
                            } else {
                                p.getScenarios().add(testCase);
                            }
                        }
                    }
                }
            }
            // Set only while still null, so a plan loaded later, such as a child plan, does not
            // replace a path already set until executePlan clears it.
            if (Global.UAT_PATH == null) {
                Global.UAT_PATH = p.getEntryUAT();
            }
            selectedExecutionPlan = p;

        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return p;
    }

    public static void saveExecutionPlan(ExecutionPlan p) {
        Global.UAT_PATH = p.getEntryUAT();
        try {
            DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder dBuilder = documentBuilderFactory.newDocumentBuilder();
            Document docExecutionPlan = dBuilder.newDocument();

            Element rootElement = docExecutionPlan.createElement("execution-plan");
            docExecutionPlan.appendChild(rootElement);

            Element aut_path = docExecutionPlan.createElement("aut_path");
            aut_path.appendChild(docExecutionPlan.createTextNode(p.getEntryUAT()));
            rootElement.appendChild(aut_path);

            Element file = null;
            for (int i = 0; i < p.getScenarios().size(); i++) {
                ObjectPlan op = p.getScenarios().get(i);
                if (op.getType().equalsIgnoreCase("Test Case")) {
                    TestCase ts = (TestCase) op;
                    if (i == 0 || !p.getScenarios().get(i - 1).getFileName().equals(ts.getFileName())) {
                        file = docExecutionPlan.createElement("file");
                        rootElement.appendChild(file);

                        file.setAttribute("Path", ts.getFileName());
                        file.setAttribute("type", ts.getType());
                    }

                    Element scenario = docExecutionPlan.createElement("scenario");
                    scenario.appendChild(docExecutionPlan.createTextNode(ts.getTestTitle()));

                    scenario.setAttribute("TestID", ts.getTestID());
                    scenario.setAttribute("InSheet", ts.getSheetRef());
                    scenario.setAttribute("run", getTCRunOrNot(ts.getRunTC().get()));
                    file.appendChild(scenario);

                } else {
                    ExecutionPlan ep = (ExecutionPlan) op;
                    file = docExecutionPlan.createElement("file");

                    file.setAttribute("Path", ep.getFileName());
                    file.setAttribute("type", ep.getType());
                    file.setAttribute("run", getTCRunOrNot(ep.getRunTC().get()));
                    rootElement.appendChild(file);
                }
            }

            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            // Pretty-prints the output with four-space indentation.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            DOMSource source = new DOMSource(docExecutionPlan);
            StreamResult result = new StreamResult(new File(p.getFilePath()).getPath());
            transformer.transform(source, result);
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }

    }

    /**
     * Maps the run flag to the "1"/"0" text that loadExecutionPlan reads, where only "1" is run.
     */
    private static String getTCRunOrNot(boolean runTC) {
        if (runTC) {
            return "1";
        } else {
            return "0";
        }
    }

}
