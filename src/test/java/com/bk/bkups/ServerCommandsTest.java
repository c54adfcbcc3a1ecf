/*
 * Drives the mod's commands through TestGame and checks what they leave behind: zips under bkups/,
 * chat lines, action-bar text, sounds and the saved config. Each test gets a new game in a temp
 * folder already playing a world named World, so zip names start with World_. ServerRulesTest
 * reuses the static helpers through a static import. Work that may finish after a command returns
 * is awaited with tickUntil or awaitQuiescence before folders are read.
 */
package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;
import java.util.stream.StreamSupport;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.mojang.brigadier.suggestion.Suggestion;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** Jobs J1 to J15: the mod's commands typed into a singleplayer world on the stand-in. */
class ServerCommandsTest {
    /**
     * Timestamp suffix of a backup name: underscore, digit groups of 4, 2 and 2 joined by hyphens,
     * underscore, three groups of 2 joined by hyphens, then .zip.
     */
    static final String TIME = "_\\d{4}-\\d\\d-\\d\\d_\\d\\d-\\d\\d-\\d\\d\\.zip";

    @TempDir Path dir;
    TestGame game;

    @BeforeEach
    void start() throws IOException {
        // A new TestGame in a fresh temp folder per test; play opens the world named World, the
        // prefix the name checks expect.
        game = new TestGame(dir);
        game.play("World");
    }

    @AfterEach
    void stop() { end(game); }

    /** Leaves the world and lets the pruning still running off the game's thread finish. */
    static void end(TestGame game) {
        // The game is closed first; awaitQuiescence then waits up to ten seconds for the common
        // pool to have no running tasks.
        game.close();
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
    }

    static List<String> zips(Path folder) {
        // File.list gives null for a missing folder, which becomes an empty list, so a folder not
        // yet made reads as no zips; sorting gives a fixed order to compare.
        String[] names = folder.toFile().list((d, n) -> n.endsWith(".zip"));
        return names == null ? List.of() : Arrays.stream(names).sorted().toList();
    }

    static List<String> zips(TestGame game, String folder) { return zips(game.dir.resolve("bkups").resolve(folder)); }

    List<String> zips(String folder) { return zips(game, folder); }

    /** A file of the given length (sparse) under bkups/, last changed the given hours ago. */
    static File put(TestGame game, String path, long length, double hoursAgo) throws IOException {
        File f = game.dir.resolve("bkups").resolve(path).toFile();
        f.getParentFile().mkdirs();
        // setLength grows the file without writing data, so the gigabyte files of the size-limit
        // test cost little disk space where the file system keeps holes.
        try (RandomAccessFile file = new RandomAccessFile(f, "rw")) { file.setLength(length); }
        // Hours become milliseconds: 0.5 hours ago is 1,800,000 ms before now. These ages decide
        // which file the pruning and trash tests treat as oldest.
        f.setLastModified(System.currentTimeMillis() - (long) (hoursAgo * 3_600_000));
        return f;
    }

    File put(String path, double hoursAgo) throws IOException { return put(game, path, 10, hoursAgo); }

    static void says(List<String> lines, String line) {
        assertTrue(lines.contains(line), () -> "No '" + line + "' in " + lines);
    }

    void says(String line) { says(game.chat(), line); }

    static boolean saving(TestGame game) {
        // True while any level in m_129785_() has f_8564_ set; the backup tests read its clearing
        // as the job having ended.
        return StreamSupport.stream(game.server().m_129785_().spliterator(), false).anyMatch(l -> l.f_8564_);
    }

    /** Runs a backup command and ticks until the job has handed the levels back. */
    static void backup(TestGame game, String command) {
        game.command(command);
        game.tickUntil(() -> !saving(game));
    }

    static List<String> suggest(TestGame game, String input) {
        // Asks Brigadier for completions of the input as the player's source, blocks on the future
        // with join, and keeps only the suggestion texts in their returned order.
        return game.server().m_129892_().m_82094_().getCompletionSuggestions(input, game.player().m_20203_())
                .join().getList().stream().map(Suggestion::getText).toList();
    }

    static Component line(ServerPlayer player, String start) {
        // Keeping b in reduce picks the last matching line, so a repeated message is read from its
        // newest copy; orElseThrow fails the test when none matches.
        return player.chat.stream().filter(c -> c.getString().startsWith(start)).reduce((a, b) -> b).orElseThrow();
    }

