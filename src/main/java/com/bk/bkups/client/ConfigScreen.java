/*
 * Shows the mod's backup settings on a fixed 276×264 panel with a basic tab and a scrollable
 * advanced tab, and edits the shared BkupsMod.config object in place. m_7856_ works out the
 * layout, takes a config snapshot once, then lets the active tab builder place only the rows that
 * fit the visible window. m_88315_ paints the labels separately with the same row spacing, so
 * builders and painters must step their offsets the same way. Every control handler first copies
 * typed edit-box text into config through syncEditBoxes, then changes config and calls m_232761_.
 * Apply saves and drops the snapshot, while Back and Escape write it back.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ModConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Holds no settings of its own: every value shown comes from BkupsMod.config, and the snap_ fields
 * only hold a copy used to undo edits.
 */
public class ConfigScreen extends Screen {

    private final Screen parent;
    private final boolean fromInGame;
    /**
     * Chooses which builder and which label painter run. Both tab buttons reset scrollOffset to 0
     * when they switch it.
     */
    private boolean advancedTab = false;
    /**
     * Pixels the advanced rows are shifted up by, kept between 0 and totalContentHeight minus the
     * visible height.
     */
    private int scrollOffset     = 0;
    /**
     * Only buildAdvancedTab sets this, to the summed row height. With no admins it comes to 344,
     * and each admin row adds 22.
     */
    private int totalContentHeight = 0;

    private static final int PANEL_W       = 276;
    private static final int PANEL_H       = 264;
    private static final int LABEL_W       = 112;
    private static final int CTRL_W        = 134;
    /**
     * Two halves plus the 4 px gap in addSplit give 65 + 4 + 65 = 134, exactly CTRL_W.
     */
    private static final int CTRL_HALF     = 65;  // (CTRL_W - 4) / 2
    private static final int ROW_H         = 20;
    private static final int ROW_GAP       = 2;
    private static final int DIV_GAP       = 6;
    private static final int SCROLL_SPEED  = 22;

    /**
     * Recomputed at the start of every m_7856_, so the other geometry fields follow f_96543_ and
     * f_96544_.
     */
    private int guiLeft, guiTop;
    private int ctrlX, startY, contentBottom;

    /**
     * Guards takeSnapshot so that repeated builds keep the first copy. applyAndSave and
     * restoreSnapshot clear it, so a later opening copies afresh.
     */
    private boolean snapTaken = false;
    private boolean snap_autoEnabled, snap_reminderEnabled, snap_hideManual, snap_soundManual;
    private boolean snap_hideAuto, snap_soundAuto, snap_showProgress, snap_exitEnabled;
    private boolean snap_trashEnabled;
    private int snap_autoMin, snap_storageLimit, snap_reminderHours;
    private int snap_minExitMinutes, snap_trashLimit;
    private String snap_storageType, snap_trashType, snap_compression, snap_backupPath;

    /**
     * A box stays null when its row is not built, for example on the other tab or scrolled out of
     * view. syncEditBoxes then leaves that config value alone.
     */
    private EditBox autoMinBox, storageLimitBox, reminderHoursBox;
    private EditBox exitMinBox, trashLimitBox;
    private EditBox pathBox, adminInputBox;

    /**
     * Stays null until the first snapshot. restoreSnapshot restores the admin list only when it is
     * non-null.
     */
    private List<String> snap_admins = null;

    /**
     * Delegates with fromInGame set to false.
     */
    public ConfigScreen(Screen parent) { this(parent, false); }
    public ConfigScreen(Screen parent, boolean fromInGame) {
        super(Component.m_237115_("text.bkups.config_screen.title"));
        this.parent = parent; this.fromInGame = fromInGame;
    }

