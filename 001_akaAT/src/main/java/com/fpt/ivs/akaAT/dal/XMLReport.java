/*
 * Builds a test-run report as an in-memory XML DOM and rewrites the whole DOM to
 * Global.FileReportXML after most changes, so the file on disk tracks the run as it goes. stop
 * then turns that saved file into HTML with an XSL stylesheet from the classpath. All state is
 * static and shared. Each add method appends under the element created most recently by the level
 * above it, so calls must run in this order: start, then addNewTest, then addKeywordDescription,
 * then event. A Summary block gets its EndTime and Duration refreshed on every save.
 */
package com.fpt.ivs.akaAT.dal;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLReport {

    private static Logger LOGGER = LogManager.getLogger(XMLReport.class);

    private static String ROOT_ELEMENT = "TestResult";
    /**
     * Step counter for the current scenario. start and addNewTest reset it to 0, and event writes
     * it as the scenario's NStep attribute.
     */
    private static Integer NStep;
    protected static XSSFSheet sheetReader;
    protected static XSSFSheet sheetWriter;
    protected static XSSFWorkbook wbReader;
    protected static XSSFRow row;
    protected static XSSFCell cell;

    /**
     * Pending snapshot set by setSnapShot. The next event attaches it to its Step and then clears
     * it, so each snapshot goes to one step only.
     */
    public static String SnapShotName = null;
    public static String SnapShotHyperlink = null;

    /**
     * Read by addNewTest when it creates a scenario, so these must be set before that call.
     */
    public static String FolderScenarioName = null;
    public static String FolderScenarioHyperlink = null;

    private static DocumentBuilderFactory docFactory;
    private static Document docReport;
    /**
     * The newest scenario and keyword elements; later calls append their children to them.
     */
    private static Element eleRoot, eleSummary, eleTestScenario, eleKeyword;
    private static Date dStartTime;

    /**
     * The Step most recently created by event; stepDuration writes to this element.
     */
    public static Element eleStep;

    /**
     * Must be called before any other method, because every other method uses docReport or
     * eleSummary.
     */
    public static void start(Date startTime){
        dStartTime = startTime;

        try {
            docFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

            docReport = docBuilder.newDocument();
            eleRoot = docReport.createElement(ROOT_ELEMENT);
            docReport.appendChild(eleRoot);

            eleSummary = docReport.createElement("Summary");
            eleSummary.appendChild(docReport.createElement("StartTime"));
            eleSummary.appendChild(docReport.createElement("EndTime"));
            eleSummary.appendChild(docReport.createElement("Duration"));
            eleSummary.appendChild(docReport.createElement("TotalTest"));
            eleSummary.appendChild(docReport.createElement("FailedTest"));
            eleSummary.appendChild(docReport.createElement("PassTest"));
            eleSummary.appendChild(docReport.createElement("WarningTest"));
            eleRoot.appendChild(eleSummary);

            if(eleSummary.getElementsByTagName("StartTime").getLength() == 1){
                // The pattern gives an abbreviated month, the day, a 24-hour time and an AM/PM
                // marker.
                eleSummary.getElementsByTagName("StartTime").item(0).setTextContent(new SimpleDateFormat("MMM-dd HH:mm:ss a").format(dStartTime));
            }

        }catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        // Writes the empty skeleton to disk. save also fills EndTime and Duration, so even a run
        // with no tests has a full summary.
        save();
        NStep = 0;
    }

    public static void stop(){
        try {
            TransformerFactory tFactory = TransformerFactory.newInstance();
            // The XML is read back from the saved file, not from the DOM. A change made without a
            // later save, such as stepDuration, is missing from the HTML.
            Source xslDoc = new StreamSource(XMLReport.class.getClassLoader().getResourceAsStream(Global.FileReportTemplateStyle));
            Source xmlDoc = new StreamSource(Global.FileReportXML);

            String outputFileName = Global.FileReportHTML;
            try (OutputStream htmlFile = new FileOutputStream(outputFileName)) {
                Transformer transformer = tFactory.newTransformer(xslDoc);
                transformer.transform(xmlDoc, new StreamResult(htmlFile));
            }
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (TransformerConfigurationException e) {
            LOGGER.error(e.getMessage(), e);
        } catch (TransformerFactoryConfigurationError e) {
            LOGGER.error(e.getMessage(), e);
        } catch (TransformerException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Stamps EndTime with the current time, derives Duration from dStartTime, then serializes the
     * whole document over the report file. The file therefore always shows the time of the last
     * change.
     */
    private static void save() {
        try {
            if(eleSummary.getElementsByTagName("EndTime").getLength() == 1){
                Date curDate = Calendar.getInstance().getTime();
                eleSummary.getElementsByTagName("EndTime").item(0).setTextContent(new SimpleDateFormat("MMM-dd HH:mm:ss a").format(curDate));

                // Example: a diff of 3,725,000 ms gives 3725 s % 60 = 5 seconds, 62 min % 60 = 2
                // minutes, and 1 hour, written as "1:2:5" with no zero padding. Hours do not wrap
                // at 24.
                long diff = curDate.getTime() - dStartTime.getTime();
                long diffSeconds = diff / 1000 % 60;
                long diffMinutes = diff / (60 * 1000) % 60;
                long diffHours = diff / (60 * 60 * 1000);
                eleSummary.getElementsByTagName("Duration").item(0).setTextContent(diffHours + ":" + diffMinutes + ":" + diffSeconds);
            }

            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount","4");
            DOMSource source = new DOMSource(docReport);
            StreamResult result = new StreamResult(new File(Global.FileReportXML).getPath());
            transformer.transform(source, result);
        }catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /**
     * Each scenario starts as Passed, and event switches it to Failed. NStep is reset here so step
     * numbering restarts per scenario.
     */
    public static void addNewTest(String testTitle){
        NStep = 0;
        eleTestScenario = docReport.createElement("TestScenario");
        eleTestScenario.setAttribute("Title", testTitle);
        eleTestScenario.setAttribute("Result","Passed");
        eleTestScenario.setAttribute("FolderData", FolderScenarioName);
        eleTestScenario.setAttribute("FolderHyperlink", FolderScenarioHyperlink);
        eleRoot.appendChild(eleTestScenario);
        save();
    }

    public static void addKeywordDescription(String keywordDescription){
        // A null or empty description creates no Keyword, so later events still go to the previous
        // keyword.
        if(keywordDescription == null) return;

        if(keywordDescription.length() > 0) {
            eleKeyword = docReport.createElement("Keyword");
            eleKeyword.setAttribute("Description", keywordDescription);
            eleTestScenario.appendChild(eleKeyword);
            save();
        }
    }

    public static void updateTestTitle(String title){
        eleTestScenario.setAttribute("Title",title);
        save();
    }

    public static void setSnapShot(String strName, String strHyperlink){
        SnapShotName = strName;
        SnapShotHyperlink = strHyperlink;
    }

    /**
     * Attaches the Duration to the newest keyword, not to a step.
     */
    public static void keywordDuration(String duration){
        Element eleDura = docReport.createElement("Duration");
        eleDura.setAttribute("value" , duration);
        eleKeyword.appendChild(eleDura);
        save();
    }

    public static void testcaseDuration(String duration){
        Element eleDuration = docReport.createElement("Duration");
        eleDuration.setAttribute("value", duration);
        eleTestScenario.appendChild(eleDuration);
        save();
    }

    /**
     * Does not save, so the value reaches the file only with the next save.
     */
    public static void stepDuration(String duration){
        eleStep.setAttribute("duration", duration);
    }

    public static void event(String stepDescription, String stepResult, String errMsg){
        NStep++;

        eleStep  = docReport.createElement("Step");
        // The step result is stored as the element's text, and the description and error as
        // attributes.
        eleStep.appendChild(docReport.createTextNode(stepResult));
        eleStep.setAttribute("Description",stepDescription);
        eleStep.setAttribute("ErrMsg",errMsg);

        if(SnapShotName != null){
            eleStep.setAttribute("SnapShotName", SnapShotName);
            eleStep.setAttribute("SnapShotHyperlink", SnapShotHyperlink);
            SnapShotName =null;
            SnapShotHyperlink = null;
        }

        eleKeyword.appendChild(eleStep);

        // Only the exact string "Failed" changes the scenario. Other results leave it alone, and a
        // Failed scenario is never set back to Passed.
        if("Failed".equals(stepResult)){
            eleTestScenario.setAttribute("Result", "Failed");
        }

        eleTestScenario.setAttribute("NStep",Utils.toStr(NStep));
        save();
    }
}
