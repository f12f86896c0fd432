/*
 * Reads and writes test cases in the XML layout described below, mapping each Sheet element to
 * TestCase objects. getTestCaseList expands each sheet's TestIDs into one TestCase per ID without
 * reading keywords, while getTestCaseDetail loads one sheet's data file, IDs and keywords.
 * saveTestCase rebuilds a single Sheet inside the existing document and writes the whole document
 * back; saveTestCaseAsNew does the same under a new path. Each read goes through parse, which
 * strips indentation text, and child, findSheet and dataSheet supply lookups and defaults.
 * Failures are logged rather than thrown, so callers get partial or empty results.
 */
package com.fpt.ivs.akaAT.dal.tc;

import com.fpt.ivs.akaAT.common.Utils;
import com.fpt.ivs.akaAT.object.Keyword;
import com.fpt.ivs.akaAT.object.TestCase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test cases in XML, one Sheet per test-ID prefix:
 * <Scenarios><Sheets><Sheet name="LOGIN"><DataFile name="login.xlsx" sheet="Data"/><TestIDs>01;02;</TestIDs>
 * <Keywords><Keyword name="check" description="..." priority="3"><Param>Field</Param></Keyword></Keywords>
 * </Sheet></Sheets></Scenarios>. DataFile's sheet, a keyword's description, priority and params are optional.
 */
public class TestCaseXmlDAL implements TestCaseDAL {

    private static Logger LOGGER = LogManager.getLogger(TestCaseXmlDAL.class);

