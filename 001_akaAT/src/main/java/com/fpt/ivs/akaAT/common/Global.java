/*
 * Holds the program's shared state as static fields: workspace folder and file paths, browser and
 * report options, settings for the reporting integrations, the loaded object repository and the
 * active WebDriver. initialize() must run first. It turns the folder fields from bare names into
 * absolute paths under the working directory, picks the test case reader from the files in the
 * scenarios folder and loads the message resource. loadEnvironmentParameters() then copies values
 * from the selected env properties file, through Env, into the fields, and the list, save and
 * reload methods keep the JavaFX lists and that selection in step. Drivers are kept by name, with
 * one current driver in webDriver that the switch and close methods act on.
 */
package com.fpt.ivs.akaAT.common;

import com.fpt.ivs.akaAT.common.enums.TestCaseFileType;
import com.fpt.ivs.akaAT.dal.tc.TestCaseDAL;
import com.fpt.ivs.akaAT.dal.tc.TestCaseDALFactory;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.Setting;
import com.fpt.ivs.akaAT.object.TestCase;
import com.fpt.ivs.akaAT.object.TestStep;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.openqa.selenium.WebDriver;

/**
 * Every field and every method except initialize is static, so an instance is needed only to call
 * initialize.
 */
public class Global {
    private static Logger LOGGER = LogManager.getLogger(Global.class);

    /**
     * Browser names that may be held in UAT_BROWSER; of these, only XAMARIN_ANDROID is compared in
     * this class, ignoring case, in exitAKAAT.
     */
    public static String IE_DRIVER = "IE";
    public static String CHROME_DRIVER = "Chrome";
    public static String EDGE_DRIVER = "Edge";
    public static String FIREFOX_DRIVER = "Firefox";
    public static String ANDROID_DRIVER = "Android";
    public static String IPHONE_DRIVER = "iPhone";
    public static String IPAD_DRIVER = "iPad";
    public static String PERFECTO_DRIVER = "Perfecto";
    public static String WINIUM_DESKTOP_DRIVER = "Winium_Desktop";
    public static String WINIUM_MOBILE_DRIVER = "Winium_Mobile";
    public static String OPKEY_DRIVER = "OpKey";
    public static String SAFARI_DRIVER = "Safari";
    public static String XAMARIN_ANDROID = "Xamarin_Android";
    public static String XAMARIN_IOS = "Xamarin_iOS";
    public static String WINDOWS = "Windows";

    /* defaulting report file and folder */
    public static String FolderRoot = null;
    /**
     * These folder paths stay null until initialize runs, and then end with the file separator,
     * except FolderReports, which has none.
     */
    public static String FolderScenario = null;
    public static String FolderSetting = null;
    public static String FolderReports;

    public static String FolderSoapUI = null;


    public static String FolderData = null;
    public static String FileJarPath = null;

    public static String FolderPlan =  null;
    public static String FileReport = null;
    public static String FileNameReport = null;
    public static String FileReportXML = null;
    public static String FileReportHTML = null;
    public static String FileReportStyle = null;
    public static String FolderReportData = null;

    public static String ReportFolderURL = null;
    /*
     * FolderSnapShot: is the path of snapshot for excel keyword
     * FolderRelSnapShot: is the path of snapshot for xml scenario
     */
    public static String FolderSnapShot = null;
    public static String FolderRelSnapShot = null;


    public static int MAX_ROW_OF_EXCEL;

    public static String CurrDataFileName = null;
    public static String CurrDataSheetName = null;
    /**
     * Starts as a bare file name; initialize prefixes FolderSetting, and the env loaders later
     * replace it with FolderSetting plus the chosen name, e.g. /work/settings/env_uat.properties.
     */
    public static String FileEnv = "env.properties";
    public static List<String> EnvFiles = new ArrayList<>();
    public static Map<Integer, WebDriver> webDrivers = new HashMap<>();
    public static String FileDataSource = "data_source.properties";
    public static String FileTestCache = "TestTitle.xml";
    public static String FileExecutionPlan = null;
    public static String FileExecutionPlanCLI = null;
    /**
     * Bare folder name until initialize turns it into FolderRoot plus the name plus a separator;
     * FolderDriver is handled the same way.
     */
    public static String FolderObjRepository = "object_repositories";
    /**
     * Not prefixed by initialize, because loadSetting reads it as a classpath resource rather than
     * from the settings folder.
     */
    public static String FileMessage = "messages.properties";
    public static String FileUpdateMessage = "";