    @Test
    void bkZipsTheWorldTellsEveryoneAndPrunes() throws IOException {
        // A level-0 player, used to show the saved message reaches others without the owner's copy
        // link.
        ServerPlayer guest = game.server().join("Guest", 0);
        // With a limit of 1 backup, this five-hour-old Auto zip is the oldest and is pushed into
        // the trash once a new zip exists.
        put("Auto/World_Auto_old.zip", 5);
        game.command("bkup storage 1 backups");
        // The first bk goes through the client's f_91074_.f_108617_, the second through
        // game.command; the start count checked below shows both announced a start.
        game.mc.f_91074_.f_108617_.m_246623_("bk");
        game.command("bk Second");
        // The job holds the levels as soon as the command returns, before any tick.
        assertTrue(saving(game));
        game.tickUntil(() -> !saving(game));
        game.tickUntil(() -> zips("trash").contains("World_Auto_old.zip"));

        List<String> made = zips("Manual");
        // Two starts, yet one zip in Manual, named after the world rather than Second.
        assertEquals(1, made.size(), made::toString);
        String name = made.get(0);
        assertTrue(name.matches("World_Manual" + TIME), name);
        assertEquals(2, game.chat().stream().filter("[Bkups] Starting backup..."::equals).count());
        says("[Bkups] Backup saved: Manual/" + name);
        assertTrue(game.player().actionBar.stream().anyMatch(c -> c.getString().equals("Backing up... 100 percent")));
        assertEquals(List.of("minecraft:block.note_block.chime"), game.player().sounds);
        // The third part of the owner's line (index 2 in m_7360_()) carries a click event whose
        // value is the zip's absolute path.
        ClickEvent copy = line(game.player(), "[Bkups] Backup saved").m_7360_().get(2).m_7383_().getClickEvent();
        assertEquals(dir.resolve("bkups/Manual/" + name).toAbsolutePath().toString(), copy.getValue());
        says(guest.chat.stream().map(Component::getString).toList(), "[Bkups] Backup saved: Manual/" + name);
        // The guest sees the same text, but that part has no click event.
        assertNull(line(guest, "[Bkups] Backup saved").m_7360_().get(2).m_7383_().getClickEvent());
        // Entries sit at the zip root as paths relative to the world folder, with forward slashes.
        try (ZipFile zip = new ZipFile(dir.resolve("bkups/Manual/" + name).toFile())) {
            assertNotNull(zip.getEntry("level.dat"));
            assertNotNull(zip.getEntry("region/r.0.0.mca"));
        }
    }

    @Test
    void autoBackupsFollowTheInterval() {
        game.command("bkup auto on 1");
        says("[Bkups] Auto backup on: every 1 minutes.");
        // One minute is 1200 ticks at 20 a second; 1198 ticks leave Auto empty and the backup
        // follows on the next ticks.
        game.tick(1198);
        assertEquals(List.of(), zips("Auto"));
        game.tick(1);
        game.tickUntil(() -> game.lastChat().startsWith("[Bkups] Backup saved: Auto/"));
        assertTrue(zips("Auto").get(0).matches("World_Auto" + TIME));
        game.command("bkup auto off");
        says("[Bkups] Auto backup off.");
        game.tick(2400);
        assertEquals(1, zips("Auto").size());
    }

    @Test
    void storageLimitPrunesOldestIntoTrashKeepingFavourites() throws IOException {
        // Ages in hours: favourite 9, a 3, b 2, c 1. With a limit of 2 the favourite stays put
        // and, of the other three, the oldest, a, goes to the trash, leaving b and c; so the
        // favourite does not count against the limit.
        put("Manual/[Fav]World_Manual_first.zip", 9);
        put("Manual/World_Manual_a.zip", 3);
        put("Auto/World_Auto_b.zip", 2);
        put("Exit/World_Exit_c.zip", 1);
        game.command("bkup storage 2 backups");
        says("[Bkups] Storage limit set to 2 backups.");
        game.tickUntil(() -> zips("trash").contains("World_Manual_a.zip"));
        assertEquals(List.of("[Fav]World_Manual_first.zip"), zips("Manual"));
        assertEquals(List.of("World_Auto_b.zip"), zips("Auto"));
        assertEquals(List.of("World_Exit_c.zip"), zips("Exit"));

        // An unknown type is refused and leaves both the type and the limit as they were.
        game.command("bkup storage 3 tb");
        assertEquals("Invalid type: use gb or backups.", game.lastChat());
        assertEquals("backups", BkupsMod.config.storageType);
        assertEquals(2, BkupsMod.config.storageLimit);
    }