    @Override
    public List<TestCase> getTestCaseList(String fileName) {
        List<TestCase> list = new ArrayList<>();
        // A parse failure yields an empty list, and a later failure keeps the cases already added,
        // in document order.
        try {
            NodeList sheets = parse(fileName).getElementsByTagName("Sheet");
            for (int i = 0; i < sheets.getLength(); i++) {
                Element sheet = (Element) sheets.item(i);
                String name = sheet.getAttribute("name");
                Element dataFile = child(sheet, "DataFile");
                // A missing DataFile gives an empty reference here, while getTestCaseDetail sets
                // null.
                String dataRef = dataFile == null ? "" : dataFile.getAttribute("name");
                Element eIDs = child(sheet, "TestIDs");
                String ids = eIDs == null ? "" : eIDs.getTextContent();
                // "1, 2" and "1;2" both become "1;2", as in the Excel test cases.
                String strTestIDs = ids.replaceAll("\\s", "").replaceAll(",", ";");
                List<String> testIDs = new ArrayList<>();
                // A semicolon means an explicit list: "01;02;" gives LOGIN-01 and LOGIN-02, and
                // the empty piece after the last semicolon is skipped.
                if (strTestIDs.indexOf(';') != -1) {
                    for (String id : strTestIDs.split(";")) {
                        if (!id.isEmpty()) {
                            testIDs.add(name + "-" + id);
                        }
                    }
                } else if (Utils.toInt(strTestIDs) > 0) {
                    // Without a semicolon a positive number is a count: "3" gives LOGIN-1, LOGIN-2
                    // and LOGIN-3, and "01" gives only LOGIN-1.
                    for (int j = 1; j <= Utils.toInt(strTestIDs); j++) {
                        testIDs.add(name + "-" + j);
                    }
                } else {
                    // An empty, zero or non-numeric value gives a single case whose ID is the
                    // sheet name itself.
                    testIDs.add(name);
                }
                for (String testID : testIDs) {
                    // Each case keeps the raw TestIDs text rather than the normalized one, and has
                    // an empty title and no keywords.
                    TestCase tc = new TestCase(fileName, dataRef, name, testID, ids, "");
                    tc.setFileDataSheet(dataSheet(dataFile));
                    list.add(tc);
                }
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return list;
    }

    @Override
    public TestCase getTestCaseDetail(String fileName, String sheetName, String testID) {
        // The reference starts null and the keyword list empty, so a missing sheet still returns a
        // TestCase with the default data sheet.
        TestCase tc = new TestCase(fileName, null, sheetName, testID, "", "");
        try {
            Element sheet = findSheet(parse(fileName), sheetName);
            if (sheet == null) {
                LOGGER.error("No sheet " + sheetName + " in " + fileName);
                return tc;
            }
            Element dataFile = child(sheet, "DataFile");
            tc.setFileDataRef(dataFile == null ? null : dataFile.getAttribute("name"));
            tc.setFileDataSheet(dataSheet(dataFile));
            Element eIDs = child(sheet, "TestIDs");
            tc.setTestIDs(eIDs == null ? "" : eIDs.getTextContent());
            Element eKeywords = child(sheet, "Keywords");
            // getElementsByTagName searches all descendants, so Keyword elements at any depth
            // under Keywords are read, in document order.
            NodeList keywords = eKeywords == null ? null : eKeywords.getElementsByTagName("Keyword");
            for (int i = 0; keywords != null && i < keywords.getLength(); i++) {
                Element eKeyword = (Element) keywords.item(i);
                // A missing description attribute reads as an empty string, not null.
                Keyword kw = new Keyword(eKeyword.getAttribute("name"), eKeyword.getAttribute("description"));
                String priority = eKeyword.getAttribute("priority");
                // An absent priority reads as an empty string and maps to -1, meaning none stored;
                // a non-numeric one becomes 0 through toInt.
                kw.setPriority(priority.isEmpty() ? -1 : Utils.toInt(priority));
                NodeList params = eKeyword.getElementsByTagName("Param");
                // Parameters end at the first empty one, as in the Excel test cases.
                for (int j = 0; j < params.getLength() && !params.item(j).getTextContent().isEmpty(); j++) {
                    // For params A, empty, B only A is kept; because parse strips whitespace-only
                    // text, a Param holding just spaces also counts as empty.
                    kw.getParams().add(params.item(j).getTextContent());
                }
                tc.getKeywords().add(kw);
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return tc;
    }

    @Override
    public void saveTestCase(TestCase testCase) {
        try {
            Document doc;
            try {
                // The existing file is loaded so that its other sheets survive; only the sheet
                // named by getSheetRef is replaced.
                doc = parse(testCase.getFileAbsPath());
            } catch (Exception e) {
                // a missing, empty or broken file starts from an empty one
                doc = newBuilder().newDocument();
                // A file that exists but cannot be parsed is thus overwritten by a document
                // holding only this sheet.
                doc.appendChild(doc.createElement("Scenarios"));
            }
            Element root = doc.getDocumentElement();
            // Sheets is looked up among the root's direct children only, while findSheet searches
            // the whole document.
            Element sheets = child(root, "Sheets");
            if (sheets == null) {
                sheets = (Element) root.appendChild(doc.createElement("Sheets"));
            }
            Element sheet = findSheet(doc, testCase.getSheetRef());
            if (sheet == null) {
                // A new sheet goes after the existing ones; an existing sheet keeps its position.
                sheet = (Element) sheets.appendChild(doc.createElement("Sheet"));
                sheet.setAttribute("name", testCase.getSheetRef());
            }
            // Removing every child rebuilds the sheet in the fixed order DataFile, TestIDs,
            // Keywords and drops any other elements it had.
            while (sheet.getFirstChild() != null) {
                sheet.removeChild(sheet.getFirstChild());
            }
            Element dataFile = (Element) sheet.appendChild(doc.createElement("DataFile"));
            dataFile.setAttribute("name", testCase.getFileDataRef() == null ? "" : testCase.getFileDataRef());
            // A null data sheet is written as Data, the same default dataSheet applies when
            // reading.
            dataFile.setAttribute("sheet", testCase.getFileDataSheet() == null ? "Data" : testCase.getFileDataSheet());
            sheet.appendChild(doc.createElement("TestIDs"))
                    .setTextContent(testCase.getTestIDs() == null ? "" : testCase.getTestIDs());
            Element keywords = (Element) sheet.appendChild(doc.createElement("Keywords"));
            for (Keyword kw : testCase.getKeywords()) {
                Element eKeyword = (Element) keywords.appendChild(doc.createElement("Keyword"));
                eKeyword.setAttribute("name", kw.getName() == null ? "" : kw.getName());
                // Description and priority are written only when set, so a priority of -1 comes
                // back as an absent attribute.
                if (kw.getDescription() != null && !kw.getDescription().isEmpty()) {
                    eKeyword.setAttribute("description", kw.getDescription());
                }
                if (kw.getPriority() >= 0) {
                    eKeyword.setAttribute("priority", String.valueOf(kw.getPriority()));
                }
                // Every param is written, including empty ones, but getTestCaseDetail stops at the
                // first empty Param when reading back.
                for (String param : kw.getParams()) {
                    eKeyword.appendChild(doc.createElement("Param")).setTextContent(param);
                }
            }
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Sets four spaces per nesting level; parse removes this whitespace again on the next
            // load.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
            // An error while writing is only logged, so the caller is not told that the save
            // failed.
            transformer.transform(new DOMSource(doc), new StreamResult(new File(testCase.getFileAbsPath())));
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public TestCase saveTestCaseAsNew(TestCase testCase, String fileName) {
        // The copy carries the same IDs, title, data reference and sheet, but its status starts
        // from the default.
        TestCase cloneTestCase = new TestCase(fileName, testCase.getFileDataRef(), testCase.getSheetRef(), testCase.getTestID(), testCase.getTestIDs(), testCase.getTestTitle());
        cloneTestCase.setFileDataSheet(testCase.getFileDataSheet());
        // The keyword list is assigned, not copied, so the clone and the original share it and
        // edits to one show in the other.
        cloneTestCase.setKeywords(testCase.getKeywords());
        // If the new file already exists and parses, its other sheets are kept and only the
        // matching sheet is replaced.
        saveTestCase(cloneTestCase);
        return cloneTestCase;
    }

    @Override
    public String getFileExtension() {
        return ".xml";
    }

    private static DocumentBuilder newBuilder() throws Exception {
        // setFeature throws when the parser lacks a feature, and that exception reaches the
        // caller's catch block.
        DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
        // Do not resolve external entities or DTDs in test-case files
        dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        dbFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        dbFactory.setExpandEntityReferences(false);
        return dbFactory.newDocumentBuilder();
    }

    private static Document parse(String fileName) throws Exception {
        Document doc = newBuilder().parse(new File(fileName));
        // drop the whitespace text that indenting leaves between elements, so saving does not add to it
        NodeList texts = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate("//text()[normalize-space(.)='']", doc, XPathConstants.NODESET);
        for (int i = 0; i < texts.getLength(); i++) {
            texts.item(i).getParentNode().removeChild(texts.item(i));
        }
        return doc;
    }

    private static Element findSheet(Document doc, String sheetName) {
        // Returns the first Sheet anywhere in the document whose name equals sheetName exactly; a
        // null sheetName never matches.
        NodeList sheets = doc.getElementsByTagName("Sheet");
        for (int i = 0; i < sheets.getLength(); i++) {
            if (((Element) sheets.item(i)).getAttribute("name").equals(sheetName)) {
                return (Element) sheets.item(i);
            }
        }
        return null;
    }

    private static Element child(Element parent, String tag) {
        // Looks only at direct children, skipping text nodes, and compares tag names
        // case-sensitively; returns the first match or null.
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                return (Element) n;
            }
        }
        return null;
    }

    private static String dataSheet(Element dataFile) {
        String sheet = dataFile == null ? "" : dataFile.getAttribute("sheet");
        // A missing DataFile element and a missing or empty sheet attribute both give Data.
        return sheet.isEmpty() ? "Data" : sheet;
    }
}