    public static String FileReportTemplate = "Report_Template.xlsx";
    public static String FileReportTemplateHTML = "Report_HTML.html";
    public static String FileReportTemplateStyle = "Report_Styles.xsl";

    public static String DATA_NOT_REQUIRED = "Not Required";
    public static String DATA_NOT_DISPLAYED = "Not Displayed";
    public static String DATA_DISPLAYED = "Displayed";
    public static String DATA_DISABLED = "Disabled";
    public static String DATA_SELECTED = "Selected";
    public static String DATA_NOT_SELECTED = "Not Selected";
    public static String DATA_DO_SELECT = "Do Select";
    public static String DATA_DO_UNSELECT = "Do UnSelect";

    /**
     * Read from DEFAULT_ENVIRONMENT by LoadConfigAKAAT and written back by saveConfigAKAAT.
     */
    public static String ENV_DEFAULT = "env.properties";

    public static String LICENSE_URL = "172.21.3.150";
    public static String LICENSE_PORT = "9999";

    public static String UAT_PATH;
    public static String SMB_IP;
    public static String SMB_USR;
    public static String SMB_PW;

    public static int UAT_OBJECT_TIMEOUT = 20;
    public static String UAT_REMOTE_HUB_URL;
    public static String UAT_BROWSER;
    public static String UAT_BROWSER_BINARY;

    public static String UAT_BROWSER_CHROME_PROFILES_PATH;
    public static String UAT_BROWSER_CHROME_PROFILES_NAME;
    public static String UAT_MOBILE_CAP_FILE;

    public static String FolderDriver = "drivers";

    /**
     * Null until initialize creates them, so loadEnvFile and loadCapProperties must not run before
     * initialize.
     */
    public static ObservableList<String> listEnvFile;
    public static ObservableList<String> listCapFile;
    /**
     * Name of the env file last chosen through loadEnvironmentParameters; loadNewEnv compares a
     * new name against it, ignoring case, to decide on a full reload.
     */
    public static String envFileSetuped = "env.properties";

    public static String SSL_TYPE = "TLSv1";

    public static boolean STORE_BROWSER_WHEN_SWITCH = true;

    /*
     * SptEnable tells if we are going to report automation result to Spira
     */
    public static boolean SptEnabled = false;

    /* configuration parameters for Spira */
    public static String SptURL;
    public static String SptUserName;
    public static String SptPassword;
    public static int SptProjectId;
    public static String SptRunner;
    public static String SptRunnerTest;
    public static int SptReleaseId;
    public static int SptTestSetId;

    /*
     * TLEnabled tells if we are going to report automation result to TestLink
     */
    public static boolean TLEnabled = false;

    /* configuration parameters for TestLink */
    public static String TLXmlRpcURL;
    public static String TLDevKey;
    public static int TLTestPlanId;
    public static int TLBuildId;
    public static String TLBuildName;
    public static int TLPlatformId;
    public static String TLPlatformName;

    /*
     * MTMEnabled tells if we are going to report automation result to MTM
     */

    public static boolean MTMEnabled = false;

    /* configuration parameters for MTM */

    public static String MTMUrl;
    public static String MTMUsername;
    public static String MTMPassword;
    public static String MTMPlanId;
    public static String MTMSuiteId;

    /*
     * XRayEnabled tells if we are going to report automation result to XRay
     */
    public static boolean XRayEnabled = false;

