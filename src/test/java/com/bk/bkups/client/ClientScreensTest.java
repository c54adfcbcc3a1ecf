/*
 * Drives the mod's client screens through TestGame, with a fresh game folder for each test.
 * Backups are made with ZipUtils or by pressing the mod's keys and buttons. Widgets are then
 * clicked by their text, and the checks look at files on disk, the saved config, chat and the
 * screen. Helpers always read whichever screen is shown at the moment, not a kept reference. Work
 * done off the game's thread, such as backups and restores, is awaited with tickUntil before
 * anything is asserted.
 */
package com.bk.bkups.client;

import static org.junit.jupiter.api.Assertions.*;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.ModConfig;
import com.bk.bkups.TestGame;
import com.bk.bkups.ZipUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.Util;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientScreensTest {
    @TempDir Path dir;
    TestGame game;
    /**
     * Starts at the test's start time; zip() moves it back a minute per call, so each backup gets
     * an older date.
     */
    long mtime = System.currentTimeMillis();

    @BeforeEach void start() { game = new TestGame(dir); }

    @AfterEach void end() {
        // isAdmin is static, so a test that sets it would otherwise carry admin rights into the
        // next test.
        BkupsModClient.isAdmin = false;
        game.close();
    }

    Screen screen() { return game.mc.f_91080_; }

    void show(Screen s) { game.mc.m_91152_(s); }

    Path bk(String path) { return dir.resolve("bkups").resolve(path); }

    Path saves(String id) { return dir.resolve("saves").resolve(id); }

    /** Zips saves/<world> as <path>.zip under the backup folder, each one older than the last. */
    Path zip(String world, String path) throws IOException {
        if (!Files.exists(saves(world))) game.createWorld(world);
        // Paths under backups/ go straight into the game folder, where the backup that the Legacy
        // filter shows lives; all other paths go under bkups. For example, "Manual/A_x" becomes
        // bkups/Manual/A_x.zip, while "backups/B_x" becomes backups/B_x.zip.
        Path zip = path.startsWith("backups/") ? dir.resolve(path + ".zip") : bk(path + ".zip");
        Files.createDirectories(zip.getParent());
        // No progress callback is needed here, so null is passed.
        ZipUtils.zipFolder(saves(world), zip, 1, null);
        // Counting down from the start time, the first zip gets now − 1 min, the second now − 2
        // min and so on, so sorting by date gives the order of creation.
        zip.toFile().setLastModified(mtime -= 60_000);
        return zip;
    }

    List<String> files(Path folder) throws IOException {
        // A folder that was never made lists as empty, so checks on trash or Manual need not
        // create it first.
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> s = Files.list(folder)) { return s.map(p -> p.getFileName().toString()).sorted().toList(); }
    }

    boolean has(String text) {
        // The widget's message must match exactly, so "Filter: All" does not count as "Filter".
        return screen().m_6702_().stream().anyMatch(c -> c instanceof AbstractWidget w && w.m_6035_().getString().equals(text));
    }

    List<EditBox> boxes() { return screen().m_6702_().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList(); }

    List<? extends ObjectSelectionList.Entry<?>> rows() {
        // Takes the first selection list on the screen, and throws if the screen has none.
        return screen().m_6702_().stream().filter(c -> c instanceof ObjectSelectionList).map(c -> ((ObjectSelectionList<?>) c).children()).findFirst().orElseThrow();
    }

    /**
     * Strips § colour codes (the sign plus one character); header rows read as empty text, as the
     * expected lists such as ["", "W"] show.
     */
    List<String> names() { return rows().stream().map(e -> e.m_142172_().getString().replaceAll("§.", "")).toList(); }

    /**
     * Calls the row's own click handler at 0,0 with button 0, so no layout is needed; clicking the
     * selected row again opens it, which j23 relies on.
     */
    void pick(int row) { rows().get(row).m_6375_(0, 0, 0); }

    /**
     * A name that is not listed gives index −1, and get(−1) throws, failing the test.
     */
    void pick(String name) { pick(names().indexOf(name)); }

    Map<String, int[]> render() {
        GuiGraphics g = new GuiGraphics();
        screen().m_88315_(g, 0, 0, 0);
        // The text drawn during this render, keyed by string, with its x and y.
        return g.drawn;
    }

    void clickText(String text) {
        int[] at = render().get(text);
        // Clicks one pixel inside the text's top-left corner; text that was not drawn gives a null
        // entry and a NullPointerException.
        screen().m_6375_(at[0] + 1, at[1] + 1, 0);
    }

    /**
     * Throws ClassCastException when no confirmation screen is shown, which fails the test.
     */
    String confirm() { return ((ConfirmScreen) screen()).getMessage().getString(); }

    void openList() {
        // Reaches the backup list from world selection, with no world loaded.
        show(new SelectWorldScreen(new TitleScreen()));
        game.click("Backups");
    }

    CompoundTag levelData(String id) throws IOException {
        try (InputStream in = Files.newInputStream(saves(id).resolve("level.dat"))) {
            // Returns the Data compound of level.dat, which holds the LevelName and
            // WorldGenSettings read below.
            return NbtIo.m_128937_(in, NbtAccounter.m_301669_()).m_128469_("Data");
        }
    }

    /**
     * The last path handed to Util for opening, passed through Path so that it compares with a
     * Path's toString.
     */
    String opened() { return Path.of(Util.OPENED.get(Util.OPENED.size() - 1)).toString(); }

    @Test void j17KeysQuickBackupOpenConfigAndLogoutResetsAdmin() throws IOException {
        game.play("W");
        // The quick-backup key saves into Manual under the world's name, and its chat line arrives
        // when the backup work finishes.
        KeyMapping.byName("key.bkups.quick_backup").press();
        game.tickUntil(() -> game.lastChat().startsWith("[Bkups] Backup saved: Manual/"));
        assertTrue(files(bk("Manual")).get(0).startsWith("W_Manual_"));
        // With a screen open the config key does nothing; with no screen it opens the config
        // screen.
        show(new PauseScreen(true));
        KeyMapping.byName("key.bkups.open_config").press();
        game.tick(1);
        assertInstanceOf(PauseScreen.class, screen());
        show(null);
        KeyMapping.byName("key.bkups.open_config").press();
        game.tick(1);
        assertInstanceOf(ConfigScreen.class, screen());
        // Leaving the world must clear the admin flag.
        BkupsModClient.isAdmin = true;
        game.mc.m_293444_();
        assertFalse(BkupsModClient.isAdmin);
    }

    /** Per layout: x of the backups button, x and y offset of the quick button, x of the world button (singleplayer). */
    void checkLayouts(int[][] layouts) {
        // Each layout is checked, then 🔃 moves to the next one, and after the last it must wrap to
        // 0, so the array must hold exactly as many layouts as the button cycles through. For
        // example, {87, 87, 24, 63} puts Bk at x 87, + at x 87 one row (24) lower, and 🍔 at x 63.
        show(new PauseScreen(true));
        for (int i = 0; i < layouts.length; i++) {
            int[] at = layouts[i];
            assertEquals(i, BkupsMod.config.pauseButtonLayout);
            Button menu = game.widget("Bk"), quick = game.widget("+");
            assertEquals(List.of(at[0], at[1], at[2]), List.of(menu.m_252754_(), quick.m_252754_(), quick.m_252907_() - menu.m_252907_()));
            // A fourth number means the world button is shown; without one, that button must be
            // absent.
            if (at.length > 3) assertEquals(at[3], game.widget("🍔").m_252754_());
            else assertFalse(has("🍔"));
            game.click("🔃");
        }
        assertEquals(0, BkupsMod.config.pauseButtonLayout);
    }

    @Test void j18PauseButtonsInEveryLayoutAndWithoutRights() throws IOException {
        game.play("W");
        // Singleplayer has four layouts, each with the world button.
        checkLayouts(new int[][]{{87, 87, 24, 63}, {319, 319, 24, 87}, {87, 87, 24, 319}, {319, 319, 24, 343}});
        // The cycled layout is saved: reading the file back gives layout 1.
        game.click("🔃");
        assertEquals(1, ModConfig.load().pauseButtonLayout);
        Screen pause = screen();
        game.click("Bk");
        assertInstanceOf(BackupSelectionScreen.class, screen());
        game.click("Back");
        // Back returns to the very pause screen instance that opened the list.
        assertSame(pause, screen());
        game.click("+");
        game.tickUntil(() -> game.lastChat().startsWith("[Bkups] Backup saved: Manual/"));
        game.click("🍔");
        assertInstanceOf(WorldSwitcherScreen.class, screen());

        game.mc.m_293444_();
        // Joining a separate server for world M tests the buttons outside singleplayer.
        MinecraftServer server = new MinecraftServer(dir.toFile(), game.createWorld("M"), null);
        server.start();
        try {
            game.mc.joinServer(server, 0);
            show(new PauseScreen(true));
            // Without admin rights the layout button is hidden, Bk takes no click, and + only
            // explains why in its tooltip.
            assertFalse(has("🔃"));
            assertFalse(game.click("Bk"));
            assertEquals("You need Bkups admin rights for this.", game.widget("+").getTooltip().getMessage().getString());
            BkupsModClient.isAdmin = true;
            // The layout was left at 1 above, and the check starts from 0. On a server with admin
            // rights three layouts cycle, none with the world button; {319, 87, 0} puts + on Bk's
            // row.
            BkupsMod.config.pauseButtonLayout = 0;
            checkLayouts(new int[][]{{319, 319, 24}, {319, 87, 0}, {87, 87, 24}});
        } finally {
            game.mc.m_293444_();
            server.stop();
        }
    }

    @Test void j19SelectWorldBackupsButtonOpensTheList() {
        show(new SelectWorldScreen(new TitleScreen()));
        Screen select = screen();
        game.click("Backups");
        assertInstanceOf(BackupSelectionScreen.class, screen());
        game.click("Back");
        assertSame(select, screen());
    }

    @Test void j20EditWorldFolderButtonOpensTheBackupFolder() {
        // Fully qualified, because the plain EditWorldScreen used in j25 is this package's own
        // class.
        show(new net.minecraft.client.gui.screens.worldselection.EditWorldScreen());
        game.click("Open Backups Folder");
        // Opens the bkups folder under the game folder, which must exist after the click.
        assertEquals(bk("").toString(), opened());
        assertTrue(Files.isDirectory(bk("")));
    }

    @Test void j21TitleScreenLoadsTheQueuedWorld() throws IOException {
        game.createWorld("B");
        // pendingWorldToLoad is static; the title screen acts on it at the next tick, not when
        // shown.
        WorldSwitcherScreen.pendingWorldToLoad = "B";
        show(new TitleScreen());
        assertNull(game.mc.f_91074_);
        game.tick(1);
        // The running server's world is saves/B, and the request has been cleared.
        assertEquals(saves("B").toAbsolutePath(), game.server().m_129843_(LevelResource.f_78182_));
        assertNull(WorldSwitcherScreen.pendingWorldToLoad);
        game.mc.m_293444_();
        // A queued world that does not exist: the tick replaces the title screen with a new one
        // and joins nothing.
        WorldSwitcherScreen.pendingWorldToLoad = "Gone";
        show(new TitleScreen());
        Screen title = screen();
        game.tick(1);
        assertInstanceOf(TitleScreen.class, screen());
        assertNotSame(title, screen());
        assertNull(game.mc.f_91074_);
    }

    @Test void j22BackupListFavouriteDeleteRecoverRestoreFolderConfigBack() throws IOException {
        game.play("W");
        String name = zip("W", "Manual/W_Manual_2024-01-02_03-04-05").getFileName().toString();
        show(new PauseScreen(true));
        Screen pause = screen();
        game.click("Bk");
        // Usage against the 5 GB storage limit, to two decimal places; one small zip shows as
        // 0.00.
        assertTrue(render().containsKey("0.00 GB / 5 GB"));
        // A header row, then the one backup of world W.
        assertEquals(List.of("", "W"), names());
        pick(1);
        game.click("⭐");
        // Favouriting renames the file with a [Fav] prefix, which the delete message and the trash
        // keep.
        assertEquals(List.of("[Fav]" + name), files(bk("Manual")));
        assertTrue(render().containsKey("1 ⭐"));
        pick(1);
        game.click("Delete");
        assertEquals("[Fav]" + name + " will be moved to the trash.", confirm());
        game.click("Yes");
        assertEquals(List.of(), files(bk("Manual")));
        assertEquals(List.of("[Fav]" + name), files(bk("trash")));
        // 🗑 switches to the trash view, marked by a --- widget, and back again.
        game.click("🗑");
        assertTrue(has("---"));
        pick(1);
        game.click("Recover");
        assertEquals(List.of("[Fav]" + name), files(bk("Manual")));
        game.click("🗑");
        pick(1);
        game.click("Restore");
        // The Restore button showing again marks the end of the restore work.
        game.tickUntil(() -> has("Restore"));
        // W_Manual_<date> restores as [R1]_W_Manual: the date is dropped and the first restore
        // level is added.
        assertTrue(Files.exists(saves("[R1]_W_Manual/level.dat")));
        // The restored world must contain no session.lock.
        assertFalse(Files.exists(saves("[R1]_W_Manual/session.lock")));
        game.click("📁");
        assertEquals(bk("").toString(), opened());
        game.click("⚙");
        assertInstanceOf(ConfigScreen.class, screen());
        game.click("Back");
        assertInstanceOf(BackupSelectionScreen.class, screen());
        game.click("Back");
        assertSame(pause, screen());
    }

    @Test void j23DetailShowsZipDataCopiesSeedRestoresAndDeletes() throws IOException {
        zip("W", "Manual/W_Manual_2024-01-02_03-04-05");
        openList();
        pick(1);
        // Clicking the selected row again opens its detail screen.
        pick(1);
        assertInstanceOf(BackupDetailScreen.class, screen());
        // The details are read off the game's thread, so the test waits until they are drawn.
        game.tickUntil(() -> render().containsKey("Normal"));
        Map<String, int[]> shown = render();
        // The name, the version, a play time of zero and the hidden seed; the overworld is listed
        // with its data size.
        for (String s : List.of("W", "1.20.4", "0h 00m 00s", "[Click to show]")) assertTrue(shown.containsKey(s), s);
        assertTrue(shown.containsKey("minecraft:overworld  (64 KB)"));
        clickText("[Click to show]");
        // The seed, 42 as TestGame.createWorld makes every world, is drawn once revealed and
        // copied to the clipboard when clicked.
        clickText("42");
        assertEquals("42", game.mc.f_91068_.getClipboard());
        game.click("Restore");
        game.tickUntil(() -> has("Restore"));
        assertEquals(42L, levelData("[R1]_W_Manual").m_128469_("WorldGenSettings").m_128454_("seed"));
        game.click("Delete");
        game.click("Yes");
        // Deleting from the detail screen moves the zip to the trash and returns to an empty list.
        assertInstanceOf(BackupSelectionScreen.class, screen());
        assertEquals(List.of(), names());
        assertEquals(1, files(bk("trash")).size());
    }

    @Test void j24ConfigTabsTogglesBoxesAdminsApplyBackReset() {
        // The config key opens the config screen even with no world loaded.
        KeyMapping.byName("key.bkups.open_config").press();
        game.tick(1);
        // On turns automatic backups off, GB switches the storage type to the one saved as
        // backups, and the first box sets the interval in minutes.
        game.click("On");
        game.click("GB");
        boxes().get(0).m_94144_("30");
        game.click("Apply");
        // Apply writes the file and load reads it back, so these checks see what was saved.
        ModConfig saved = ModConfig.load();
        assertFalse(saved.autoEnabled);
        assertEquals(30, saved.backupIntervalMinutes);
        assertEquals("backups", saved.storageType);

        show(new ConfigScreen(null));
        game.click("Advanced");
        assertTrue(has("Visible"));
        // The admin controls start out of sight; the first Advanced box sets the reminder hours.
        assertFalse(has("No admins"));
        boxes().get(0).m_94144_("5");
        // Scrolling down by 10 brings the exit-minutes box to the top; resizing to 427×240 then
        // rebuilds the screen, which must keep the typed values and now shows the admin list.
        screen().m_6050_(200, 100, 0, -10);
        boxes().get(0).m_94144_("7");
        screen().m_6574_(Minecraft.m_91087_(), 427, 240);
        assertTrue(has("No admins"));
        // The last two boxes are the backup path and the admin name that + adds.
        boxes().get(boxes().size() - 2).m_94144_("elsewhere");
        boxes().get(boxes().size() - 1).m_94144_("Steve");
        game.click("+");
        assertTrue(has("× Steve"));
        game.click("Apply");
        saved = ModConfig.load();
        assertEquals(List.of("Steve"), saved.admins);
        assertEquals("elsewhere", saved.backupPath);
        assertEquals(5, saved.reminderHours);
        assertEquals(7, saved.minExitMinutes);

        show(new ConfigScreen(null));
        // Toggling auto backups and then leaving by Back, or by closing the screen, must not apply
        // the change.
        game.click("Off");
        game.click("Back");
        assertFalse(BkupsMod.config.autoEnabled);
        show(new ConfigScreen(null));
        game.click("Off");
        screen().m_7379_();
        assertFalse(BkupsMod.config.autoEnabled);
        show(new ConfigScreen(null));
        // Reset brings back defaults such as the bkups path and auto backups on, but keeps the
        // admin list.
        game.click("Reset");
        game.click("Apply");
        saved = ModConfig.load();
        assertTrue(saved.autoEnabled);
        assertEquals("bkups", saved.backupPath);
        assertEquals(List.of("Steve"), saved.admins);

        show(new ConfigScreen(null));
        game.click("Advanced");
        screen().m_6050_(200, 100, 0, -10);
        boxes().get(boxes().size() - 2).m_94144_("other");
        game.click("× Steve");
        game.click("Apply");
        saved = ModConfig.load();
        assertEquals(List.of(), saved.admins);
        assertEquals("other", saved.backupPath);
    }

    @Test void j25WorldSwitcherListsSearchesDeletesAndPlays() throws IOException {
        game.createWorld("B");
        // A world whose folder (c2) differs from its level name (Castle), and a folder with no
        // world in it, which the list must leave out.
        MinecraftServer.createWorld(saves("c2"), "Castle", 7L);
        Files.createDirectories(saves("junk"));
        game.play("W");
        show(new PauseScreen(true));
        game.click("🍔");
        // The world being played (W) and the empty folder are not listed; the order is not
        // checked.
        assertEquals(List.of("B", "Castle"), names().stream().sorted().toList());
        // Search matches level names regardless of case: cas finds Castle, and b finds B.
        boxes().get(0).m_94144_("cas");
        assertEquals(List.of("Castle"), names());
        boxes().get(0).m_94144_("b");
        pick(0);
        game.click("Delete");
        // Deleting a world is permanent, unlike deleting a backup.
        assertEquals("'B' will be deleted for good. This cannot be undone.", confirm());
        game.click("Yes");
        assertFalse(Files.exists(saves("B")));
        assertEquals(List.of("Castle"), names());
        pick(0);
        game.click("Edit");
        assertInstanceOf(EditWorldScreen.class, screen());
        game.click("Back");
        pick(0);
        // Play goes through the title screen, which loads the world on the next tick, as j21
        // checks.
        game.click("Play");
        assertInstanceOf(TitleScreen.class, screen());
        game.tick(1);
        assertEquals(saves("c2").toAbsolutePath(), game.server().m_129843_(LevelResource.f_78182_));
    }

    @Test void j26EditWorldRenamesOpensFolderAndBacksUp() throws IOException {
        game.createWorld("B");
        game.play("W");
        show(new PauseScreen(true));
        game.click("🍔");
        pick(0);
        game.click("Edit");
        // An empty name is not saved.
        boxes().get(0).m_94144_("");
        game.click("Save Name");
        assertFalse(render().containsKey("Name saved."));
        boxes().get(0).m_94144_("New Name");
        game.click("Save Name");
        assertTrue(render().containsKey("Name saved."));
        // Renaming changes only LevelName; the seed stays.
        assertEquals("New Name", levelData("B").m_128461_("LevelName"));
        assertEquals(42L, levelData("B").m_128469_("WorldGenSettings").m_128454_("seed"));
        game.click("Open Folder");
        assertEquals(saves("B").toString(), opened());
        game.click("Make Backup");
        game.tickUntil(() -> render().containsKey("Backup done."));
        // A backup made here takes the world's new level name.
        assertTrue(files(bk("Manual")).get(0).startsWith("New Name_Manual_"));
    }

    @Test void restoreFolderNamesRaiseTheLevelAndKeepTheType() throws IOException {
        zip("W", "Auto/W_Auto_2024-01-02_03-04-05");
        zip("W", "Manual/[R2]_W_Manual_2024-01-02_03-04-05");
        zip("W", "backups/bk_W_2024-01-02_03-04-05");
        Files.createDirectories(saves("[R2]_W_Manual"));
        openList();
        // 🌳 switches to the flat list, so rows 0 to 2 are the three backups.
        game.click("🌳");
        for (int i = 0; i < 3; i++) {
            pick(i);
            game.click("Restore");
            game.tickUntil(() -> has("Restore"));
        }
        // Auto gives [R1]_W_Auto. The [R2] backup gives [R3]_W_Manual, one level up, with an
        // [R2]_W_Manual folder already there. The legacy bk_W zip gives [R1]_W_Restored.
        for (String id : List.of("[R1]_W_Auto", "[R3]_W_Manual", "[R1]_W_Restored")) assertTrue(Files.exists(saves(id).resolve("level.dat")), id);
        game.click("Back");
        // Back returns to world selection, where the list was opened.
        assertInstanceOf(SelectWorldScreen.class, screen());
    }

    @Test void listFiltersSearchAndTree() throws IOException {
        zip("A", "Manual/A_Manual_2024-01-02_03-04-05");
        zip("B", "Exit/B_Exit_2024-01-02_03-04-05");
        zip("A", "Auto/A_Auto_2024-01-02_03-04-05");
        zip("B", "backups/B_2024-01-02_03-04-05");
        openList();
        // Grouped by world: a header row, drawn as text but read as empty, then that world's
        // backups.
        assertEquals(List.of("", "A", "A", "", "B", "B"), names());
        assertInstanceOf(BackupSelectionScreen.HeaderEntry.class, rows().get(3));
        assertTrue(render().containsKey("B"));
        game.click("🌳");
        // The flat list is newest first: the zips were made A, B, A, B, each a minute older than
        // the last.
        assertEquals(List.of("A", "B", "A", "B"), names());
        for (String filter : List.of("Manual", "Auto", "Exit", "Legacy", "All")) {
            // The filter button is found by prefix because its label changes with each click; it
            // cycles through Manual, Auto, Exit, Legacy and All.
            game.click(screen().m_6702_().stream().map(c -> (AbstractWidget) c).filter(w -> w.m_6035_().getString().startsWith("Filter: ")).findFirst().orElseThrow());
            assertTrue(has("Filter: " + filter));
            assertEquals(filter.equals("All") ? 4 : 1, names().size());
            // Showing the same screen again rebuilds it, and it must keep the filter.
            show(screen());
            assertEquals(filter.equals("All") ? 4 : 1, names().size());
        }
        // b_ matches the legacy B_ file and B_Exit_, but no A file.
        boxes().get(0).m_94144_("b_");
        assertEquals(List.of("B", "B"), names());
        pick(1);
        game.click("Delete");
        game.click("Yes");
        // A deleted legacy backup also goes to the bkups trash.
        assertEquals(List.of("B_2024-01-02_03-04-05.zip"), files(bk("trash")));
    }

    @Test void configIgnoresBadNumbers() {
        show(new ConfigScreen(null));
        // An interval of 0, a limit that is not a number and a trash limit of −3 are all rejected,
        // leaving the defaults 60, 5 and 24; 0 exit minutes is accepted.
        boxes().get(0).m_94144_("0");
        boxes().get(1).m_94144_("abc");
        game.click("Advanced");
        screen().m_6050_(200, 100, 0, -10);
        boxes().get(0).m_94144_("0");
        boxes().get(1).m_94144_("-3");
        game.click("Apply");
        ModConfig saved = ModConfig.load();
        assertEquals(60, saved.backupIntervalMinutes);
        assertEquals(5, saved.storageLimit);
        assertEquals(0, saved.minExitMinutes);
        assertEquals(24, saved.trashLimit);
    }

    @Test void errorScreensForBrokenZipAndRecoverOntoExistingFile() throws IOException {
        Files.createDirectories(bk("Manual"));
        // A file named like a backup that is not a zip.
        Files.writeString(bk("Manual/X_Manual_2024-01-02_03-04-05.zip"), "not a zip");
        String name = zip("W", "trash/W_Manual_2024-01-02_03-04-05").getFileName().toString();
        // The same name sits in both Manual and the trash, so recovering it collides.
        Files.copy(bk("trash/" + name), bk("Manual/" + name));
        openList();
        pick("X");
        game.click("Restore");
        // The restore fails off the game's thread, and its error arrives as a confirm screen.
        game.tickUntil(() -> screen() instanceof ConfirmScreen);
        assertTrue(confirm().startsWith("The restore failed: "), confirm());
        game.click("OK");
        game.click("🗑");
        pick("W");
        game.click("Recover");
        assertEquals("Cannot recover " + name + ": Manual/ already has a file with that name.", confirm());
        game.click("OK");
        // After the refused recover, the file is still in the trash.
        assertEquals(List.of(name), files(bk("trash")));
    }
}
