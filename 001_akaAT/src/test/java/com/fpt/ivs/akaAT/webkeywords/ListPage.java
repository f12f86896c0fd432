/*
 * Keywords for a test list page, built on SeleniumBaseTest: each one works on elements named
 * List.items, List.clicked and List.box and compares what it reads with a field value through
 * checkTextEquals or checkEquals. The page is opened as a local file from Global.FolderRoot and
 * Global.UAT_PATH through the shared Global.webDriver.
 */
package com.fpt.ivs.akaAT.webkeywords;

import com.fpt.ivs.akaAT.aut.SeleniumBaseTest;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.KeywordInfo;
import com.fpt.ivs.akaAT.common.web.ElementInfo;

import java.io.File;
import java.util.List;

import org.openqa.selenium.WebElement;

/** Test keywords (SeleniumBaseTest) for the list page that WebPlanTest writes to web/list.html. */
public class ListPage extends SeleniumBaseTest {

    @KeywordInfo(description = "Open the list page", priority = 3)
    public void openList() {
        // The page path is the root folder and UAT_PATH joined as they are, then turned into a
        // file: URI.
        Global.webDriver.get(new File(Global.FolderRoot + Global.UAT_PATH).toURI().toString());
    }

    @KeywordInfo(description = "Check the list is sorted by data-rank, and the last item's visible attribute")
    public void checkList(String sortedField, String visibleField) {
        // The sort check's boolean is compared as the text "true" or "false".
        checkTextEquals(String.valueOf(checkListIsSorted("List.items", "ASC", "data-rank")), sortedField);
        List<WebElement> items = getElements("List.items");
        isExisted("List.items");
        // Looks at the last of the items found, so the list must not be empty.
        checkTextEquals(String.valueOf(isVisible(items.get(items.size() - 1))), visibleField);
    }

    @KeywordInfo(description = "Click random items within index ranges")
    public void clickInRanges(String clickedField) {
        clickRandomElement("List.items", 1, 0, 0);
        clickRandom("List.items", 9, 9);
        clickRandom("List.items", 8, 8);
        // Checked once, after all three clicks.
        checkEquals("List.clicked", clickedField);
    }

    @KeywordInfo(description = "Move the box's left and top bounds by 5")
    public void moveBounds(String expectedField) {
        // The box's bounds are moved by 5 left and 5 down, and its position and centre are
        // compared as "x,y,cx,cy".
        ElementInfo box = new ElementInfo(getWebElement("List.box"));
        box.addToLeftBound(5);
        box.addToTopBound(5);
        checkTextEquals(box.getPosX() + "," + box.getPosY() + "," + box.getCenterX() + "," + box.getCenterY(), expectedField);
    }
}