    /* configuration parameters for XRay */
    public static String XRayUrl;
    public static String XRayUsername;
    public static String XRayPassword;

    public static boolean CHROME_HEADLESS = false;

    public static boolean SnapshotFailedStepOnly = true;
    public static boolean ReportHTML = false;
    public static boolean ReportXLS = false;
    public static boolean ReportXlsOAE = true;

    /**
     * Null until loadObjectRepositories runs; after that it holds the merged keys of all object
     * repository files.
     */
    public static Properties propObjRepo = null;

    /**
     * Chosen by initialize from the scenario files; it stays null if initialize fails before that
     * step.
     */
    public static TestCaseDAL testCaseDAL = null;
    /**
     * Matched against the whole file name with String.matches, and the unescaped dots match any
     * character, so env.properties and env_uat.properties both match, as does
     * cap_android.properties for CAP_REGEX.
     */
    public static String ENV_REGEX = "env(.*).properties";
    public static String CAP_REGEX = "cap_(.*).properties";


    public static String DEFAULT_ENV_NAME = "env.properties";

    /**
     * Current test case, keyword and step, shared through the static getters and setters below;
     * nothing in this class clears them.
     */
    private static TestCase testCase;
    private static Keyword keyword;
    private static TestStep testStep;

    /**
     * Builds every folder path from the working directory, then picks the test case reader and
     * loads messages. Any exception, such as Files.walk throwing on a missing scenarios folder, is
     * logged and ends the method early, which leaves later fields unset. A second call would
     * prefix FileEnv and the other already-prefixed paths again, so it should run only once.
     */
    public void initialize() {
        try{
            String sep = File.separator;

            // Going through toURI turns the code source URL into a file system path, which is the
            // jar file or classes folder Global was loaded from.
            FileJarPath = new File(Global.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();// get absolute path
            // With user.dir at /work, FolderScenario becomes /work/scenarios/ and FolderReports
            // becomes /work/reports.
            FolderRoot = System.getProperty("user.dir") + sep; //workspace root
            FolderScenario = FolderRoot + "scenarios" + sep;
            FolderSetting = FolderRoot + "settings" + sep;
            FolderData = FolderRoot + "data" + sep;
            FolderPlan = FolderRoot + "plans" + sep;
            FolderSoapUI = FolderRoot + "soapui" + sep;
            FolderReports = FolderRoot + "reports";

            /*	if report folder is not exist, create it	*/
            if (!Utils.isFolderExist(FolderReports)){
                // mkdir creates only the last level; its parent is the working directory, which
                // already exists.
                new File(FolderReports).mkdir();
            }

            /*	data folder inside	*/
            FolderReportData = FolderReports + sep + "data" + sep;

            /*	relative path for snapshot, to be copied to data folder	*/
            FolderRelSnapShot = "data" + sep;

            /* report file name */
            if (FileNameReport == null) {
                // A name assigned before initialize runs is kept; otherwise the name is Report_
                // followed by Utils.getCurrentDateString().
                FileNameReport = "Report_" + Utils.getCurrentDateString();
            }

            /* report xml style file */
            FileReportStyle = FolderReportData + "Report_Styles.xsl";

            // These lines rely on the bare default names above; for example, env.properties
            // becomes /work/settings/env.properties.
            FileEnv = FolderSetting + FileEnv;
            FileDataSource = FolderSetting + FileDataSource;
            FileTestCache = FolderSetting + FileTestCache;
            FolderObjRepository = FolderRoot + FolderObjRepository + sep;
            FolderDriver = FolderRoot + FolderDriver + sep;

            // Created empty here and filled later by loadEnvFile and loadCapProperties.
            listEnvFile = FXCollections.observableArrayList();
            listCapFile = FXCollections.observableArrayList();

            /* use XML test cases unless the scenario folder only has Excel ones */
            List<String> xmlFiles = Files.walk(Paths.get(FolderScenario)).map(Object::toString)
                    .filter(s -> s.endsWith(".xml"))
                    .collect(Collectors.toList());

            // Files.walk also searches subfolders, and endsWith is case sensitive. Any .xml file
            // keeps XML, otherwise any .xlsx file switches to EXCEL, and a folder with neither
            // stays XML.
            String testCaseFileType = "XML";
            if (xmlFiles == null || xmlFiles.isEmpty()){
                List<String> excelFiles = Files.walk(Paths.get(FolderScenario)).map(Object::toString)
                        .filter(s -> s.endsWith(".xlsx"))
                        .collect(Collectors.toList());
                if (excelFiles != null && !excelFiles.isEmpty()){
                    testCaseFileType = "EXCEL";
                }
            }


            // The reader chosen here is shared with all callers through testCaseDAL.
            testCaseDAL = TestCaseDALFactory.getTestCaseDAL(TestCaseFileType.getValue(testCaseFileType));

            // Runs last, so a failure in any earlier step also skips loading messages.
            loadSetting();
        } catch (Exception e){
            LOGGER.error(e.getMessage(), e);
        }

    }

    private static String getFile(String fileName) {

        String file = null;
        InputStream stream = Global.class.getClassLoader().getResourceAsStream(fileName);
        if (stream != null) {
            try {
                file = IOUtils.toString(stream , "UTF-8");
                LOGGER.info("Found: " + file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;

    }

    /**
     * Until this runs, Message.get logs an error on its null properties and returns null, and
     * Message.format falls back to its default text.
     */
    private static void loadSetting() {

        // -- Load message file
        Message.load(Global.class.getClassLoader().getResourceAsStream(Global.FileMessage));

    }

    /**
     * Rebuilds listEnvFile from every file under FolderSetting, subfolders included, whose name
     * matches ENV_REGEX, storing names only. An I/O error is logged and keeps any names already
     * added.
     */
    public static void loadEnvFile(){
        try {
            listEnvFile.clear();
            Files.walk(Paths.get(FolderSetting))
                    .filter(p -> p.getFileName().toString().matches(ENV_REGEX))
                    .map(Path::toFile)
                    .collect(Collectors.toList()).forEach(file -> {
                        listEnvFile.add(file.getName());
                    });
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * If the file exists, FileEnv points to it; otherwise FileEnv keeps its earlier path. A name
     * equal to envFileSetuped, ignoring case, runs the full loadEnvironmentParameters, which
     * re-derives every Global setting. Any other name only re-runs Env.load() and leaves those
     * fields and envFileSetuped as they were.
     */
    public static void loadNewEnv(String newEnv){
        if (Utils.isFileExist(FolderSetting + newEnv))
            FileEnv = FolderSetting + newEnv;
        if (envFileSetuped != null && envFileSetuped.equalsIgnoreCase(newEnv))
            loadEnvironmentParameters(newEnv);
        else
            Env.load();
    }

    /**
     * Writes each setting's value and comment into the existing file through its loaded layout,
     * then refreshes listEnvFile and reloads through loadNewEnv. Saving to the file named in
     * envFileSetuped therefore also re-derives the Global fields.
     */
    public static void saveNewEnv(String newEnv, ObservableList<Setting> listSettings){
        BaseProperties baseProp = new BaseProperties();

        baseProp.loadLayout(FolderSetting + newEnv);
        for(Setting setting: listSettings){
            baseProp.setValue(setting.getKey(), setting.getValue());
            baseProp.setComment(setting.getKey(), setting.getComment());
        }
        baseProp.saveLayout();

        loadEnvFile();
        Global.loadNewEnv(newEnv);
    }

    /**
     * Works like loadEnvFile but walks FolderDriver with CAP_REGEX and fills listCapFile.
     */
    public static void loadCapProperties(){
        try {
            listCapFile.clear();
            Files.walk(Paths.get(FolderDriver))
                    .filter(p -> p.getFileName().toString().matches(CAP_REGEX))
                    .map(Path::toFile)
                    .collect(Collectors.toList()).forEach(file -> {
                listCapFile.add(file.getName());
            });
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Merges every file under FolderObjRepository into one Properties, and when two files share a
     * key, the file read later wins. A file that fails to load is logged and skipped. An empty
     * folder gives an empty, non-null propObjRepo.
     */
    public static void loadObjectRepositories() {
        Properties r = new Properties();
        ArrayList<String> objRepo = Utils.getFilesInFolder(FolderObjRepository);
        for (int i = 0; i < objRepo.size(); i++) {
            try{
                Properties p = BaseProperties.load(objRepo.get(i));
                r.putAll(p);				// putAll() will overwrite the same key but with different Object property value
            } catch (Exception e){
                LOGGER.error(e.getMessage(), e);
            }
        }
        // Replaced only after the loop, so the previous set stays in place while the files are
        // read.
        Global.propObjRepo = r;
    }

    /**
     * A null name reuses envFileSetuped, and the chosen name is stored there before the file
     * check. A missing file is logged and exitAKAAT(1) is called. When UAT_BROWSER is
     * Xamarin_Android, that call returns and loading continues with the earlier FileEnv.
     */
    public static void loadEnvironmentParameters(String envFile) {

        if (envFile == null)
            envFile = Global.envFileSetuped;
        Global.envFileSetuped = envFile;


        if (Utils.isFileExist(FolderSetting + envFile)) {
            Global.FileEnv = FolderSetting + envFile;
        } else {
            LOGGER.error("[akaAT] No such file env " + envFile);
            exitAKAAT(1);
        }

        Env.load();

        // Every load reassigns the fields below from Env.get. Those read without a check take
        // whatever it returns, null included, while the remote hub URL, SMB fields,
        // MAX_ROW_OF_EXCEL and SSL_TYPE get defaults instead.
        Global.UAT_OBJECT_TIMEOUT = Utils.toInt(Env.get("UAT_OBJECT_TIMEOUT"));

        if (Env.get("UAT_REMOTE_HUB_URL") != null) {
            Global.UAT_REMOTE_HUB_URL = Env.get("UAT_REMOTE_HUB_URL");
        } else {
            Global.UAT_REMOTE_HUB_URL = "";
        }
        Global.CHROME_HEADLESS = Utils.toBool(Env.get("CHROME_HEADLESS"));

        Global.UAT_BROWSER = Env.get("UAT_BROWSER");
        Global.UAT_BROWSER_BINARY = Env.get("UAT_BROWSER_BINARY");
        Global.UAT_BROWSER_CHROME_PROFILES_PATH = Env.get("UAT_BROWSER_CHROME_PROFILES_PATH");
        Global.UAT_BROWSER_CHROME_PROFILES_NAME = Env.get("UAT_BROWSER_CHROME_PROFILES_NAME");

        if (Env.get("SMB_IP") != null) {
            Global.SMB_IP = Env.get("SMB_IP");
            // Missing SMB credentials are only logged; the fields are still set from Env.get, so
            // they may be null.
            if (Env.get("SMB_USR") == null || Env.get("SMB_PW") == null) {
                LOGGER.error("Unable to identify credential for SMB.");
            }
            Global.SMB_USR = Env.get("SMB_USR");
            Global.SMB_PW = Env.get("SMB_PW");
        } else {
            Global.SMB_IP = "";
            Global.SMB_USR = "";
            Global.SMB_PW = "";
        }

        Global.UAT_MOBILE_CAP_FILE = Env.get("UAT_MOBILE_CAP_FILE");

        Global.SSL_TYPE = Env.get("SSL_TYPE");

        // When an enabled flag reads false, its block is skipped and those fields keep any values
        // from an earlier load.
        Global.SptEnabled = Utils.toBool(Env.get("SPIRA_TEAM_ENABLED"));
        if (Global.SptEnabled){
            Global.SptURL = Env.get("SPIRA_TEAM_URL");
            Global.SptUserName = Env.get("SPIRA_TEAM_USER_NAME");
            Global.SptPassword = Env.get("SPIRA_TEAM_PASSWORD");
            Global.SptProjectId =  Utils.toInt(Env.get("SPIRA_TEAM_PROJECT_ID"));
            Global.SptRunner =  Env.get("SPIRA_TEAM_RUNNER");
            Global.SptRunnerTest = Env.get("SPIRA_TEAM_RUNNER_TEST");
            Global.SptReleaseId = Utils.toInt(Env.get("SPIRA_TEAM_RELEASE_ID"));
            Global.SptTestSetId = Utils.toInt(Env.get("SPIRA_TEAM_TESTSET_ID"));
        }

        Global.TLEnabled = Utils.toBool(Env.get("TESTLINK_ENABLED"));
        if (Global.TLEnabled){
            Global.TLXmlRpcURL = Env.get("TESTLINK_XMLRPC_URL");
            Global.TLDevKey = Env.get("TESTLINK_DEV_KEY");
            Global.TLTestPlanId = Utils.toInt(Env.get("TESTLINK_TESTPLAN_ID"));
            Global.TLBuildId = Utils.toInt(Env.get("TESTLINK_BUILD_ID"));
            Global.TLBuildName =  Env.get("TESTLINK_BUILD_NAME");
            Global.TLPlatformId = Utils.toInt(Env.get("TESTLINK_PLATFORM_ID"));
            Global.TLPlatformName = Env.get("TESTLINK_PLATFORM_NAME");
        }

        Global.MTMEnabled = Utils.toBool(Env.get("MTM_ENABLED"));
        if (Global.MTMEnabled){
            Global.MTMUrl = Env.get("MTM_URL");
            Global.MTMUsername = Env.get("MTM_USERNAME");
            Global.MTMPassword = Env.get("MTM_PASSWORD");
            Global.MTMPlanId = Env.get("MTM_TESTPLAN_ID");
            Global.MTMSuiteId =  Env.get("MTM_TESTSUITE_ID");
        }

        Global.XRayEnabled = Utils.toBool(Env.get("XRAY_ENABLED"));
        if (Global.XRayEnabled){
            Global.XRayUrl = Env.get("XRAY_URL");
            Global.XRayUsername = Env.get("XRAY_USERNAME");
            Global.XRayPassword = Env.get("XRAY_PASSWORD");
        }

        Global.ReportHTML = Utils.toBool(Env.get("REPORT_HTML"));


        // With MAX_ROW_OF_EXCEL=500 the field becomes 500; a missing or empty value gives -1.
        if ((Env.get("MAX_ROW_OF_EXCEL") != null) && !Env.get("MAX_ROW_OF_EXCEL").isEmpty()) {
            Global.MAX_ROW_OF_EXCEL = Utils.toInt(Env.get("MAX_ROW_OF_EXCEL"));
        } else {
            Global.MAX_ROW_OF_EXCEL = -1;
        }
        Global.SnapshotFailedStepOnly = Utils.toBool(Env.get("SNAPSHOT_FAILED_STEP_ONLY"));

        Global.ReportXlsOAE = Utils.toBool(Env.get("REPORT_XLS_OAE"));

        Global.ReportFolderURL = Env.get("REPORT_FOLDER_URL");
        String strReportFileName = Env.get("REPORT_FILE_NAME");
        // One configured name fills the Excel, HTML and XML report fields; without it, these
        // fields keep their earlier values.
        if (strReportFileName != null && !strReportFileName.isEmpty()) {
            Global.FileReport = strReportFileName;
            Global.FileReportHTML = strReportFileName;
            Global.FileReportXML = strReportFileName;
        }

        // default if missing
        if (Global.SSL_TYPE == null || Global.SSL_TYPE.isEmpty())
            Global.SSL_TYPE = "TLSv1";
    }

    /**
     * Reads akaAT.properties from FolderSetting, so initialize must have set that folder. A
     * missing or unreadable file is logged and leaves the Properties empty, so LICENSE_URL and
     * LICENSE_PORT become null and ENV_DEFAULT falls back to env.properties.
     */
    public static void LoadConfigAKAAT() {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(new File(Global.FolderSetting + "akaAT.properties"))) {
            properties.load(in);
        } catch (FileNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }

        Global.LICENSE_URL = properties.getProperty("URL");
        Global.LICENSE_PORT = properties.getProperty("PORT");
        Global.ENV_DEFAULT = properties.getProperty("DEFAULT_ENVIRONMENT");

        if (Global.ENV_DEFAULT == null || Global.ENV_DEFAULT.isEmpty())
            Global.ENV_DEFAULT = "env.properties";
    }

    /**
     * Rewrites akaAT.properties with the three current values and returns true once they are
     * stored. Properties.put throws NullPointerException for a null value, so LICENSE_URL,
     * LICENSE_PORT and ENV_DEFAULT must be non-null. FileNotFoundException returns false, and
     * other I/O errors from store reach the caller.
     */
    public static boolean saveConfigAKAAT() throws IOException {
        Properties properties = new Properties();
        properties.put("DEFAULT_ENVIRONMENT", Global.ENV_DEFAULT);
        properties.put("URL", Global.LICENSE_URL);
        properties.put("PORT", Global.LICENSE_PORT);
        boolean result = false;
        try (FileOutputStream out = new FileOutputStream(new File(Global.FolderSetting + "akaAT.properties"))) {
            properties.store(out, "");
            result = true;
        } catch (FileNotFoundException e) {
            LOGGER.error(e.getMessage(), e);
        }
        return result;
    }

    /**
     * Ends the JVM with the given code unless UAT_BROWSER equals Xamarin_Android ignoring case; in
     * that case it returns and the caller carries on. A null UAT_BROWSER leads to an exit.
     */
    public static void exitAKAAT(int code) {
        if (Global.XAMARIN_ANDROID.equalsIgnoreCase(Global.UAT_BROWSER)) {
            return;
        } else {
            System.exit(code);
        }
    }



    /**
     * An unknown name returns null, since HashMap.get finds no entry.
     */
    public static WebDriver getWebDriver(String webDriverName) {
        return mapWebDriver.get(webDriverName);
    }

    /**
     * Registering under an existing name replaces that entry but does not change the current
     * webDriver.
     */
    public static void addWebDriver(String webDriverName, WebDriver webDriver) {
        mapWebDriver.put(webDriverName, webDriver);
    }

    /**
     * Makes a registered driver the current one; an unknown name leaves webDriver unchanged.
     */
    public static void switchWebDriver(String webDriverName) {
        WebDriver newWebDriver = mapWebDriver.get(webDriverName);
        if (newWebDriver != null) {
            Global.webDriver = newWebDriver;
        }
    }

    /**
     * Quits only the current driver, ignoring any error from quit, then clears webDriver; its
     * entry in mapWebDriver is not removed.
     */
    public static void closeDriver() {
        if (Global.webDriver != null) {
            try {
                Global.webDriver.quit();
            } catch (Exception e) {
            }
            Global.webDriver = null;
        }
    }

    /**
     * Closes the current driver and logs any error rather than throwing it.
     */
    public static void envCleanUp(){
        try {
            closeDriver();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Drivers by name; webDriver is the one last selected through switchWebDriver or assigned
     * directly, and is null after closeDriver.
     */
    private static Map<String, WebDriver> mapWebDriver = new HashMap<String, WebDriver>();
    public static WebDriver webDriver = null;

    public static TestCase getTestCase() {
        return testCase;
    }

    public static void setTestCase(TestCase testCase) {
        Global.testCase = testCase;
    }

    public static Keyword getKeyword() {
        return keyword;
    }

    public static void setKeyword(Keyword keyword) {
        Global.keyword = keyword;
    }

    public static TestStep getTestStep() {
        return testStep;
    }

    public static void setTestStep(TestStep testStep) {
        Global.testStep = testStep;
    }

}
