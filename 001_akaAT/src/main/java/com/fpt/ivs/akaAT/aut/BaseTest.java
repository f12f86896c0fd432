package com.fpt.ivs.akaAT.aut;

import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.Message;
import com.fpt.ivs.akaAT.common.Report;
import com.fpt.ivs.akaAT.dal.ExcelData;
import com.fpt.ivs.akaAT.object.TestStep;
import com.fpt.ivs.akaAT.ui.object.TestResult;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.net.MalformedURLException;

import javax.script.Invocable;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.fest.assertions.api.Assertions;
import org.openqa.selenium.By;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * The Class BaseTest.
 */
public abstract class BaseTest {
	/** Log4j2. */
	private static Logger					LOGGER		= LogManager.getLogger(BaseTest.class);

	/** Define the test scenario criticality. */
	public int								CRI_SCENARIO	= TestResult.R_CRI_SCENARIO.toInt();

	/** Define the test plan criticality. */
	public int								CRI_PLAN		= TestResult.R_CRI_PLAN.toInt();
	
	/** Store the list of params for X-Path link and Css link of test object. */
	private String[]						pathParams	= null;

	/**
	 * Initialize.
	 *
	 * @throws MalformedURLException
	 *             the malformed url exception
	 */
	public abstract void initialize() throws MalformedURLException;

