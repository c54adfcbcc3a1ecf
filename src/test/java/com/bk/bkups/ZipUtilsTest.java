/*
 * Checks that ZipUtils round-trips a world folder and repairs a nested one. Zipping stores entries
 * relative to the folder, so level.dat sits at the zip root, and progress reports never go down
 * and end at 100. Unzipping must restore the same bytes over a target that already has files. A
 * zip whose entries all sit under one world folder must, after fixWorldFolderStructure, have that
 * folder's contents lifted into the target.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ZipUtilsTest {
    @TempDir
    Path dir;

    @Test
    void aZippedFolderUnzipsTheSameWithLevelDatAtTheRoot() throws IOException {
        Path world = dir.resolve("World");
        write(world.resolve("level.dat"), "level");
        // A large file beside small ones, plus a nested DIM-1 folder, covers subfolders and a mix
        // of sizes.
        write(world.resolve("region/r.0.0.mca"), "x".repeat(50_000));
        write(world.resolve("DIM-1/region/r.0.0.mca"), "nether");
        Path zip = dir.resolve("World.zip");
        List<Integer> progress = new ArrayList<>();
        // Every progress value is collected in call order.
        ZipUtils.zipFolder(world, zip, 9, progress::add);

        try (ZipFile file = new ZipFile(zip.toFile())) {
            // Entry names are relative to the world folder, with no World/ prefix.
            assertTrue(file.getEntry("level.dat") != null && file.getEntry("DIM-1/region/r.0.0.mca") != null);
        }
        assertEquals(100, progress.get(progress.size() - 1));
        // Comparing with a sorted copy shows the progress values never went down.
        List<Integer> sorted = new ArrayList<>(progress);
        Collections.sort(sorted);
        assertEquals(sorted, progress);

        Path target = dir.resolve("Restored");
        // A stale level.dat already in the target checks that unzip overwrites existing files.
        write(target.resolve("level.dat"), "older");
        List<Integer> unzipProgress = new ArrayList<>();
        ZipUtils.unzip(zip, target, unzipProgress::add);
        for (String name : List.of("level.dat", "region/r.0.0.mca", "DIM-1/region/r.0.0.mca")) {
            assertArrayEquals(Files.readAllBytes(world.resolve(name)), Files.readAllBytes(target.resolve(name)));
        }
        assertEquals(100, unzipProgress.get(unzipProgress.size() - 1));
    }

    @Test
    void aWorldFolderInsideTheZipIsMovedUp() throws IOException {
        Path zip = dir.resolve("legacy.zip");
        // Entries are written by hand under one 'My World/' folder, and each entry's content is
        // its own name, so the test can tell where each one ended up.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip))) {
            for (String name : List.of("My World/level.dat", "My World/region/r.0.0.mca")) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes());
                out.closeEntry();
            }
        }
        Path target = dir.resolve("[R1]_My World_Restored");
        ZipUtils.unzip(zip, target);
        ZipUtils.fixWorldFolderStructure(target);
        // The root level.dat must hold the text of the one from 'My World/', and the emptied inner
        // folder must be gone.
        assertEquals("My World/level.dat", Files.readString(target.resolve("level.dat")));
        assertTrue(Files.exists(target.resolve("region/r.0.0.mca")));
        assertFalse(Files.exists(target.resolve("My World")));
    }

    private static void write(Path file, String text) throws IOException {
        // Parent folders are created first, because Files.writeString does not create them.
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }
}
