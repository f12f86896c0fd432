package com.fpt.ivs.akaAT;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Test helper: makes a work folder and runs the real Runner.main in it, in a JVM of its own
 * (Runner ends with System.exit), on the class path of the test JVM.
 */
public final class CliRun {

    /** Exit code (-1 after a time-out) and the merged stdout and stderr of a run. */
    public record Result(int code, String out) {
    }

    private CliRun() {
    }

    /** A new temporary copy of the example work folder (001_akaAT/example without keywords/ and reports/). */
    public static Path example() throws IOException {
        Path src = Paths.get(System.getProperty("basedir", "."), "example").toAbsolutePath();
        Path dir = Files.createTempDirectory("akaat-work");
        try (Stream<Path> paths = Files.walk(src)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                Path rel = src.relativize(p);
                if (rel.startsWith("keywords") || rel.startsWith("reports") || rel.toString().isEmpty()) {
                    continue;
                }
                if (Files.isDirectory(p)) {
                    Files.createDirectories(dir.resolve(rel.toString()));
                } else {
                    Files.copy(p, dir.resolve(rel.toString()));
                }
            }
        }
        return dir;
    }

    /** Writes text to dir/relPath, making its folders. */
    public static Path write(Path dir, String relPath, String text) throws IOException {
        Path file = dir.resolve(relPath);
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    /** Writes an xlsx workbook with one sheet of text cells, one array per row; a null row or cell is left out. */
    public static Path writeXlsx(Path dir, String relPath, String sheet, String[]... rows) throws IOException {
        Path file = dir.resolve(relPath);
        Files.createDirectories(file.getParent());
        try (XSSFWorkbook wb = new XSSFWorkbook(); OutputStream out = Files.newOutputStream(file)) {
            XSSFSheet s = wb.createSheet(sheet);
            for (int r = 0; r < rows.length; r++) {
                if (rows[r] == null) {
                    continue;
                }
                XSSFRow row = s.createRow(r);
                for (int c = 0; c < rows[r].length; c++) {
                    if (rows[r][c] != null) {
                        row.createCell(c).setCellValue(rows[r][c]);
                    }
                }
            }
            wb.write(out);
        }
        return file;
    }

    /** Runs Runner.main(args) with dir as the working folder. */
    public static Result run(Path dir, String... args) throws Exception {
        return run(dir, List.of(), args);
    }

    /** As run(dir, args), with extra JVM options such as "-Dname=value". */
    public static Result run(Path dir, List<String> jvmOptions, String... args) throws Exception {
        return run(dir, Runner.class.getName(), jvmOptions, args);
    }

    /** As run(dir, jvmOptions, args), through another main class that calls Runner.main(args). */
    public static Result run(Path dir, String mainClass, List<String> jvmOptions, String... args) throws Exception {
        List<String> cmd = new ArrayList<>();
        cmd.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        cmd.addAll(jvmOptions);
        cmd.addAll(List.of("-cp", System.getProperty("java.class.path"), mainClass));
        cmd.addAll(Arrays.asList(args));
        File log = dir.resolve("run.log").toFile();
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log);
        pb.environment().put("PWD", dir.toString());
        Process p = pb.start();
        int code = -1;
        if (p.waitFor(180, TimeUnit.SECONDS)) {
            code = p.exitValue();
        } else {
            p.destroyForcibly().waitFor();
        }
        return new Result(code, Files.readString(log.toPath(), StandardCharsets.UTF_8));
    }
}
