/*
 * Attaches a tooltip to a JavaFX control, taking the tooltip text from a shared resource bundle by
 * key. It keeps the control, the tooltip and the key for later access.
 */
package com.fpt.ivs.akaAT.ui.object;

import java.util.ResourceBundle;

import javafx.scene.control.Control;
import javafx.scene.control.Tooltip;
import javafx.scene.image.ImageView;

public class TooltipUI {

    private Tooltip tooltip;
    private String message;
    private Control object;
    /**
     * Must be set before any instance is built, because the constructor reads the tooltip text
     * from it.
     */
    public static ResourceBundle resource;

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Control getObject() {
        return object;
    }

    public void setObject(Control object) {
        this.object= object;
    }
    public void setGraphicToolTip(ImageView image){
        tooltip.setGraphic(image);
    }


    /**
     * Constructor nhận vào đối tượng control và một key
     * Key được dùng để lấy mô tả từ resource bundle
     */
    public TooltipUI(Control object,String key) {
        if (tooltip == null) {
            // getString throws MissingResourceException when the key is not in the bundle.
            tooltip = new Tooltip(resource.getString(key));
        }
        // message holds the key, not the text that was looked up.
        this.message = key;
        this.object = object;
        object.setTooltip(tooltip);
    }
}
