/*
 * Shows a centred panel for one world folder that renames the world by rewriting the LevelName
 * entry in its level.dat, opens the folder's URI, or zips the folder into a timestamped archive
 * under a Manual subfolder of the configured backup directory. Each action reports its outcome
 * through setStatus, and m_86600_ clears that message after its timer counts down from 80. The
 * backup runs on its own daemon thread and posts status back through the client's execute method,
 * while backupInProgress keeps a second backup from starting. Leaving always returns to the screen
 * given as parent.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;

/**
 * Small screen for editing an existing world inside the world switcher.
 * Allows renaming (writes the new LevelName into level.dat), opening the
 * world folder and making a manual backup.
 */
public class EditWorldScreen extends Screen {
    /**
     * Screen reopened by m_7379_, usually the world switcher that opened this one.
     */
    private final Screen parent;
    private final File worldFolder;
    /**
     * Name shown in the rename box; saveName updates it so later backups are named after the new
     * name.
     */
    private String currentName;

    private EditBox renameBox;
    private Button saveBtn;
    /**
     * Set on the UI thread before the worker starts and cleared in the worker's finally block, so
     * every outcome, including an exception, re-enables the backup button.
     */
    private boolean backupInProgress = false;
    private String statusMessage = null;
    /**
     * Countdown in m_86600_ calls; the status message is dropped once it reaches zero.
     */
    private int statusTimer = 0;

    private static final int PANEL_W = 260;
    private static final int PANEL_H = 180;

