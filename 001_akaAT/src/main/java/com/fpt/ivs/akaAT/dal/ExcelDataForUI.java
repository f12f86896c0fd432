/*
 * Keeps a map from test ID to test title for every workbook in a data folder, persisted in an XML
 * cache file together with each workbook's MD5. set stores the folder and cache paths and, on
 * first use while both maps are empty, fills them from the cache via loadTest. getTestMap then
 * re-reads only workbooks that are new or whose MD5 changed, scans every sheet that has a
 * start-data row through extractTestTitle, and rewrites the cache. The workbook, the sheet and
 * both maps are static fields shared by these steps, and test entries are only added or
 * overwritten, never removed.
 */
package com.fpt.ivs.akaAT.dal;

import com.fpt.ivs.akaAT.common.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ExcelDataForUI {
	private static Logger LOGGER = LogManager.getLogger(ExcelDataForUI.class.getName());
	/**
	 * First column scanned for IDs; column 0 is skipped.
	 */
	private static int TEST_COL = 1;
	private static XSSFWorkbook workbook;
	private static XSSFSheet sheet;
	/**
	 * Maps the file name from Utils.getFileName to the MD5 recorded when the file was last read;
	 * it is written to the cache as the Updated attribute.
	 */
	private static Hashtable<String, String> _mapFile = new Hashtable<String, String>();
	/**
	 * Maps a test ID to its title; when two sheets or files share an ID, the one read last wins.
	 */
	private static Hashtable<String, String> _mapTest = new Hashtable<String, String>();
	/**
	 * Reused for each file and cleared before it is filled.
	 */
	private static ArrayList<String> listSheetName = new ArrayList<String>();
	private static String _fileXmlCache;
	private static String _folderData;

	public static void set(String folderData, String fileXmlCache) {
		_folderData = folderData;
		_fileXmlCache = fileXmlCache;
		// The cache is not reloaded once either map has entries; later calls only change the
		// paths.
		if (_mapFile.size() == 0 && _mapTest.size() == 0)
			loadTest();
	}
	
	public static Hashtable<String, String> getTestMap() {
		ArrayList<String> alFile = Utils.getFilesInFolder(_folderData);
		for (int i = 0; i < alFile.size(); i++) {
			String fileName = Utils.getFileName(alFile.get(i));
			// skip temporary lock files
			if (fileName.toCharArray()[0] == '~')
				continue;

			// Unchanged files are skipped: a file whose current MD5 matches the cached one is
			// never reopened.
			if (_mapFile.containsKey(fileName)) {
				String cachedMD5 = _mapFile.get(fileName);
				String currentMD5 = Utils.getMD5File(alFile.get(i));

				// The entry is replaced before re-reading because openFile keeps existing entries.
				if (!cachedMD5.equals(currentMD5)) {
					_mapFile.put(fileName, currentMD5);
					extractTestTitle(alFile.get(i));
				}
			} else {
				extractTestTitle(alFile.get(i));
			}
		}
		// Runs after every scan, even when nothing was re-read.
		saveFileTestTitle();
		return _mapTest;
	}

	/**
	 * For each column from TEST_COL, the start-data row holds the ID and the next row holds the
	 * title; e.g. an ID in (4, 2) and a title in (5, 2) map that ID to that title. Blank IDs are
	 * skipped and an empty title is kept. An error in one sheet is logged before moving on to the
	 * next.
	 */
	private static void extractTestTitle(String fileData) {
        listSheetName.clear();

        listSheetName.addAll(Utils.getSheetName(fileData));
        openFile(fileData);
        // openFile failed; returning before closeOpenFile means no null workbook is closed.
        if (workbook == null)
        	return;
        for (String sheetName: listSheetName){
        	
        	try {
        		sheet = workbook.getSheet(sheetName);
				int startData = ExcelUtil.indexStartData(fileData, sheetName);
				// Sheets with no start-data marker are skipped.
				if (startData==-1) continue;
				// The bound is re-read on each pass; a missing start-data row throws, and the
				// exception is caught for that sheet.
				for (int i=TEST_COL; i<sheet.getRow(startData).getLastCellNum(); i++) {
					String strID = getCellValue(startData, i).trim();
					String strTitle = getCellValue(startData+1, i).trim();
					if (!strID.isEmpty())
						_mapTest.put(strID, strTitle);
				}
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
        }
        closeOpenFile();
	}

	/**
	 * Writes a test-id-title root with a files list (name as text, MD5 as Updated) and a tests
	 * list (title as text, ID as attribute), the layout loadTest reads back. The whole file is
	 * replaced and failures are only logged.
	 */
	private static void saveFileTestTitle() {
		try {
			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			Document docTest = docBuilder.newDocument();
			Element rootElement = docTest.createElement("test-id-title");
			docTest.appendChild(rootElement);

			Element eFiles = docTest.createElement("files");
			rootElement.appendChild(eFiles);

			for (Map.Entry<String, String> entry : _mapFile.entrySet()) {
				Element file = docTest.createElement("file");
				file.appendChild(docTest.createTextNode(entry.getKey()));
				file.setAttribute("Updated", entry.getValue());
				eFiles.appendChild(file);
			}

			Element eTests = docTest.createElement("tests");
			rootElement.appendChild(eTests);

			for (Map.Entry<String, String> entry : _mapTest.entrySet()) {
				Element test = docTest.createElement("test");
				test.appendChild(docTest.createTextNode(entry.getValue()));
				test.setAttribute("ID", entry.getKey());
				eTests.appendChild(test);
			}

			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			// Sets an indent width of four spaces, for transformers that recognize this
			// Apache-namespaced property.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");

			DOMSource source = new DOMSource(docTest);
			StreamResult result = new StreamResult(new File(_fileXmlCache).getPath());
			transformer.transform(source, result);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Records the MD5 only for files not yet in the map. Changed files are updated by getTestMap.
	 * A file that cannot be opened leaves workbook null and no MD5, so it is read again next time.
	 */
	private static void openFile(String fileName) {
		try {
			workbook = new XSSFWorkbook(new FileInputStream(fileName));
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			workbook = null;
			_mapFile.remove(Utils.getFileName(fileName));
			return;
		}

		if (!_mapFile.containsKey(Utils.getFileName(fileName)))
			_mapFile.put(Utils.getFileName(fileName), Utils.getMD5File(fileName));
	}
	
	/**
	 * Called only after openFile succeeded, so workbook is non-null here.
	 */
	private static void closeOpenFile() {
		try {
			workbook.close();
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Unlike the ExcelData version, a missing row or cell yields "" instead of an exception.
	 */
	private static String getCellValue(int iRow, int iCol) {
		XSSFRow row = sheet.getRow(iRow);
		XSSFCell cell = row == null ? null : row.getCell(iCol);
		if (cell == null)
			return "";
	    cell.setCellType(Cell.CELL_TYPE_STRING);
	    return cell.getRichStringCellValue().getString();
	}

	/**
	 * Reads only the first files element and the first tests element, and keys already in memory
	 * win over cached ones. A missing or unparsable cache is logged and leaves the maps empty, so
	 * the next getTestMap reads every workbook.
	 */
	private static void loadTest() {
		Document docTest;

		File fXmlFile = new File(_fileXmlCache);
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			// Any document with a DOCTYPE declaration is rejected, so no external entities are
			// resolved.
			dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			docTest = dBuilder.parse(fXmlFile);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return;
		}

		Element eParent;
		NodeList nlParent;
		Element eChild;
		NodeList nlChild;

		nlParent = docTest.getElementsByTagName("files");
		if (nlParent.getLength() > 0) {
			eParent = (Element) nlParent.item(0);
			nlChild = eParent.getElementsByTagName("file");

			for (int j = 0; j < nlChild.getLength(); j++) {
				eChild = (Element) (nlChild.item(j));
				// For a duplicate file name, the first entry is kept.
				if (!_mapFile.containsKey(eChild.getTextContent()))
					_mapFile.put(eChild.getTextContent(), eChild.getAttribute("Updated"));
			}
		}

		nlParent = docTest.getElementsByTagName("tests");
		if (nlParent.getLength() > 0) {
			eParent = (Element) nlParent.item(0);
			nlChild = eParent.getElementsByTagName("test");

			for (int j = 0; j < nlChild.getLength(); j++) {
				eChild = (Element) (nlChild.item(j));
				if (!_mapTest.containsKey(eChild.getAttribute("ID")))
					_mapTest.put(eChild.getAttribute("ID"), eChild.getTextContent());
			}
		}
	}
}