    @Test
    void statusReportsSettingsAndFigures() throws IOException {
        // The status then reports 2 of 7: the Manual and Auto zips count, the one in trash does
        // not.
        game.command("bkup storage 7 backups");
        put("Manual/World_Manual_a.zip", 1);
        put("Auto/World_Auto_b.zip", 1);
        put("trash/World_Auto_c.zip", 1);
        // Exit on with no minutes shows as (always) in the status.
        game.command("bkup advanced exit on");
        game.command("bkup status");
        game.tick(1);
        List<String> chat = game.chat();
        assertEquals(List.of("\u00a77--- [Bkups] \u00a77---", "Auto backup: On (every 60 min)", "Exit backup: On (always)",
                "Storage: 2 of 7 backups", "Manual backup messages: Visible, Sound", "Auto backup messages: Visible, Sound",
                "Progress bar: Visible", "Reminder: On (every 3 h)", "Trash: On (kept for 24 hours)", "--------------------"),
                chat.subList(chat.size() - 10, chat.size()));
    }

    @Test
    void deleteMovesToTrashOrDeletesWithCompletion() throws IOException {
        put("Manual/World_Manual_1.zip", 30);
        put("Exit/World_Exit_2.zip", 1);
        // A zip in dir/backups, outside bkups/; it is not suggested but can be named as
        // Legacy/old.zip.
        File legacy = dir.resolve("backups/old.zip").toFile();
        legacy.getParentFile().mkdirs();
        legacy.createNewFile();
        assertEquals(List.of("\"Exit/World_Exit_2.zip\"", "\"Manual/World_Manual_1.zip\""), suggest(game, "bkup delete "));

        game.command("bkup delete \"Manual/World_Manual_1.zip\"");
        says("[Bkups] Moved to the trash: World_Manual_1.zip");
        // The reply comes first; the folders are checked after the common pool is idle.
        ForkJoinPool.commonPool().awaitQuiescence(10, TimeUnit.SECONDS);
        assertEquals(List.of("World_Manual_1.zip"), zips("trash"));
        assertEquals(List.of(), zips("Manual"));
        // A zip already in trash/ is deleted for good even with the trash on.
        game.command("bkup delete \"trash/World_Manual_1.zip\"");
        says("[Bkups] Deleted for good: World_Manual_1.zip");
        assertEquals(List.of(), zips("trash"));

        game.command("bkup advanced trash off");
        game.command("bkup delete Legacy/old.zip");
        says("[Bkups] Deleted for good: old.zip");
        assertFalse(legacy.exists());
        assertEquals(List.of(), zips("trash"));
    }

    @Test
    void helpListsTheCommands() {
        game.command("bkup help");
        says(" /bkup storage <num> <gb/backups> Set the storage limit in GB or in backups.");
        says("Type /bkup help <command> for details.");
        game.command("bkup help advanced");
        says("  /bkup advanced trash clear Empty the trash.");
        game.command("bkup help delete");
        says(" /bkup DELETE:");
        says("/bkup delete <file> moves a backup into the trash, or deletes it for good when the trash is off. Press Tab to list the files.");
        assertEquals(List.of("advanced", "auto", "bk", "delete", "status", "storage"), suggest(game, "bkup help "));
    }

    @Test
    void adminListGrantsAndRevokesRights() {
        ServerPlayer guest = game.server().join("Guest", 0);
        // Guest at level 0, not yet listed, is told the command is unknown.
        game.commandAs(guest.m_20203_(), "bk");
        assertTrue(guest.chat.get(0).getString().startsWith("Unknown command"));
        assertEquals(List.of("Guest", "Player"), suggest(game, "bkup advanced admin "));

        game.command("bkup advanced admin Guest");
        says("[Bkups] Guest is now a Bkups admin.");
        assertEquals("[Bkups] You have been given Bkups admin rights.", guest.chat.get(1).getString());
        // After the grant, the guest's knownCommands hold bkup and bk; revoking empties them
        // again.
        assertEquals(List.of("bkup", "bk"), guest.knownCommands);
        game.commandAs(guest.m_20203_(), "bkup help");
        // The help's closing line is the second-to-last message in the guest's chat.
        assertEquals("Type /bkup help <command> for details.", guest.chat.get(guest.chat.size() - 2).getString());
        game.command("bkup advanced admin Guest");
        says("[Bkups] Guest is already a Bkups admin.");

        game.command("bkup advanced unadmin Guest");
        says("[Bkups] Guest is no longer a Bkups admin.");
        assertEquals("[Bkups] Your Bkups admin rights have been removed.", guest.chat.get(guest.chat.size() - 1).getString());
        assertEquals(List.of(), guest.knownCommands);
        game.command("bkup advanced unadmin Guest");
        says("[Bkups] Guest is not in the admin list.");
        assertEquals(List.of(), BkupsMod.config.admins);
    }