    public EditWorldScreen(Screen parent, File worldFolder, String worldName) {
        super(Component.m_237115_("text.bkups.world_switcher.edit_title"));
        this.parent = parent;
        this.worldFolder = worldFolder;
        this.currentName = worldName;
    }
    @Override
    protected void m_7856_() {
        // The layout hangs from a fixed 260x180 panel centred on screen, with a 10-pixel inner
        // margin, giving a content width of 240.
        int cx = this.f_96543_ / 2;
        int panelLeft = cx - PANEL_W / 2;
        int panelTop = (this.f_96544_ - PANEL_H) / 2;
        int contentX = panelLeft + 10;
        int contentW = PANEL_W - 20;

        int y = panelTop + 30;

        // Rename box
        this.renameBox = new EditBox(this.f_96547_, contentX, y, contentW, 20,
                Component.m_237119_());
        // Caps the rename input at 64 characters.
        this.renameBox.m_94199_(64);
        this.renameBox.m_94144_(this.currentName);
        this.m_142416_(this.renameBox);

        y += 28;
        this.saveBtn = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.world_switcher.save_name"),
                        b -> saveName())
                .m_252987_(contentX, y, contentW, 20)
                .m_253136_());

        y += 26;

        // Row 2: open folder + make backup
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.world_switcher.open_folder"),
                        b -> Util.m_137581_().m_137648_(this.worldFolder.toURI()))
                .m_252987_(contentX, y, contentW / 2 - 2, 20)
                .m_253136_());

        // Half-width buttons are each contentW / 2 - 2 = 118 wide, with the second starting at
        // contentX + 122, which leaves a 4-pixel gap between them.
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.world_switcher.make_backup"),
                        b -> { if (!backupInProgress) makeBackup(); })
                .m_252987_(contentX + contentW / 2 + 2, y, contentW / 2 - 2, 20)
                .m_253136_());

        y += 26;
        // Back button
        this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.gui.back"),
                        b -> this.m_7379_())
                .m_252987_(contentX, y, contentW, 20)
                .m_253136_());
    }

    private void saveName() {
        // Surrounding whitespace is trimmed, and a name that is blank after trimming leaves
        // level.dat untouched.
        String newName = this.renameBox.m_94155_().trim();
        if (newName.isEmpty()) return;

        File levelDat = new File(this.worldFolder, "level.dat");
        // A folder with no level.dat is skipped silently, with no status message.
        if (!levelDat.exists()) return;

        try (FileInputStream fis = new FileInputStream(levelDat)) {
            // The whole tag tree is read, one entry is changed, and the same root is written back,
            // so every other world setting in level.dat is kept.
            CompoundTag root = NbtIo.m_128937_(fis, NbtAccounter.m_301669_());
            CompoundTag data = root.m_128469_("Data");
            data.m_128359_("LevelName", newName);
            NbtIo.m_128944_(root, levelDat.toPath());
            // currentName only changes after the write has succeeded; on an exception it keeps the
            // old value.
            this.currentName = newName;
            setStatus(Component.m_237115_("text.bkups.world_switcher.saved").getString());
        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not rename world: " + e.getMessage());
            setStatus("Error: " + e.getMessage());
        }
    }

    private void makeBackup() {
        backupInProgress = true;
        setStatus(Component.m_237115_("text.bkups.world_switcher.backup_progress").getString());

        // The zip runs off the UI thread so a large world does not freeze the screen; only this
        // worker touches the filesystem here.
        Thread t = new Thread(() -> {
            try {
                File rootDir = this.f_96541_.f_91069_;
                // With no loaded config, the relative folder name "bkups" is used and resolved
                // against the game directory.
                String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
                File bkupsDir = BkupsMod.resolvePath(rootDir, configPath);
                File manualDir = new File(bkupsDir, "Manual");
                if (!manualDir.exists()) manualDir.mkdirs();

                // Replaces each of \ / : * ? " < > | with an underscore, so "My:World?" becomes
                // "My_World_"; the archive is then named like
                // My_World__Manual_<yyyy-MM-dd_HH-mm-ss>.zip.
                String safeName = this.currentName.replaceAll("[\\\\/:*?\"<>|]", "_");
                String time = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")
                        .format(new Date());
                File dest = new File(manualDir, safeName + "_Manual_" + time + ".zip");
                ZipUtils.zipFolder(this.worldFolder.toPath(), dest.toPath(), 1, null);

                // Status updates are handed to the client's executor instead of being set directly
                // from this worker thread.
                this.f_96541_.execute(() ->
                        setStatus(Component.m_237115_("text.bkups.world_switcher.backup_done").getString()));
            } catch (Exception e) {
                BkupsMod.LOGGER.error("[Bkups] Backup from edit screen failed", e);
                this.f_96541_.execute(() -> setStatus("Backup error: " + e.getMessage()));
            } finally {
                backupInProgress = false;
            }
        }, "bkups-edit-backup");
        // As a daemon thread, a backup still running does not keep the JVM alive on exit.
        t.setDaemon(true);
        t.start();
    }

    /**
     * Every message shows for 80 m_86600_ calls, and a new message restarts the count.
     */
    private void setStatus(String msg) { this.statusMessage = msg; this.statusTimer = 80; }

    @Override
    public void m_86600_() {
        // A message lasts one extra call after the timer hits zero, because it is only cleared
        // when the count is already 0.
        if (statusTimer > 0) statusTimer--; else statusMessage = null;
    }
    @Override
    public void m_280273_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
    }
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF1A1A1A);

        int panelLeft = this.f_96543_ / 2 - PANEL_W / 2;
        int panelTop  = (this.f_96544_ - PANEL_H) / 2;
        // Panel coordinates are recomputed here the same way as in m_7856_, so the frame lines up
        // with the widgets after a resize.
        g.m_280509_(panelLeft, panelTop, panelLeft + PANEL_W, panelTop + PANEL_H, 0xD2101010);
        g.m_280637_(panelLeft, panelTop, PANEL_W, PANEL_H, 0xFF666666);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, panelTop + 10, 0xFFFFFF);
        g.m_280430_(this.f_96547_,
                Component.m_237115_("text.bkups.world_switcher.rename_label")
                        .m_130938_(s -> s.m_178520_(0xAAAAAA)),
                panelLeft + 10, panelTop + 22, 0xFFFFFF);
        if (statusMessage != null) {
            // The status line is centred just below the panel's bottom edge, outside the frame.
            g.m_280137_(this.f_96547_, statusMessage, this.f_96543_ / 2, panelTop + PANEL_H + 6, 0xFFFF55);
        }
        // Called last so the buttons and the edit box are drawn on top of the panel fill.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        this.f_96541_.m_91152_(this.parent);
    }
}
