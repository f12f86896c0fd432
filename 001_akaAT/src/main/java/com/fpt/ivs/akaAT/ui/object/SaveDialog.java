/*
 * Keeps one static map of pending edits, keyed by name, and asks the user through JavaFX
 * confirmation alerts whether to save each one. addEdit registers an entry or replaces one with
 * the same name. showDialog walks the unsaved entries and stops at the first prompt that is not
 * answered Yes or No. showADialog prompts for a single name and drops that entry once it is
 * answered. Yes invokes the stored save method by reflection, while No only marks the entry saved,
 * so it stays in the map but later prompts skip it.
 */
package com.fpt.ivs.akaAT.ui.object;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Optional;

import javafx.scene.control.Alert;
import javafx.scene.control.ButtonType;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SaveDialog {
    private static Logger LOGGER = LogManager.getLogger(SaveDialog.class);
    /**
     * Public and static, so every caller shares this one map, and an entry stays in it until
     * removed by name.
     */
    public static HashMap<String, EditedObject> listEdit = new HashMap<>();

    public static void addEdit(String name, boolean save, Method saveMethod, Object invokeObject) {
        listEdit.put(name, new EditedObject(name, save, saveMethod, invokeObject));
    }

    /**
     * Drops the entry without invoking its save method, so neither showDialog nor showADialog will
     * prompt for it again.
     */
    public static void saveEditObject(String name) {

        removeObject(name);
    }

    private static void removeObject(String name) {
        listEdit.remove(name);
    }

    private static void saveObject(String name) {
        // Marks the entry instead of removing it, so it remains in the map but showDialog skips
        // it.
        listEdit.get(name).setSave(true);
    }

    public static boolean showDialog() {
        // Keys come in HashMap order, not insertion order, so the prompts can appear in any order.
        for (Iterator<String> listKey = listEdit.keySet().iterator(); listKey.hasNext(); ) {

            EditedObject edit = listEdit.get(listKey.next());

            if (!edit.isSave()) {
                // Returning at the first false leaves later entries unprompted; for example, with
                // three unsaved entries, Cancel on the first means the other two are never shown.
                if (!EditedDialog(edit)) {
                    return false;
                }
            }
        }
        return true;
    }

    //kieemr tra name neeu save thanh cong hoac "no" return true
    public static boolean showADialog(String name) {
        // A name with no pending edit needs no prompt, so it counts as answered.
        if(listEdit.get(name) == null){
            return true;
        }
        boolean answered = EditedDialog(listEdit.get(name));
        // After Yes or No the entry is removed entirely, while after Cancel it stays for a later
        // prompt.
        if (answered) {
            removeObject(name);
        }
        return answered;
    }

    /**
     * Returns true for Yes or No. Returns false for Cancel, an empty result, or an entry already
     * marked saved. A failure inside the save method is logged, and Yes then returns false.
     */
    public static boolean EditedDialog(EditedObject edit) {
        if (!edit.isSave()) {
            String title = "'" + edit.getName() + "' has been modified. Save changes?";
            Alert alert = new Alert(Alert.AlertType.CONFIRMATION);
            alert.setTitle("Save dialog");
            alert.getButtonTypes().remove(ButtonType.OK);
            alert.setHeaderText(title);
            alert.setContentText(null);
            alert.setGraphic(null);
            alert.getButtonTypes().add(ButtonType.YES);
            // A default confirmation alert holds OK and Cancel; removing OK, appending Yes and
            // then inserting No at index 1 leaves the list as Cancel, No, Yes.
            alert.getButtonTypes().add(1, ButtonType.NO);

            // showAndWait blocks until the alert closes, so this has to run on the JavaFX
            // application thread.
            Optional<ButtonType> result = alert.showAndWait();

            if (result.isPresent()) {
                ButtonType chooseBtn = result.get();
                if (chooseBtn == ButtonType.CANCEL) {
                    return false;
                } else if (chooseBtn == ButtonType.YES) {
                    try {
                        if (!edit.isSave()) {
                            // A save method with a parameter is TestCaseController.saveScenario(boolean),
                            // which its Save button calls with false.
                            edit.getSaveMethod().invoke(edit.getObjectInvoke(), edit.getSaveMethod().getParameterCount() == 0 ? new Object[0] : new Object[]{false});
                            // The entry is marked only after invoke returns normally; a thrown
                            // exception skips this step and reaches the final return false.
                            edit.setSave(true);
                        }
                        return true;
                    } catch (IllegalAccessException e) {
                        // Each failure is logged and then falls through to return false, so the
                        // entry stays unsaved and will be prompted again.
                        LOGGER.error(e.getMessage(), e);
                    } catch (IllegalArgumentException e) {
                        LOGGER.error(e.getMessage(), e);
                    } catch (InvocationTargetException e) {
                        LOGGER.error(e.getMessage(), e);
                    }
                } else if (chooseBtn == ButtonType.NO) {
                    saveObject(edit.getName());
                    return true;
                }
            } else {
                return false;
            }

        } else {
            return false;
        }
        // Reached when the Yes save threw, or when the result is a button other than Yes, No or
        // Cancel.
        return false;
    }
}
