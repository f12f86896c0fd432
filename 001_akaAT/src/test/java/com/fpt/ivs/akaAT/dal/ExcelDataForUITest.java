package com.fpt.ivs.akaAT.dal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.fpt.ivs.akaAT.CliRun;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The test ID to title map of the data folder, as the desktop program's test case tab gets it. */
class ExcelDataForUITest {

    @TempDir
    Path dir;

    @Test
    void blankCellsAndUnreadableFilesLeaveTheOtherTitles() throws Exception {
        Path data = Files.createDirectories(dir.resolve("data"));
        Files.writeString(data.resolve("a_notes.xlsx"), "not a workbook");
        CliRun.writeXlsx(data, "b_checks.xlsx", "Data", new String[] {"Checks"},
                new String[] {"TEST SCENARIO IDENTIFICATION", "TEXT-01", "TEXT-02", null, "TEXT-04"},
                new String[] {"Test Title", "First", null, null, "Fourth"});
        Path cache = dir.resolve("TestTitle.xml");

        ExcelDataForUI.set(data.toString() + "/", cache.toString());
        Map<String, String> titles = ExcelDataForUI.getTestMap();

        assertEquals(Map.of("TEXT-01", "First", "TEXT-02", "", "TEXT-04", "Fourth"), titles);
        // the file that could not be read is not cached as read, so it is read again next time
        assertFalse(Files.readString(cache).contains("a_notes.xlsx"), Files.readString(cache));
    }
}
