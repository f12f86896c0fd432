package com.fpt.ivs.akaAT.keywords;

import com.fpt.ivs.akaAT.aut.SeleniumBaseTest;
import com.fpt.ivs.akaAT.common.Global;
import com.fpt.ivs.akaAT.common.KeywordInfo;

import java.io.File;

/**
 * Example web keywords for the page web/shop.html. Objects are keys of
 * object_repositories/shop.properties, and parameters name fields of the data sheet. The driver
 * comes from SeleniumBaseTest.initialize (UAT_BROWSER and the other settings).
 */
public class ShopPage extends SeleniumBaseTest {

    @KeywordInfo(description = "Open the shop page (the plan's aut_path: a URL or a path in the work folder)", priority = 3)
    public void openShop() {
        Global.webDriver.get(Global.UAT_PATH.contains("://") ? Global.UAT_PATH
                : new File(Global.FolderRoot + Global.UAT_PATH).toURI().toString());
        checkExist("Shop.btnOrder");
    }

    @KeywordInfo(description = "Fill in the order form from the data sheet")
    public void fillOrder(String nameField, String giftField) {
        typeText("Shop.txtName", nameField);
        selectCheckBox("Shop.chkGift", giftField);
    }

    @KeywordInfo(description = "Send the order and wait for its confirmation")
    public void sendOrder() {
        click("Shop.btnOrder");
        waitVisibility("Shop.lblConfirm", Global.UAT_OBJECT_TIMEOUT);
    }

    @KeywordInfo(description = "Check the confirmation text")
    public void checkConfirmation(String textField) {
        checkDisplayed("Shop.lblConfirm");
        checkEquals("Shop.lblConfirm", textField);
    }
}
