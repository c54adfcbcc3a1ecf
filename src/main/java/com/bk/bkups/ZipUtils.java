package com.bk.bkups;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.function.IntConsumer;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Zips world folders into backups and unzips backups into world folders. Progress callbacks, which
 * may be null, get whole percents as the work advances.
 */
public class ZipUtils {

    /**
     * Every file under the folder goes in with its path relative to the folder, so the world's
     * level.dat sits at the zip's root. The level is the deflate level: 1 fast, 9 heavy.
     */
    public static void zipFolder(Path folder, Path zip, int level, IntConsumer progress) throws IOException {
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            // Sorting keeps the entry order the same from run to run.
            files = walk.filter(Files::isRegularFile).sorted().toList();
        }
        long total = 0;
        // Sizes are summed first so progress can be given as a share of bytes rather than of
        // files.
        for (Path file : files) total += Files.size(file);
        long done = 0;
        int lastPercent = -1;
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            out.setLevel(level);
            for (Path file : files) {
                // Windows separators become '/' as zip names require, so "region\r.0.0.mca" is
                // stored as "region/r.0.0.mca".
                out.putNextEntry(new ZipEntry(folder.relativize(file).toString().replace('\\', '/')));
                done += Files.copy(file, out);
                out.closeEntry();
                // 300 of 1,200 bytes done reports 25. A folder whose files are all empty reports
                // 100 instead of dividing by zero.
                lastPercent = report(progress, total == 0 ? 100 : (int) (done * 100 / total), lastPercent);
            }
        }
        // Sends 100 even when there were no files, so callers always see completion. report drops
        // it if 100 was already sent.
        report(progress, 100, lastPercent);
    }

    public static void unzip(Path zip, Path target) throws IOException {
        unzip(zip, target, null);
    }

    /** Creates the folders it needs and overwrites files already there. */
    public static void unzip(Path zip, Path target, IntConsumer progress) throws IOException {
        // Created first, so an empty zip still leaves the target folder.
        Files.createDirectories(target);
        try (ZipFile file = new ZipFile(zip.toFile())) {
            int count = file.size();
            int index = 0;
            int lastPercent = -1;
            for (Enumeration<? extends ZipEntry> entries = file.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                Path out = target.resolve(entry.getName()).normalize();
                if (entry.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Zips made by zipFolder hold no folder entries, so each file's parent must be
                    // created here.
                    Files.createDirectories(out.getParent());
                    try (InputStream in = file.getInputStream(entry)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                }
                // The loop only runs when count is at least 1. Entry 3 of 8 reports 37.
                lastPercent = report(progress, ++index * 100 / count, lastPercent);
            }
        }
    }

    /**
     * A folder with no level.dat that holds one sub-folder with a level.dat (a zip made with the
     * world's folder inside it) gets that sub-folder's contents moved up into it.
     */
    public static void fixWorldFolderStructure(Path folder) throws IOException {
        // Already a world folder, so there is nothing to fix.
        if (Files.exists(folder.resolve("level.dat"))) return;
        List<Path> worlds = new ArrayList<>();
        try (Stream<Path> children = Files.list(folder)) {
            children.filter(p -> Files.isRegularFile(p.resolve("level.dat"))).forEach(worlds::add);
        }
        // With none or several candidates, the layout is ambiguous and the folder is left as it
        // is.
        if (worlds.size() != 1) return;
        Path inner = worlds.get(0);
        try (Stream<Path> children = Files.list(inner)) {
            for (Path child : children.toList()) {
                // A top-level file with the same name is replaced by the inner world's copy.
                Files.move(child, folder.resolve(child.getFileName().toString()), StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // After the moves the inner folder is empty, which Files.delete needs.
        Files.delete(inner);
    }

    /**
     * Calls back only when the percent changes. It returns the new value either way, so a null
     * callback still tracks it.
     */
    private static int report(IntConsumer progress, int percent, int lastPercent) {
        if (progress != null && percent != lastPercent) progress.accept(percent);
        return percent;
    }
}