    @Test
    void exitBackupOnceTheSessionLastedTheMinimum() {
        // Exit backups need at least one minute of play, 1200 ticks; 1150 ticks falls short, so
        // the first close makes no zip.
        game.command("bkup advanced exit on 1");
        says("[Bkups] Exit backup on: made when the server stops after at least 1 minutes of play.");
        game.tick(1150);
        game.close();
        assertEquals(List.of(), zips("Exit"));

        // Reopens World through m_231466_().m_306404_; the callback fails the test if it runs.
        game.mc.m_231466_().m_306404_("World", () -> fail("no world"));
        game.tick(1200);
        game.close();
        assertTrue(zips("Exit").get(0).matches("World_Exit" + TIME));

        game.mc.m_231466_().m_306404_("World", () -> fail("no world"));
        game.command("bkup advanced exit off");
        says("[Bkups] Exit backup off.");
        game.tick(1200);
        game.close();
        assertEquals(1, zips("Exit").size());
    }

    @Test
    void trashKeepsNewestRecoversAndClears() throws IOException {
        // Ages 3, 2 and 1 hours; keeping the newest 2 drops World_Manual_1, the oldest.
        put("trash/World_Manual_1.zip", 3);
        put("trash/World_Auto_2.zip", 2);
        put("trash/World_Exit_3.zip", 1);
        game.command("bkup advanced trash on 2 backups");
        says("[Bkups] Trash on: keeps the newest 2 trashed backups.");
        game.tickUntil(() -> zips("trash").size() == 2);
        assertEquals(List.of("World_Auto_2.zip", "World_Exit_3.zip"), zips("trash"));

        assertEquals(List.of("\"trash/World_Auto_2.zip\"", "\"trash/World_Exit_3.zip\""), suggest(game, "bkup advanced trash recover "));
        game.command("bkup advanced trash recover \"trash/World_Auto_2.zip\"");
        says("[Bkups] Recovered World_Auto_2.zip into Auto/.");
        assertEquals(List.of("World_Auto_2.zip"), zips("Auto"));

        game.command("bkup advanced trash clear");
        // One file was left after the recover, so clear reports 1.
        says("[Bkups] Trash emptied: 1 files deleted.");
        assertEquals(List.of(), zips("trash"));
        game.command("bkup advanced trash off");
        says("[Bkups] Trash off: deleted backups are removed for good.");
        assertFalse(BkupsMod.config.trashEnabled);
        game.command("bkup advanced trash on");
        says("[Bkups] Trash on, with the current limit.");
        assertTrue(BkupsMod.config.trashEnabled);
    }

    @Test
    void heavyCompressionMakesSmallerZips() throws IOException {
        String[] words = "stone dirt grass oak spruce birch water lava sand gravel iron gold coal redstone".split(" ");
        StringBuilder text = new StringBuilder();
        // A fixed seed gives the same 50,000-word text each run, and its repeats let heavy
        // compression show a difference.
        Random random = new Random(1);
        for (int i = 0; i < 50_000; i++) text.append(words[random.nextInt(words.length)]).append(random.nextInt(100)).append(' ');
        Files.writeString(dir.resolve("saves/World/notes.txt"), text);
        // A name given to bk replaces the world's, so the zips are fast_Manual_... and
        // heavy_Manual_...; sorted, made.get(0) is the fast one.
        backup(game, "bk fast");
        game.command("bkup advanced compression heavy");
        says("[Bkups] Compression set to heavy (slower, smaller files).");
        backup(game, "bk heavy");
        List<String> made = zips("Manual");
        try (ZipFile fast = new ZipFile(dir.resolve("bkups/Manual/" + made.get(0)).toFile());
             ZipFile heavy = new ZipFile(dir.resolve("bkups/Manual/" + made.get(1)).toFile())) {
            assertTrue(heavy.getEntry("notes.txt").getCompressedSize() < fast.getEntry("notes.txt").getCompressedSize());
        }
        game.command("bkup advanced compression fast");
        says("[Bkups] Compression set to fast (quicker, bigger files).");
        assertEquals("fast", BkupsMod.config.compression);
    }

