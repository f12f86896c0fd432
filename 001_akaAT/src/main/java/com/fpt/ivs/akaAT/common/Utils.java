package com.fpt.ivs.akaAT.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Matcher;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class Utils {

    private static Logger LOGGER = LogManager.getLogger(Utils.class);

    /** Blank, null or non-numeric text gives 0. */
    public static int toInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    /** "true" in any case gives true, anything else false. */
    public static boolean toBool(String s) {
        return "true".equalsIgnoreCase(s == null ? null : s.trim());
    }

    public static boolean getBoolValue(String s) {
        return toBool(s);
    }

    public static String toStr(Integer i) {
        return i == null ? "" : String.valueOf(i);
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean isFolderExist(String path) {
        return path != null && new File(path).isDirectory();
    }

    /** The last segment of the path, with its extension. */
    public static String getFileName(String path) {
        return new File(path).getName();
    }

    /** Full paths of the files directly in the folder, sorted by name; empty when it is missing. */
    public static ArrayList<String> getFilesInFolder(String folder) {
        ArrayList<String> files = new ArrayList<>();
        File[] list = folder == null ? null : new File(folder).listFiles(File::isFile);
        if (list != null) {
            Arrays.sort(list);
            for (File f : list) {
                files.add(f.getPath());
            }
        }
        return files;
    }

    /** Names of the files directly in the folder, sorted. */
    public static List<String> getFileNames(String folder) {
        List<String> names = new ArrayList<>();
        for (String f : getFilesInFolder(folder)) {
            names.add(getFileName(f));
        }
        return names;
    }

    /** The folder path ending with a separator. */
    public static String getFolderPath(String folder) {
        String path = new File(folder).getAbsolutePath();
        return path.endsWith(File.separator) ? path : path + File.separator;
    }

    /** The sheet names of an xlsx workbook in order; empty when it cannot be read. */
    public static ObservableList<String> getSheetName(String xlsxPath) {
        ObservableList<String> names = FXCollections.observableArrayList();
        if (!isFileExist(xlsxPath)) {
            return names;
        }
        try (InputStream in = new FileInputStream(xlsxPath); XSSFWorkbook wb = new XSSFWorkbook(in)) {
            for (int i = 0; i < wb.getNumberOfSheets(); i++) {
                names.add(wb.getSheetName(i));
            }
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
        }
        return names;
    }

    /** Hex MD5 of the file content, "" when it cannot be read. */
    public static String getMD5File(String path) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(Paths.get(path)));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            LOGGER.error(e.getMessage(), e);
            return "";
        }
    }

    /** A timestamp safe in file names, e.g. 20240131_235959. */
    public static String getCurrentDateString() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    /** Copies the stream to the file, replacing it, and closes the stream. */
    public static void copyFile(InputStream in, Path dest) {
        if (in == null) {
            LOGGER.error("Nothing to copy to " + dest);
            return;
        }
        try (InputStream is = in) {
            Files.copy(is, dest, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    /** Copies UTF-8 text to dest with every match of regex replaced by replacement. */
    public static void copyFile(InputStream in, String dest, String regex, String replacement) {
        if (in == null) {
            LOGGER.error("Nothing to copy to " + dest);
            return;
        }
        try (InputStream is = in) {
            String text = new String(is.readAllBytes(), StandardCharsets.UTF_8);
            Files.write(Paths.get(dest),
                    text.replaceAll(regex, Matcher.quoteReplacement(replacement)).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static void renameFile(String from, String to) {
        try {
            Files.move(Paths.get(from), Paths.get(to));
        } catch (IOException e) {
            LOGGER.error(e.getMessage(), e);
        }
    }

    public static void printErrorMessage(String message) {
        LOGGER.error(message);
    }

    /** Uniform in [min, max], both included. */
    public static int getRandomNumber(int min, int max) {
        return ThreadLocalRandom.current().nextInt(min, max + 1);
    }

    /** Moves the stage to the top-right corner of the primary screen. */
    public static void topRight(Stage stage) {
        Rectangle2D bounds = Screen.getPrimary().getVisualBounds();
        stage.setX(bounds.getMaxX() - stage.getWidth());
        stage.setY(bounds.getMinY());
    }

    public static Object[] toArray(List<String> params) {
        return params.toArray();
    }

    /** The keyword description of the method, "" when it has none or is null. */
    public static String getKeywordDescription(Method method) {
        KeywordInfo info = method == null ? null : method.getAnnotation(KeywordInfo.class);
        return info == null ? "" : info.description();
    }

    /** The keyword priority of the method (0, 3 or 4), 0 when it has none or is null. */
    public static int getKeywordPriority(Method method) {
        KeywordInfo info = method == null ? null : method.getAnnotation(KeywordInfo.class);
        return info == null ? 0 : info.priority();
    }
}