	/**
	 * (KeyWord)Check text equals.
	 *
	 * @param actual
	 *            the actual
	 * @param expectedFieldName
	 *            the expected field name
	 */
	public void checkTextEquals(String actual, String expectedFieldName) {
		// The expected value is read from the data cell named by expectedFieldName. A mismatch is
		// reported as a failed step instead of being thrown.
		String expected = ExcelData.getCellValue(expectedFieldName);
		String stepDes = Message.format("RPT_VERIFY_EQUALS", expectedFieldName, expected);
		try {
			Assertions.assertThat(actual).isEqualTo(expected);
			reportPassed(stepDes);
		} catch (AssertionError ae) {
			reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actual));
		}
	}

	/**
	 * (KeyWord)Check text contains.
	 *
	 * @param actual
	 *            the actual
	 * @param expectedFieldName
	 *            the expected field name
	 */
	public void checkTextContains(String actual, String expectedFieldName) {
		String expected = ExcelData.getCellValue(expectedFieldName);
		String stepDes = Message.format("RPT_VERIFY_CONTAINS", expectedFieldName, expected);
		try {
			// Passes when expected appears anywhere in actual.
			Assertions.assertThat(actual).contains(expected);
			reportPassed(stepDes);
		} catch (AssertionError ae) {
			reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actual));
		}
	}

	/**
	 * (KeyWord)Check text with regular expression.
	 *
	 * @param actual
	 *            the actual
	 * @param expectedFieldName
	 *            the expected field name
	 */
	public void checkTextWithRegEx(String actual, String expectedFieldName) {
		String expected = ExcelData.getCellValue(expectedFieldName);
		String stepDes = Message.format("RPT_VERIFY_REGEX", expectedFieldName, expected);
		try {
			// The whole actual string must match the pattern, not just a part of it.
			Assertions.assertThat(actual).matches(expected);
			reportPassed(stepDes);
		} catch (AssertionError ae) {
			reportFailed(stepDes, Message.format("RPT_ACTUAL_VALUE", actual));
		}
	}

	/**
	 * (KeyWord)Gets the text from xml content by XPathFactory passed input data
	 * from excel.
	 *
	 * @param xml
	 *            the xml content
	 * @param xpathFieldName
	 *            the xpath field name which is the path to locate the element
	 *            which has value which need to get
	 * @return the text by xpath
	 */
	public String getTextByXPath(String xml, String xpathFieldName) {
		StringBuilder result = new StringBuilder();
		String xpath = ExcelData.getCellValue(xpathFieldName);
		String stepDes = Message.format("RPT_GET_XPATH", xpath);
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			ByteArrayInputStream input = new ByteArrayInputStream(xml.getBytes("UTF-8"));
			Document doc = builder.parse(input);
			XPath xpathObj = XPathFactory.newInstance().newXPath();
			NodeList nodes = (NodeList) xpathObj.evaluate(xpath, doc, XPathConstants.NODESET);
			// Each matched node is written without an XML declaration and followed by a newline,
			// so two matches give "<a>1</a>\n<a>2</a>\n" before the final trim.
			if (nodes.getLength() > 0) {
				Transformer serializer = TransformerFactory.newInstance().newTransformer();
				serializer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
				for (int i = 0; i < nodes.getLength(); i++) {
					StringWriter sw = new StringWriter();
					StreamResult sr = new StreamResult(sw);
					serializer.transform(new DOMSource(nodes.item(i)), sr);
					result.append(sw.toString());
					result.append("\n");
				}
			} else
				reportFailed(stepDes, Message.format("RPT_GET_XPATH_NOT_FOUND", xpath));
		} catch (Exception ex) {
			reportFailed(stepDes, Message.format("RPT_GET_XPATH_ERR", ex.getMessage()));
		}
		// Drops the trailing newline. The result is empty when nothing matched or parsing failed,
		// and in both cases a failure has already been reported.
		if (result.length() > 0)
			result.deleteCharAt(result.length() - 1);
		return result.toString();
	}

	/**
	 * Gets string from json content by JSONPath handled by JavaScript engine
	 *
	 * @param json
	 *            the json content
	 * @param jsonPathFieldName
	 *            the json path field name which is the path to locate the
	 *            element which has value which need to get
	 * @return the text by json path
	 */
	public String getTextByJSONPath(String json, String jsonPathFieldName) {
		String result = "";
		String jsonPath = ExcelData.getCellValue(jsonPathFieldName);
		String stepDes = Message.format("RPT_GET_JSONPATH", jsonPath);
		try (InputStreamReader script = new InputStreamReader(BaseTest.class.getResourceAsStream("jsonPath.js"))) {
			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("JavaScript");
			// A new engine is created and the script reloaded from next to this class on every
			// call. If no JavaScript engine is available, the resulting exception is reported as a
			// failed step.
			engine.eval(script);
			Invocable inv = (Invocable) engine;
			Object obj = inv.invokeFunction("getJSONPath", json, jsonPath);
			// Non-string or empty results count as not found.
			if (obj != null && obj instanceof String && !((String) obj).isEmpty()) {
				result = (String) obj;
			} else
				reportFailed(stepDes, Message.format("RPT_GET_JSONPATH_NOT_FOUND", jsonPath));
		} catch (Exception ex) {
			reportFailed(stepDes, Message.format("RPT_GET_JSONPATH_ERR", ex.getMessage()));
		}
		return result;
	}

	/**
	 * (KeyWord)Capture snap shot.
	 *
	 * @return the file
	 */
	public abstract File captureSnapShot();

	/**
	 * Report step result.
	 * 
	 * @param takeScreenShort
	 * @param stepDescription
	 */
	public void reportPassed(boolean takeScreenShort, String stepDescription) {
		// true always captures a screenshot, ignoring SnapshotFailedStepOnly.
		if (takeScreenShort)
			reportStep(stepDescription, TestResult.R_PASSED, captureSnapShot(), "");
		else
			reportPassed(stepDescription);
	}

	/**
	 * Report step result.
	 *
	 * @param stepDescription
	 *            the step description
	 * @param stepResult
	 *            the step result {@link TestResult}
	 * @param screenshot
	 *            the screenshot file
	 */
	public void reportStep(String stepDescription, TestResult stepResult, File screenshot, String errMsg) {
		// The step is recorded on the current keyword and also sent to the report.
		TestStep step = new TestStep(stepDescription, stepResult, errMsg);
		Global.getKeyword().addTestSteps(step);
		Report.event(stepDescription, stepResult, screenshot, errMsg);

	}

	/**
	 * Report step result.
	 * 
	 * @param noScreenShort
	 * @param stepDescription
	 * @param errMsg
	 */
	public void reportFailed(boolean noScreenShort, String stepDescription, String errMsg) {
		// true skips the screenshot. false falls back to reportFailed(String, String), which
		// always captures one.
		if (noScreenShort)
			reportStep(stepDescription, TestResult.R_FAILED, null, errMsg);
		else
			reportFailed(stepDescription, errMsg);
	}

	/**
	 * (KeyWord)Report step result.
	 * 
	 * @param stepDescription
	 */
	public void reportPassed(String stepDescription) {
		File file = null;
		// Passed steps get a screenshot only when SnapshotFailedStepOnly is off. Failed steps
		// always get one.
		if (!Global.SnapshotFailedStepOnly)
			file = captureSnapShot();
		reportStep(stepDescription, TestResult.R_PASSED, file, "");
	}

	/**
	 * (KeyWord)Report step result.
	 * 
	 * @param stepDescription
	 * @param errMsg
	 */
	public void reportFailed(String stepDescription, String errMsg) {
		reportStep(stepDescription, TestResult.R_FAILED, captureSnapShot(), errMsg);
	}

	/**
	 * Wait the specified seconds.
	 *
	 * @param seconds
	 *            the seconds
	 */
	public void wait(int seconds) {
		try {
			LOGGER.debug(String.format("Wait for [%s] SECONDS", seconds));
			// This overloads Object.wait, and only an int argument selects it. Milliseconds are
			// computed as an int, so seconds must stay at or below 2,147,483.
			Thread.sleep(seconds * 1000);
		} catch (InterruptedException e) {
			LOGGER.error(e.getMessage(), e.getCause());
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * (KeyWord)Gets a value from data cell.
	 *
	 * @param fieldName
	 *            the name of the data field
	 * @return the data value
	 */
	public String getDataValue(String fieldName) {
		return ExcelData.getCellValue(fieldName);
	}

	/**
	 * (KeyWord)Gets a cell text.
	 *
	 * @param fieldName
	 *            the name of the data field
	 * @return the data text
	 */
	public String getDataText(String fieldName) {
		return ExcelData.getCellText(fieldName);
	}

	/**
	 * (KeyWord)Build {@link org.openqa.selenium.By By} from
	 * {@link com.fpt.ivs.akaAT.object.ObjectRepository ObjectRepository}.
	 * 
	 * @param objPath
	 *            the object path
	 * @param params
	 *            the parameters to be put into the object path's template. The
	 *            parameter must be present as PARAM1, PARAM2, etc. For example,
	 *            for object path value like
	 *            <i>Btn[name='{{PARAM1}}' and value='{{PARAM2}}' and @type=’button’]</i>
	 *            , can pass 2 parameter values with objPath like
	 *            "Btn[name='Login' and value='Login' and @type=’button’]"
	 * @return the object locator
	 */
	public By getBy(String objPath, String... params) {
		By r = null;
		try {
			// The first key found wins, checked in this order: Id, Name, TagName, LinkText,
			// PartialLinkText, CssSelector, ClassName, XPath. A bare objPath key is treated as an
			// id. Returns null when no key exists or building the locator throws.
			if (Global.propObjRepo.getProperty(objPath + ".Id") != null)
				r = By.id(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".Id"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".Name") != null)
				r = By.name(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".Name"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".TagName") != null)
				r = By.tagName(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".TagName"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".LinkText") != null)
				r = By.linkText(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".LinkText"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".PartialLinkText") != null)
				r = By.partialLinkText(
						getPathWithParams(Global.propObjRepo.getProperty(objPath + ".PartialLinkText"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".CssSelector") != null)
				r = By.cssSelector(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".CssSelector"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".ClassName") != null)
				r = By.className(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".ClassName"), params));
			else if (Global.propObjRepo.getProperty(objPath + ".XPath") != null)
				r = By.xpath(getPathWithParams(Global.propObjRepo.getProperty(objPath + ".XPath"), params));
			else if (Global.propObjRepo.getProperty(objPath) != null)
				r = By.id(getPathWithParams(Global.propObjRepo.getProperty(objPath), params));
		} catch (Exception e) {
			LOGGER.error(e.getMessage());
		}
		LOGGER.debug("Checking locator " + r);

		return r;
	}

	/**
	 * (KeyWord)Set path parameters for {@linkplain #getPathWithParams(String,
	 * String...) getPathWithParams}
	 * 
	 * @param params
	 */
	public void setPathParams(String... params) {
		pathParams = params;
	}

	/**
	 * (KeyWord)Build a string from an object path template with parameters. The
	 * parameter must be present as PARAM1, PARAM2, etc. For example, for object
	 * path value like
	 * <i>Btn[name='{{PARAM1}}' and value='{{PARAM2}}' and
	 * @type=’button’]</i>, can pass 2 parameter values with objPath like
	 * "Btn[name='Login' and value='Login' and @type=’button’]"
	 * 
	 * @param objPath
	 *            the object path string
	 * @param params
	 *            the parameters
	 * @return The result string without templates and with parameters
	 */
	public String getPathWithParams(String objPath, String... params) {
		// The number counts only non-null, non-empty params. For example, ("a", "", "b") puts "a"
		// into {{PARAM1}} and "b" into {{PARAM2}}.
		int i = 0;
		for (String p : params) {
			if (p != null && !p.isEmpty())
				objPath = objPath.replace(String.format("{{PARAM%d}}", ++i), p);
		}
		// Stored path params fill only the placeholders the direct params left. They stay in
		// effect until setPathParams is called again.
		if (pathParams != null && pathParams.length > 0) {
			i = 0;
			for (String p : pathParams) {
				if (p != null && !p.isEmpty())
					objPath = objPath.replace(String.format("{{PARAM%d}}", ++i), p);
			}
		}
		return objPath;
	}

	/**
	 * (KeyWord)Build a string from a template with parameters. The parameter
	 * must be present as PARAM1, PARAM2, etc. For example, for string template
	 * value like <i>Account: {{PARAM1}}, Password: {{PARAM2}}</i>, can pass 2
	 * parameter values with templateString like
	 * "Account: sampleuser, Password: samplepass"
	 * 
	 * @param templateString
	 *            the template string to be use
	 * @param params
	 *            the parameters
	 * @return The result string without templates and with parameters
	 */
	public String getStringWithParams(String templateString, String... params) {
		int i = 0;
		// Same numbering as getPathWithParams: null or empty params do not use up a placeholder
		// number.
		for (String p : params) {
			if (p != null && !p.isEmpty())
				templateString = templateString.replace(String.format("{{PARAM%d}}", ++i), p);
		}
		return templateString;
	}

	/**
	 * (KeyWord)Build an object path based on data stored in an Excel file. In
	 * this object path, the parameter must be present as PARAM1, PARAM2, etc.
	 * For example, for object path value like
	 * <i>Btn[name='{{PARAM1}}' and value='{{PARAM2}}' and @type=’button’]</i>,
	 * can pass 2 parameters with fieldNames are "Btn Name" and "Btn Value" with
	 * objPath like "Btn[name='{PARAM1}}' and value='{{PARAM2}}' and
	 * @type=’button’]".
	 * 
	 * @param objPath
	 *            The object path.
	 * @param fieldNames
	 *            the field names which store parameter values
	 * @return The object path
	 */
	public String buildObjPathByFieldNames(String objPath, String... fieldNames) {
		// objPath is returned unchanged; the only effect is storing the params for later
		// getPathWithParams calls. A DATA_NOT_REQUIRED cell becomes "", which is then skipped, so
		// for values ("x", not required, "y") "y" fills {{PARAM2}}.
		if (fieldNames == null)
			return objPath;
		// Get params from excel and store to pathParams
		String data;
		String[] params = new String[fieldNames.length];

		for (int i = 0; i < fieldNames.length; i++) {
			data = ExcelData.getCellValue(fieldNames[i]);
			if (Global.DATA_NOT_REQUIRED.equals(data))
				params[i] = "";
			else
				params[i] = data;
		}
		setPathParams(params);
		return objPath;
	}

	/**
	 * (KeyWord)Build an object path from the given parameters. In this object
	 * path, the parameter must be present as PARAM1, PARAM2, etc.
	 * For example, for object path value like
	 * <i>Btn[name='{{PARAM1}}' and value='{{PARAM2}}' and @type=’button’]</i>,
	 * the 2 parameter values are stored as path parameters.
	 * 
	 * @param objPath
	 *            The object path.
	 * @param params
	 *            the parameters
	 * @return The object path
	 */
	public String buildObjPathByParams(String objPath, String... params) {
		// Like buildObjPathByFieldNames, but the given values are stored directly as path params.
		if (params == null)
			return objPath;
		setPathParams(params);
		return objPath;
	}
}
