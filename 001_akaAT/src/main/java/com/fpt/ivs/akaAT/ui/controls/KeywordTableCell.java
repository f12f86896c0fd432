/*
 * Supplies table cells that edit a keyword's String column as plain text, using JavaFX's
 * TextFieldTableCell with a pass-through string converter.
 */
package com.fpt.ivs.akaAT.ui.controls;

import com.fpt.ivs.akaAT.object.Keyword;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.util.Callback;
import javafx.util.converter.DefaultStringConverter;

/** An editable text cell for the keyword-name column. */
public class KeywordTableCell extends TextFieldTableCell<Keyword, String> {

    public KeywordTableCell() {
        super(new DefaultStringConverter());
    }

    /**
     * Meant for TableColumn.setCellFactory; each call of the returned callback makes a new cell.
     */
    public static Callback<TableColumn<Keyword, String>, TableCell<Keyword, String>> forTableColumn() {
        return column -> new KeywordTableCell();
    }
}