    @Override
    protected void m_7856_() {
        // Centres the panel within f_96543_ by f_96544_. Controls start at guiLeft + 8 + 112 + 6 =
        // guiLeft + 126 and end at guiLeft + 260, inside the 276 px panel.
        guiLeft = (this.f_96543_ - PANEL_W) / 2;
        guiTop  = (this.f_96544_ - PANEL_H) / 2;
        ctrlX   = guiLeft + 8 + LABEL_W + DIV_GAP;
        // Rows run from guiTop + 28 to guiTop + 236, a 208 px window between the tab bar and the
        // footer buttons.
        startY  = guiTop + 28;
        contentBottom = guiTop + PANEL_H - 28;
        // The snapshot comes before any widget exists, so it records config as it was when the
        // screen opened, not any later edit.
        takeSnapshot();
        // Clears the box references before building, so syncEditBoxes never reads a box from an
        // earlier build or from the other tab.
        resetBoxRefs();
        // Runs before the tab builders, so it uses totalContentHeight from the preceding advanced
        // build.
        clampScroll();

        int tabW = 132;
        // Tab buttons are 132 px wide at guiLeft + 4 and guiLeft + 140, so the second one ends at
        // guiLeft + 272.
        var basicBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.config_screen.tab_basic"),
                b -> { syncEditBoxes(); advancedTab = false; scrollOffset = 0; this.m_232761_(); })
            .m_252987_(guiLeft + 4, guiTop + 4, tabW, 16).m_253136_());
        // The button for the tab already shown gets f_93623_ false and the other gets true. advBtn
        // below does the same with the opposite value.
        basicBtn.f_93623_ = advancedTab;
        var advBtn = this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.config_screen.tab_advanced"),
                b -> { syncEditBoxes(); advancedTab = true; scrollOffset = 0; this.m_232761_(); })
            .m_252987_(guiLeft + 138 + 2, guiTop + 4, tabW, 16).m_253136_());
        advBtn.f_93623_ = !advancedTab;

        if (!advancedTab) buildBasicTab(); else buildAdvancedTab();

        // The footer buttons sit 23 px above the panel bottom and are 86 px wide at offsets 4, 92
        // and 180, so the last one ends at guiLeft + 266.
        int footY = guiTop + PANEL_H - 23;
        int bw = 86;
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.config_screen.reset").m_130938_(s -> s.m_178520_(0xFF5555)),
                b -> { resetToDefaults(); this.m_232761_(); })
            .m_252987_(guiLeft + 4, footY, bw, 18).m_253136_());
        // Back always restores snapshot (discards any unsaved changes since last Apply)
        this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.back"),
                b -> { restoreSnapshot(); f_96541_.m_91152_(parent); })
            .m_252987_(guiLeft + 6 + bw, footY, bw, 18).m_253136_());
        // Saves first and then leaves, so the parent screen sees the applied config.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.config_screen.apply").m_130938_(s -> s.m_178520_(0x55FF55)),
                b -> { applyAndSave(); f_96541_.m_91152_(parent); })
            .m_252987_(guiLeft + 8 + bw * 2, footY, bw, 18).m_253136_());
    }

    /**
     * Lays out four fixed rows with no scrolling, stepping y by ROW_H + ROW_GAP and adding DIV_GAP
     * between the two groups. The same steps are repeated in m_88315_ for the labels.
     */
    private void buildBasicTab() {
        ModConfig c = BkupsMod.config;
        // With no config loaded, no rows are built and only the tab and footer buttons appear.
        if (c == null) return;
        int y = startY;
        addToggle(ctrlX, y, c.autoEnabled, b -> { syncEditBoxes(); c.autoEnabled = !c.autoEnabled; this.m_232761_(); });
        y += ROW_H + ROW_GAP; autoMinBox = addEdit(ctrlX, y, String.valueOf(c.backupIntervalMinutes), "min");
        y += ROW_H + ROW_GAP + DIV_GAP;
        addCycle(ctrlX, y, storageTypeKey(c), b -> {
            syncEditBoxes();
            // Any value other than "gb" switches to "gb", so an unknown stored value becomes "gb"
            // on the first click.
            c.storageType = c.storageType.equals("gb") ? "backups" : "gb";
            this.m_232761_();
        });
        // The hint text follows the storage type: "GB" for a size limit, "#" for a backup count.
        y += ROW_H + ROW_GAP; storageLimitBox = addEdit(ctrlX, y, String.valueOf(c.storageLimit), c.storageType.equals("gb") ? "GB" : "#");
    }

    /**
     * Each row is given a natural offset from the content top and built only if it fully fits the
     * scrolled window. The final offset becomes totalContentHeight, which drives scrolling and the
     * scrollbar. The row order and spacing must match the label sequence in m_88315_.
     */
    private void buildAdvancedTab() {
        ModConfig c = BkupsMod.config;
        if (c == null) return;
        int ny = 0;

        // The first half shows "visible" when hideManual is false, so its meaning is inverted. The
        // second half shows the sound state.
        addScrollRow(ny, y -> addSplit(ctrlX, y, !c.hideManual, "text.bkups.visible", "text.bkups.hidden",
            b -> { syncEditBoxes(); c.hideManual = !c.hideManual; this.m_232761_(); },
            c.soundManual, "text.bkups.sound", "text.bkups.mute",
            b -> { syncEditBoxes(); c.soundManual = !c.soundManual; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP;
        addScrollRow(ny, y -> addSplit(ctrlX, y, !c.hideAuto, "text.bkups.visible", "text.bkups.hidden",
            b -> { syncEditBoxes(); c.hideAuto = !c.hideAuto; this.m_232761_(); },
            c.soundAuto, "text.bkups.sound", "text.bkups.mute",
            b -> { syncEditBoxes(); c.soundAuto = !c.soundAuto; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP;
        addScrollRow(ny, y -> addToggle(ctrlX, y, c.showProgress, b -> { syncEditBoxes(); c.showProgress = !c.showProgress; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> addToggle(ctrlX, y, c.reminderEnabled, b -> { syncEditBoxes(); c.reminderEnabled = !c.reminderEnabled; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP;
        addScrollEditRow(ny, String.valueOf(c.reminderHours), "h", box -> reminderHoursBox = box);
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> addToggle(ctrlX, y, c.exitEnabled, b -> { syncEditBoxes(); c.exitEnabled = !c.exitEnabled; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP;
        addScrollEditRow(ny, String.valueOf(c.minExitMinutes), "min", box -> exitMinBox = box);
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> addToggle(ctrlX, y, c.trashEnabled, b -> { syncEditBoxes(); c.trashEnabled = !c.trashEnabled; this.m_232761_(); }));
        ny += ROW_H + ROW_GAP;
        addScrollRow(ny, y -> addCycle(ctrlX, y, trashModeKey(c), b -> {
            syncEditBoxes();
            // Cycles hours → backups → backups_accumulated → hours. Any unrecognised value also
            // falls through to "hours".
            if      (c.trashType.equals("hours"))              c.trashType = "backups";
            else if (c.trashType.equals("backups"))            c.trashType = "backups_accumulated";
            else                                               c.trashType = "hours";
            this.m_232761_();
        }));
        ny += ROW_H + ROW_GAP;
        addScrollEditRow(ny, String.valueOf(c.trashLimit), "#", box -> trashLimitBox = box);
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> addCycle(ctrlX, y, comprKey(c), b -> {
            syncEditBoxes();
            c.compression = c.compression.equals("fast") ? "heavy" : "fast";
            this.m_232761_();
        }));
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> {
            // 134 − 44 − 2 = 88 px for the path text, leaving a 2 px gap and a 44 px reset button
            // that ends flush at ctrlX + 134.
            int pathW = CTRL_W - 44 - 2;
            pathBox = new EditBox(f_96547_, ctrlX, y, pathW, 20, Component.m_237119_());
            // Allows paths of up to 256 characters, unlike the 12-character numeric boxes.
            pathBox.m_94199_(256);
            pathBox.m_94144_(c.backupPath);
            pathBox.m_257771_(Component.m_237113_("path...").m_130938_(s -> s.m_178520_(0x777777)));
            this.m_142416_(pathBox);
            this.m_142416_(Button.m_253074_(
                    Component.m_237115_("text.bkups.config_screen.path_reset"),
                    b -> { syncEditBoxes(); c.backupPath = "bkups"; this.m_232761_(); })
                .m_252987_(ctrlX + pathW + 2, y, 44, 20).m_253136_());
        });
        ny += ROW_H + ROW_GAP + DIV_GAP;

        addScrollRow(ny, y -> {
            // The 112 px name box plus a 20 px "+" button at ctrlX + 114 also fill the 134 px
            // control column.
            adminInputBox = new EditBox(f_96547_, ctrlX, y, CTRL_W - 22, 20, Component.m_237119_());
            adminInputBox.m_94199_(40);
            adminInputBox.m_257771_(Component.m_237115_("text.bkups.config_screen.admin_hint")
                .m_130938_(s -> s.m_178520_(0x777777)));
            this.m_142416_(adminInputBox);
            this.m_142416_(Button.m_253074_(
                    Component.m_237113_("+").m_130938_(s -> s.m_178520_(0x55FF55)),
                    b -> {
                        // The box is null when this row was scrolled out of view on the last
                        // build.
                        if (adminInputBox == null) return;
                        String typed = adminInputBox.m_94155_().trim();
                        // Adds only a trimmed, non-empty name that is not already in the list; the
                        // check is an exact, case-sensitive match. Blank or duplicate input leaves
                        // everything unchanged, and the typed text stays in the box.
                        if (!typed.isEmpty() && !c.admins.contains(typed)) {
                            syncEditBoxes();
                            c.admins.add(typed);
                            this.m_232761_();
                        }
                    })
                .m_252987_(ctrlX + CTRL_W - 20, y, 20, 20).m_253136_());
        });
        ny += ROW_H + ROW_GAP;

        // Gives one full-width row per admin; a click removes that exact name from c.admins.
        List<String> adminsCopy = new ArrayList<>(c.admins);
        for (String adminName : adminsCopy) {
            addScrollRow(ny, y -> this.m_142416_(Button.m_253074_(
                    Component.m_237113_("× " + adminName).m_130938_(s -> s.m_178520_(0xFF5555)),
                    b -> { syncEditBoxes(); c.admins.remove(adminName); this.m_232761_(); })
                .m_252987_(ctrlX, y, CTRL_W, 20).m_253136_()));
            ny += ROW_H + ROW_GAP;
        }

        // Keeps one row even when the list is empty, so the height always includes at least one
        // admin row. This matches rows = max(1, count) in m_88315_.
        if (c.admins.isEmpty()) {
            addScrollRow(ny, y -> {
                var nb = Button.m_253074_(
                        Component.m_237115_("text.bkups.config_screen.no_admins"), b -> {})
                    .m_252987_(ctrlX, y, CTRL_W, 20).m_253136_();
                // The placeholder row is given f_93623_ false and does nothing when pressed.
                nb.f_93623_ = false;
                this.m_142416_(nb);
            });
            ny += ROW_H + ROW_GAP;
        }

        totalContentHeight = ny;
    }

    // ── Builders ─────────────────────────────────────────────────────

    @FunctionalInterface private interface RowBuilder { void build(int y); }

    /**
     * Adds a widget at naturalY, but only if it falls inside the
     * visible scroll window. Uses startY (overlay top), so
     * nothing slips behind the tab bar.
     */
    private void addScrollRow(int naturalY, RowBuilder builder) {
        // Converts the content offset to a screen position. For example, with scrollOffset 10 the
        // first row would start 10 px above startY, so it is skipped rather than drawn over the
        // tab bar.
        int screenY = startY + naturalY - scrollOffset;
        // Only rows that fit completely are built, so a partly visible row has no widget even
        // though its label may still be painted.
        if (screenY >= startY && screenY + ROW_H <= contentBottom) builder.build(screenY);
    }

    /** Adds a scroll-aware EditBox the same width as all other scroll rows (CTRL_W). */
    private void addScrollEditRow(int naturalY, String value, String hint, Consumer<EditBox> ref) {
        // Uses the same visibility test as addScrollRow. The box is handed to ref only when built,
        // so its field stays null otherwise.
        int screenY = startY + naturalY - scrollOffset;
        if (screenY >= startY && screenY + ROW_H <= contentBottom) {
            EditBox box = new EditBox(f_96547_, ctrlX, screenY, CTRL_W, 20, Component.m_237119_());
            // Twelve characters are enough that too-large numbers make parseInt in syncEditBoxes
            // throw, and the value is then ignored.
            box.m_94199_(12);
            box.m_94144_(value);
            box.m_257771_(Component.m_237113_(hint).m_130938_(s -> s.m_178520_(0x777777)));
            this.m_142416_(box);
            ref.accept(box);
        }
    }

    /** Full-width toggle button. */
    private void addToggle(int x, int y, boolean on, Button.OnPress press) {
        // Green "on" or red "off", with the colour chosen by the state passed in.
        Component lbl = on
            ? Component.m_237115_("text.bkups.on").m_130938_(s -> s.m_178520_(0x55FF55))
            : Component.m_237115_("text.bkups.off").m_130938_(s -> s.m_178520_(0xFF5555));
        this.m_142416_(Button.m_253074_(lbl, press).m_252987_(x, y, CTRL_W, 20).m_253136_());
    }

    /** Full-width cycle button. */
    private void addCycle(int x, int y, String valueKey, Button.OnPress press) {
        // The label is a translation key picked by storageTypeKey, trashModeKey or comprKey.
        Component lbl = Component.m_237115_(valueKey).m_130938_(s -> s.m_178520_(0x55FFFF));
        this.m_142416_(Button.m_253074_(lbl, press).m_252987_(x, y, CTRL_W, 20).m_253136_());
    }

    /** Full-width EditBox. */
    private EditBox addEdit(int x, int y, String value, String hint) {
        EditBox box = new EditBox(f_96547_, x, y, CTRL_W, 20, Component.m_237119_());
        box.m_94199_(12);
        box.m_94144_(value);
        box.m_257771_(Component.m_237113_(hint).m_130938_(s -> s.m_178520_(0x777777)));
        this.m_142416_(box);
        return box;
    }

    /** Two equal half-width buttons side-by-side. */
    private void addSplit(int x, int y,
                          boolean v1, String k1on, String k1off, Button.OnPress p1,
                          boolean v2, String k2on, String k2off, Button.OnPress p2) {
        // The first half is green or red; the second is orange when v2 is true and grey when
        // false.
        int c1 = v1 ? 0x55FF55 : 0xFF5555;
        int c2 = v2 ? 0xFFAA00 : 0x888888;
        this.m_142416_(Button.m_253074_(
                Component.m_237115_(v1 ? k1on : k1off).m_130938_(s -> s.m_178520_(c1)), p1)
            .m_252987_(x, y, CTRL_HALF, 20).m_253136_());
        // Starts 4 px after the first half, so the pair spans 65 + 4 + 65 = 134 px.
        this.m_142416_(Button.m_253074_(
                Component.m_237115_(v2 ? k2on : k2off).m_130938_(s -> s.m_178520_(c2)), p2)
            .m_252987_(x + CTRL_HALF + 4, y, CTRL_HALF, 20).m_253136_());
    }

    // ── Labels ────────────────────────────────────────────────────────

    private String storageTypeKey(ModConfig c) {
        // Anything other than "gb" shows the backup-count label.
        return c.storageType.equals("gb") ? "text.bkups.config_screen.storage_gb" : "text.bkups.config_screen.storage_bk";
    }
    private String trashModeKey(ModConfig c) {
        if (c.trashType.equals("hours"))   return "text.bkups.config_screen.trash_hours";
        if (c.trashType.equals("backups")) return "text.bkups.config_screen.trash_backups";
        // Any trashType other than "hours" or "backups" shows the accumulated label, which matches
        // where the cycle button sends unknown values.
        return "text.bkups.config_screen.trash_accumulated";
    }
    private String comprKey(ModConfig c) {
        return c.compression.equals("fast") ? "text.bkups.config_screen.compression_fast" : "text.bkups.config_screen.compression_heavy";
    }

    // ── Scroll ───────────────────────────────────────────────────────

    private void clampScroll() {
        // For example, 344 px of content in the 208 px window allows a scroll of 136. Content
        // shorter than the window clamps the offset to 0.
        int visibleH  = contentBottom - startY;
        int maxScroll = Math.max(0, totalContentHeight - visibleH);
        scrollOffset  = Math.max(0, Math.min(maxScroll, scrollOffset));
    }

    @Override
    public boolean m_6050_(double mx, double my, double dx, double dy) {
        // Wheel input is taken only on the advanced tab and only with the pointer over the panel's
        // row area. Anywhere else, or on the basic tab, it goes to super.
        if (advancedTab && mx >= guiLeft && mx <= guiLeft + PANEL_W && my >= startY && my <= contentBottom) {
            int visibleH  = contentBottom - startY;
            int maxScroll = Math.max(0, totalContentHeight - visibleH);
            if (maxScroll > 0) {
                // Each wheel step moves 22 px, one row plus its gap. With dy = −1 and offset 130
                // the sum would be 152, clamped to 136.
                scrollOffset = Math.max(0, Math.min(maxScroll, scrollOffset - (int)(dy * SCROLL_SPEED)));
                // Typed text is copied into config before m_232761_, because the boxes are filled
                // from config when they are built again.
                syncEditBoxes();
                this.m_232761_();
                return true;
            }
        }
        // Also used when the content fits without scrolling, since maxScroll is then 0.
        return super.m_6050_(mx, my, dx, dy);
    }

    // ── Sync / Reset ──────────────────────────────────────────────────

    private void syncEditBoxes() {
        // Each box is read only if it exists. Text that is not a number is skipped, and so is a
        // value below the minimum (1, or 0 for exit minutes). For example, "0" in the interval box
        // keeps the previous interval.
        ModConfig c = BkupsMod.config; if (c == null) return;
        if (autoMinBox      != null) try { int v = Integer.parseInt(autoMinBox.m_94155_());      if (v >= 1) c.backupIntervalMinutes = v; } catch (NumberFormatException ignored) {}
        if (storageLimitBox != null) try { int v = Integer.parseInt(storageLimitBox.m_94155_()); if (v >= 1) c.storageLimit = v;           } catch (NumberFormatException ignored) {}
        if (reminderHoursBox!= null) try { int v = Integer.parseInt(reminderHoursBox.m_94155_());if (v >= 1) c.reminderHours = v;          } catch (NumberFormatException ignored) {}
        if (exitMinBox      != null) try { int v = Integer.parseInt(exitMinBox.m_94155_());      if (v >= 0) c.minExitMinutes = v;           } catch (NumberFormatException ignored) {}
        if (trashLimitBox   != null) try { int v = Integer.parseInt(trashLimitBox.m_94155_());   if (v >= 1) c.trashLimit = v;             } catch (NumberFormatException ignored) {}
        // A blank path is ignored and any other path is trimmed. The admin name box is never
        // synced here; it is read only by its "+" button.
        if (pathBox != null && !pathBox.m_94155_().trim().isEmpty()) c.backupPath = pathBox.m_94155_().trim();
    }

    private void resetBoxRefs() {
        autoMinBox = storageLimitBox = reminderHoursBox = exitMinBox = trashLimitBox = pathBox = adminInputBox = null;
    }

    // ── Apply / Back ─────────────────────────────────────────────────

    private void applyAndSave() {
        // Syncs before saving, because typed text reaches config only through syncEditBoxes.
        syncEditBoxes();
        ModConfig c = BkupsMod.config;
        if (c != null) {
            c.save();
        }
        // Drops the snapshot, so a later Back or Escape finds nothing to restore and the applied
        // values stay.
        snapTaken = false;
    }

    private void takeSnapshot() {
        if (snapTaken) return;
        snapTaken = true;
        // snapTaken is set before the null check, so with no config loaded none is taken until
        // applyAndSave or restoreSnapshot clears it.
        ModConfig c = BkupsMod.config; if (c == null) return;
        snap_autoEnabled=c.autoEnabled; snap_autoMin=c.backupIntervalMinutes;
        snap_storageLimit=c.storageLimit; snap_storageType=c.storageType;
        snap_reminderEnabled=c.reminderEnabled; snap_reminderHours=c.reminderHours;
        snap_hideManual=c.hideManual; snap_soundManual=c.soundManual;
        snap_hideAuto=c.hideAuto; snap_soundAuto=c.soundAuto; snap_showProgress=c.showProgress;
        snap_exitEnabled=c.exitEnabled; snap_minExitMinutes=c.minExitMinutes;
        snap_trashEnabled=c.trashEnabled; snap_trashLimit=c.trashLimit;
        snap_trashType=c.trashType; snap_compression=c.compression; snap_backupPath=c.backupPath;
        // Copies the admin list; the other fields are copied value by value.
        snap_admins = new ArrayList<>(c.admins);
    }

    private void restoreSnapshot() {
        // Does nothing without a snapshot, so after Apply, Back and Escape keep the saved values.
        ModConfig c = BkupsMod.config; if (c == null || !snapTaken) return;
        c.autoEnabled=snap_autoEnabled; c.backupIntervalMinutes=snap_autoMin;
        c.storageLimit=snap_storageLimit; c.storageType=snap_storageType;
        c.reminderEnabled=snap_reminderEnabled; c.reminderHours=snap_reminderHours;
        c.hideManual=snap_hideManual; c.soundManual=snap_soundManual;
        c.hideAuto=snap_hideAuto; c.soundAuto=snap_soundAuto; c.showProgress=snap_showProgress;
        c.exitEnabled=snap_exitEnabled; c.minExitMinutes=snap_minExitMinutes;
        c.trashEnabled=snap_trashEnabled; c.trashLimit=snap_trashLimit;
        c.trashType=snap_trashType; c.compression=snap_compression; c.backupPath=snap_backupPath;
        // Clears and refills the existing list instead of replacing it, so anything holding
        // c.admins sees the restored names.
        if (snap_admins != null) { c.admins.clear(); c.admins.addAll(snap_admins); }
        // Cleared so that the same snapshot is not applied twice.
        snapTaken = false;
    }

    /**
     * Changes config in memory only; Apply still has to save it. The admin list is left unchanged.
     */
    private void resetToDefaults() {
        ModConfig c = BkupsMod.config; if (c == null) return;
        c.autoEnabled=true; c.backupIntervalMinutes=60; c.storageLimit=5; c.storageType="gb";
        c.reminderEnabled=true; c.reminderHours=3; c.hideManual=false; c.soundManual=true;
        c.hideAuto=false; c.soundAuto=true; c.showProgress=true; c.exitEnabled=true;
        c.minExitMinutes=30; c.trashEnabled=true; c.trashLimit=24; c.trashType="hours";
        c.compression="fast"; c.backupPath="bkups";
    }

    // The default background is suppressed; the panel is drawn in m_88315_ instead.
    public void m_280273_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Solid panel drawn first so it renders behind labels and widgets.
        if (f_96541_.f_91073_ == null) {
            // When f_96541_.f_91073_ is null, an opaque fill covers the whole screen before the
            // panel is drawn.
            g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF101010);
        }
        g.m_280509_(guiLeft, guiTop, guiLeft + PANEL_W, guiTop + PANEL_H, 0xFF0D0D12);
        // A 1 px outline around the panel.
        g.m_280637_(guiLeft, guiTop, PANEL_W, PANEL_H, 0xFF333333);

        // Label text — drawn before the widgets so it is always behind them.
        g.m_280653_(f_96547_, this.f_96539_, this.f_96543_ / 2, guiTop - 12, 0xFFFFFF);

        // Labels are painted only when config is loaded, matching the tab builders, which add no
        // rows without it.
        if (BkupsMod.config != null) {
            // Scissor to panel bounds so labels cannot bleed outside the panel.
            g.m_280588_(guiLeft + 1, startY, guiLeft + PANEL_W - 8, contentBottom);
            int lx = guiLeft + 8;
            // These offsets repeat buildBasicTab step by step. The divider sits 3 px above the row
            // after each DIV_GAP.
            if (!advancedTab) {
                int y = startY;
                drawLbl(g, lx, y, "text.bkups.config_screen.auto_label");         y += ROW_H + ROW_GAP;
                drawLbl(g, lx, y, "text.bkups.config_screen.interval_label");     y += ROW_H + ROW_GAP + DIV_GAP;
                drawDiv(g, y - 3);
                drawLbl(g, lx, y, "text.bkups.config_screen.storage_type_label"); y += ROW_H + ROW_GAP;
                drawLbl(g, lx, y, "text.bkups.config_screen.limit_label");
            } else {
                // This sequence must match buildAdvancedTab one row at a time. Adding a control
                // there without a matching label step here would shift every later label off its
                // widget.
                int ny = 0;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.notif_manual_label");    ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.notif_auto_label");      ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.progress_label");        ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then reminder
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.reminder_label");        ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.reminder_hours_label"); ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then exit
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.exit_label");            ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.exit_min_label");        ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then trash
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.trash_label");           ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.trash_type_label");      ny += ROW_H + ROW_GAP;
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.limit_label");           ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then compression
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.compression_label");     ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then path
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.section_path");          ny += ROW_H + ROW_GAP + DIV_GAP;
                // div then admins
                drawScrollDiv(g, ny - 3);
                drawScrollLbl(g, lx, ny, "text.bkups.config_screen.section_admins");        ny += ROW_H + ROW_GAP;
                // Reserves as many rows as buildAdvancedTab places for admins: one per name, or
                // one placeholder when the list is empty.
                int adminsCount = BkupsMod.config != null ? BkupsMod.config.admins.size() : 0;
                int rows = Math.max(1, adminsCount);
                for (int i = 0; i < rows; i++) ny += ROW_H + ROW_GAP;
            }
            // Ends the clip before the widgets and dividers are drawn, so they are not cut to the
            // label area.
            g.m_280618_();
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
        // Dividers drawn after the widgets so they always appear on top.
        g.m_280509_(guiLeft + 2, guiTop + 22,            guiLeft + PANEL_W - 2, guiTop + 23,           0xFF2D2D2D);
        g.m_280509_(guiLeft + 2, guiTop + PANEL_H - 26,  guiLeft + PANEL_W - 2, guiTop + PANEL_H - 25, 0xFF2D2D2D);
        if (advancedTab) drawScrollbar(g);
    }

    private void drawScrollLbl(GuiGraphics g, int x, int naturalY, String key) {
        int screenY = startY + naturalY - scrollOffset;
        // Unlike the widgets, a label is drawn when any part of it is visible, and the scissor in
        // m_88315_ clips the rest.
        if (screenY + ROW_H > startY && screenY < contentBottom) drawLbl(g, x, screenY, key);
    }

    private void drawScrollDiv(GuiGraphics g, int naturalY) {
        int screenY = startY + naturalY - scrollOffset;
        // A divider is drawn only when its 1 px line starts inside the row window.
        if (screenY >= startY && screenY < contentBottom)
            g.m_280509_(guiLeft + 8, screenY, guiLeft + PANEL_W - 10, screenY + 1, 0xFF2D2D2D);
    }

    /** Left-aligned label. Strings that are too wide are truncated so they never overflow LABEL_W. */
    private void drawLbl(GuiGraphics g, int x, int y, String key) {
        String text = Component.m_237115_(key).getString();
        // Text wider than 112 px is cut to 106 px and ".." is appended, so the result stays within
        // LABEL_W.
        if (f_96547_.m_92895_(text) > LABEL_W) {
            text = f_96547_.m_92834_(text, LABEL_W - 6) + "..";
        }
        // Offset 6 px down so the text lines up with the 20 px controls in the same row.
        g.m_280488_(f_96547_, text, x, y + 6, 0xBBBBBB);
    }

    private void drawDiv(GuiGraphics g, int y) {
        g.m_280509_(guiLeft + 8, y, guiLeft + PANEL_W - 10, y + 1, 0xFF2D2D2D);
    }

    private void drawScrollbar(GuiGraphics g) {
        // Recomputes the same scroll limit as clampScroll. When the content fits, no track is
        // drawn.
        int visibleH  = contentBottom - startY;
        int maxScroll = Math.max(0, totalContentHeight - visibleH);
        if (maxScroll <= 0) return;
        int trackX = guiLeft + PANEL_W - 7;
        g.m_280509_(trackX, startY, trackX + 4, contentBottom, 0xFF111111);
        float thumbRatio = (float) visibleH / totalContentHeight;
        // The thumb is as tall as the visible share of the window but at least 16 px. For example,
        // 208/344 × 208 gives 125 px.
        int thumbH = Math.max(16, (int)(visibleH * thumbRatio));
        // Moves the thumb along the remaining track in proportion to the offset. With 344 px of
        // content, offset 136 puts the thumb at startY + 83, so its bottom meets contentBottom.
        int thumbY = startY + (int)((float) scrollOffset / maxScroll * (visibleH - thumbH));
        g.m_280509_(trackX, thumbY, trackX + 4, thumbY + thumbH, 0xFF555555);
    }

    @Override public boolean m_7043_() { return true; }

    // Escape closes the screen as Back does, so unapplied changes are reverted.
    @Override public void m_7379_() { restoreSnapshot(); super.m_7379_(); }

    // A window resize rebuilds the layout from config, so typed values are synced first.
    @Override public void m_6574_(Minecraft mc, int w, int h) { syncEditBoxes(); super.m_6574_(mc, w, h); }
}