    @Test
    void pathMovesTheBackupFolder() throws IOException {
        // The folder is made first, since a path to a folder that does not exist is refused.
        Path other = Files.createDirectories(dir.resolve("my backups"));
        // Quotes keep the space inside one argument; setting the path creates Manual, Auto, Exit
        // and trash in it.
        game.command("bkup advanced path \"my backups\"");
        says("[Bkups] Backup folder set to: my backups");
        for (String sub : new String[] {"Manual", "Auto", "Exit", "trash"}) assertTrue(Files.isDirectory(other.resolve(sub)));
        backup(game, "bk");
        assertEquals(1, zips(other.resolve("Manual")).size());

        game.command("bkup advanced path reset");
        says("[Bkups] Backup folder reset to the default (bkups).");
        assertEquals("bkups", BkupsMod.config.backupPath);
        assertTrue(Files.isDirectory(dir.resolve("bkups/Exit")));
    }

    @Test
    void reminderAfterTheHoursWithoutBackup() {
        // Auto is off so no backup is made during the hour; its default 60-minute interval matches
        // the one-hour reminder.
        game.command("bkup auto off");
        game.command("bkup advanced config noti on 1");
        says("[Bkups] Reminder on: every 1 hours without a backup.");
        // An hour is 72,000 ticks; 71,997 pass without the pling, and the reminder comes on the
        // next tick.
        game.tick(71_997);
        assertEquals(List.of(), game.player().sounds);
        game.tick(1);
        says("[Bkups] You have played for 1 hours without a backup. [Back up now]");
        assertEquals("/bk", game.player().chat.get(game.player().chat.size() - 1).m_7360_().get(2).m_7383_().getClickEvent().getValue());
        assertEquals(List.of("minecraft:block.note_block.pling"), game.player().sounds);
        game.command("bkup advanced config noti off");
        says("[Bkups] Reminder off.");
        assertFalse(BkupsMod.config.reminderEnabled);
    }

    @Test
    void messagesProgressAndSoundCanBeHidden() {
        // The reply fills the sound slot with - when only visibility is given.
        game.command("bkup advanced config progress hide");
        says("[Bkups] Messages for progress: hide, -.");
        game.command("bkup advanced config manual hide mute");
        says("[Bkups] Messages for manual: hide, mute.");
        backup(game, "bk");
        // With manual messages hidden, the start line is the last chat line, with no saved message
        // after it.
        assertEquals("[Bkups] Starting backup...", game.lastChat());
        assertTrue(game.player().actionBar.stream().allMatch(c -> c.getString().isEmpty()));
        assertEquals(List.of(), game.player().sounds);

        game.command("bkup advanced config all show sound");
        says("[Bkups] Messages for all: show, sound.");
        backup(game, "bk");
        assertTrue(game.lastChat().startsWith("[Bkups] Backup saved: Manual/"));
        assertTrue(game.player().actionBar.stream().anyMatch(c -> c.getString().equals("Backing up... 100 percent")));
        assertEquals(List.of("minecraft:block.note_block.chime"), game.player().sounds);
    }

    @Test
    void restoreRunsWhenTheServerHasStopped() throws IOException {
        Path zip = dir.resolve("nested.zip");
        // Zipping saves rather than saves/World puts the world inside a World folder in the zip.
        ZipUtils.zipFolder(dir.resolve("saves"), zip, 1, null);
        Path target = dir.resolve("saves/[R1]_World_Manual");
        BkupsMod.fileToRestore = zip.toFile();
        BkupsMod.targetLocation = target.toFile();
        // Closing stops the server, which runs the restore named by the two static fields.
        game.close();
        assertTrue(Files.exists(target.resolve("level.dat")));
        assertTrue(Files.exists(target.resolve("region/r.0.0.mca")));
        // No session.lock, and no inner World folder: its contents were moved up into the target.
        assertFalse(Files.exists(target.resolve("session.lock")));
        assertFalse(Files.exists(target.resolve("World")));
        assertNull(BkupsMod.fileToRestore);
        assertNull(BkupsMod.targetLocation);
    }

    @Test
    void settingsAreKeptInTheConfigFolder() {
        game.command("bkup auto on 15");
        game.command("bkup advanced admin Alex");
        game.command("bkup advanced config noti on 5");
        // Loading right after the commands shows each change has already been written to the file.
        ModConfig read = ModConfig.load();
        assertEquals(15, read.backupIntervalMinutes);
        assertEquals(List.of("Alex"), read.admins);
        assertEquals(5, read.reminderHours);
        assertTrue(Files.exists(dir.resolve("config/bkups.json")));
    }
}
