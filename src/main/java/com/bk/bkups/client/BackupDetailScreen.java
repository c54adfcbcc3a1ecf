/*
 * Shows details of one backup zip and offers restore and delete actions for it. On first init a
 * daemon thread reads icon.png, level.dat and the entry list from the archive, fills string
 * fields, and then flips dataLoaded on the client thread. Until then render shows only the icon,
 * title and a loading line. Restore runs on its own daemon thread and unpacks into a fresh
 * numbered folder under saves. Delete goes through a confirm screen that either moves the file to
 * trash or removes it. Closing releases the icon texture and returns to the parent screen.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BackupDetailScreen extends Screen {

    private final Screen parent;
    private final File backupFile;

    /**
     * The "..." values are placeholders that stay visible whenever the archive or level.dat lacks
     * that data or fails to parse.
     */
    private String worldName       = "...";
    private String creationDate   = "...";
    private String lastPlayedDate = "...";
    /**
     * Null means no seed was found; render and the click handler both treat null as "nothing to
     * reveal or copy".
     */
    private String seed           = null;
    private String mcVersion      = "...";
    private String totalSize      = "...";
    private String playTime       = "...";
    private String difficulty     = "...";

    /**
     * One preformatted line per dimension, with colour codes, rebuilt by loadDimensions.
     */
    private final java.util.List<String> dimensionLines = new java.util.ArrayList<>();

    private ResourceLocation iconTexture = null;
    private DynamicTexture iconDynTex   = null;
    private static final ResourceLocation DEFAULT_ICON = ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");

    private boolean dataLoaded  = false;
    /**
     * Set before the loader thread starts, so a re-init (for example after a window resize) does
     * not read the archive a second time.
     */
    private boolean loadStarted = false;
    /**
     * Blocks Restore and Back while the restore thread runs; Delete is not gated by it.
     */
    private boolean isRestoring = false;
    private boolean seedVisible = false;

    // Hit area of the seed field for the click handler
    private int seedValueX, seedValueY, seedClickableWidth, seedClickableHeight;

    public BackupDetailScreen(Screen parent, File backupFile) {
        super(Component.m_237115_("text.bkups.detail.title"));
        this.parent = parent;
        this.backupFile = backupFile;
    }

    @Override
    protected void m_7856_() {
        // Three 100-wide buttons at centerX-155, -50 and +55 leave 5-pixel gaps: for centerX 200
        // they span 45–145, 150–250 and 255–355.
        int btnY = this.f_96544_ - 32;
        int centerX = this.f_96543_ / 2;

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.gui.restore"),
                b -> { if (!isRestoring) startRestore(b); }
        ).m_252987_(centerX - 155, btnY, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.gui.delete"),
                b -> confirmDelete()
        ).m_252987_(centerX - 50, btnY, 100, 20).m_253136_());

        this.m_142416_(Button.m_253074_(
                Component.m_237115_("text.bkups.gui.back"),
                b -> { if (!isRestoring) m_7379_(); }
        ).m_252987_(centerX + 55, btnY, 100, 20).m_253136_());

        if (!loadStarted) loadDataAsync();
    }

    private void loadDataAsync() {
        loadStarted = true;
        // All archive reading happens off the client thread; the zip is closed by
        // try-with-resources before the size and date fields are computed.
        Thread t = new Thread(() -> {
            try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(backupFile)) {
                loadIcon(zip);
                loadLevelDat(zip);
                loadDimensions(zip);
            } catch (Exception e) {
                // A broken or unreadable archive only logs a warning. Fields keep their "..."
                // placeholders and the size and date are still computed below.
                BkupsMod.LOGGER.warn("[Bkups] Could not read backup details: " + e.getMessage());
            }
            // Total size from the .zip file
            long sizeBytes = backupFile.length();
            // Binary units: 1,572,864 bytes is at least 1,048,576, so it shows as "1.5 MB";
            // anything under 1 MiB is whole KB rounded down.
            if (sizeBytes >= 1_073_741_824L) totalSize = String.format("%.2f GB", sizeBytes / 1_073_741_824.0);
            else if (sizeBytes >= 1_048_576L) totalSize = String.format("%.1f MB", sizeBytes / 1_048_576.0);
            else                              totalSize = String.format("%d KB", sizeBytes / 1024);
            // Backup date = last-modified date of the .zip
            creationDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
                    .format(new Date(backupFile.lastModified()));
            // The flag is set on the client thread after every field above is written, and it
            // switches render from the loading line to the full layout.
            this.f_96541_.execute(() -> dataLoaded = true);
        }, "bkups-detail-loader");
        t.setDaemon(true);
        t.start();
    }

    /**
     * A missing icon.png or any decode error leaves iconTexture null, so render falls back to
     * DEFAULT_ICON.
     */
    private void loadIcon(java.util.zip.ZipFile zip) {
        java.util.zip.ZipEntry entry = zip.getEntry("icon.png");
        if (entry == null) return;
        try (java.io.InputStream is = zip.getInputStream(entry)) {
            // The image is decoded on the loader thread; creating and registering the texture is
            // handed to the client thread.
            NativeImage image = NativeImage.m_85058_(is);
            this.f_96541_.execute(() -> {
                DynamicTexture tex = new DynamicTexture(image);
                iconDynTex = tex;
                // The texture name is derived from the hash of the file name, so two backups whose
                // names hash alike register under the same location.
                iconTexture = this.f_96541_.m_91097_().m_118490_(
                        "bkupsdetail/" + backupFile.getName().hashCode(), tex);
            });
        } catch (Exception ignored) {}
    }

    private void loadLevelDat(java.util.zip.ZipFile zip) {
        java.util.zip.ZipEntry entry = zip.getEntry("level.dat");
        if (entry == null) return;
        try (java.io.InputStream is = zip.getInputStream(entry)) {
            CompoundTag root = NbtIo.m_128937_(is, NbtAccounter.m_301669_());
            // All fields below come from the "Data" compound; absent keys are handled by the
            // guards before each read.
            CompoundTag data = root.m_128469_("Data");

            String levelName = data.m_128461_("LevelName");
            // An empty LevelName keeps the "..." placeholder.
            if (!levelName.isEmpty()) worldName = levelName;

            long lastPlayed = data.m_128454_("LastPlayed");
            // LastPlayed is treated as epoch milliseconds; zero or negative keeps the placeholder.
            if (lastPlayed > 0)
                lastPlayedDate = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(new Date(lastPlayed));

            if (data.m_128441_("WorldGenSettings")) {
                CompoundTag wgs = data.m_128469_("WorldGenSettings");
                // The seed is read only when WorldGenSettings holds a "seed" key, otherwise it
                // stays null.
                if (wgs.m_128441_("seed")) seed = String.valueOf(wgs.m_128454_("seed"));
            }

            if (data.m_128441_("Version"))
                mcVersion = data.m_128469_("Version").m_128461_("Name");

            // Play time: 20 ticks/s
            long totalSec = data.m_128454_("Time") / 20L;
            // Time is in ticks; 90,000 ticks / 20 = 4,500 s, which prints as "1h 15m 00s".
            playTime = String.format("%dh %02dm %02ds",
                    totalSec / 3600, (totalSec % 3600) / 60, totalSec % 60);

            boolean hardcore = data.m_128471_("hardcore");
            // The hardcore flag takes precedence over the stored difficulty value.
            if (hardcore) {
                difficulty = Component.m_237115_("text.bkups.detail.difficulty.hardcore").getString();
            } else {
                difficulty = switch (data.m_128445_("Difficulty")) {
                    case 0 -> Component.m_237115_("text.bkups.detail.difficulty.peaceful").getString();
                    case 1 -> Component.m_237115_("text.bkups.detail.difficulty.easy").getString();
                    case 2 -> Component.m_237115_("text.bkups.detail.difficulty.normal").getString();
                    case 3 -> Component.m_237115_("text.bkups.detail.difficulty.hard").getString();
                    // Values outside 0–3 are shown as the raw number instead of a translated name.
                    default -> String.valueOf(data.m_128445_("Difficulty"));
                };
            }
        } catch (Exception e) {
            BkupsMod.LOGGER.warn("[Bkups] Could not parse level.dat: " + e.getMessage());
        }
    }

    private void loadDimensions(java.util.zip.ZipFile zip) {
        // LinkedHashMap keeps insertion order: the overworld comes first, then each other
        // dimension in the order its first entry appears in the zip.
        java.util.Map<String, Long> dimSizes = new java.util.LinkedHashMap<>();
        dimSizes.put("minecraft:overworld", 0L);
        java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = zip.entries();
        while (entries.hasMoreElements()) {
            java.util.zip.ZipEntry entry = entries.nextElement();
            String name = entry.getName();
            // Compressed sizes are summed; getCompressedSize can return -1 when unknown, and that
            // is clamped to 0.
            long size = Math.max(0L, entry.getCompressedSize());
            if (name.startsWith("region/") || name.startsWith("entities/") || name.startsWith("poi/")) {
                dimSizes.merge("minecraft:overworld", size, Long::sum);
            } else if (name.startsWith("DIM-1/")) {
                dimSizes.merge("minecraft:the_nether", size, Long::sum);
            } else if (name.startsWith("DIM1/")) {
                dimSizes.merge("minecraft:the_end", size, Long::sum);
            } else if (name.startsWith("dimensions/")) {
                String[] parts = name.split("/");
                // "dimensions/<ns>/<name>/..." becomes "<ns>:<name>", so
                // "dimensions/mymod/sky/region/r.0.0.mca" adds to "mymod:sky"; paths with fewer
                // than three parts are skipped.
                if (parts.length >= 3) dimSizes.merge(parts[1] + ":" + parts[2], size, Long::sum);
            }
        }
        // Build text lines with dimension id and size
        dimensionLines.clear();
        for (java.util.Map.Entry<String, Long> e : dimSizes.entrySet()) {
            // The overworld is always listed, even at 0 KB; other dimensions appear only when they
            // have data.
            if (e.getKey().equals("minecraft:overworld") || e.getValue() > 0)
                dimensionLines.add(e.getKey() + "  §7(" + formatSize(e.getValue()) + ")§r");
        }
    }

    /**
     * Same thresholds as the total size: 500 bytes prints "0 KB", 2,147,483,648 bytes prints "2.00
     * GB".
     */
    private String formatSize(long bytes) {
        if (bytes >= 1_073_741_824L) return String.format("%.2f GB", bytes / 1_073_741_824.0);
        if (bytes >= 1_048_576L)     return String.format("%.1f MB", bytes / 1_048_576.0);
        return String.format("%d KB", bytes / 1024);
    }

    @Override
    public void m_280273_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The opaque fill is drawn before super so the buttons rendered by super appear on top of
        // it.
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF1a1a1a);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        int cx      = this.f_96543_ / 2;
        int iconSize = 32;
        int iconX    = cx - iconSize / 2;
        int iconY    = 8;
        int leftCol  = cx - 155;
        int rightCol = cx + 10;

        // Icon
        ResourceLocation texToDraw = iconTexture != null ? iconTexture : DEFAULT_ICON;
        RenderSystem.setShaderTexture(0, texToDraw);
        RenderSystem.enableBlend();
        graphics.m_280163_(texToDraw, iconX, iconY, 0, 0, iconSize, iconSize, iconSize, iconSize);
        RenderSystem.disableBlend();

        // Title
        graphics.m_280653_(this.f_96547_, this.f_96539_, cx, iconY + iconSize + 3, 0xFFFFFF);

        if (!dataLoaded) {
            graphics.m_280653_(this.f_96547_, Component.m_237115_("text.bkups.detail.loading"),
                    cx, iconY + iconSize + 16, 0xAAAAAA);
            // Returning early hides every field while they may still hold placeholders from the
            // loader thread.
            return;
        }

        // Each entry takes a 9-pixel label line, a 9-pixel value line and a 2-pixel gap, so
        // entries are 20 pixels apart.
        int startY = iconY + iconSize + 14;
        int lineH  = 9;
        int gap    = 2;

        // ---- Left column ----
        int y = startY;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.world_name").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, worldName, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.backup_date").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, creationDate, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.last_played").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, lastPlayedDate, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.play_time").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, playTime, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.difficulty").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, difficulty, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.mc_version").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, mcVersion, leftCol, y, 0xFFFFFF);
        y += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.size").m_130938_(s -> s.m_178520_(0xFFFFAA)), leftCol, y, 0xFFFFFF);
        y += lineH;
        graphics.m_280488_(this.f_96547_, totalSize, leftCol, y, 0xFFFFFF);

        // ---- Right column ----
        int seedY = startY;
        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.seed").m_130938_(s -> s.m_178520_(0xFFFFAA)), rightCol, seedY, 0xFFFFFF);
        seedY += lineH;
        // The seed value's hit box is recorded each frame, and m_6375_ tests clicks against the
        // latest box.
        seedValueX = rightCol;
        seedValueY = seedY;
        String seedDisplay; int seedColor;
        // Three states: unknown seed (grey "..."), hidden seed (cyan click prompt), revealed seed
        // (green number); the hit width follows whichever text is drawn.
        if (seed == null)       { seedDisplay = "..."; seedColor = 0xAAAAAA; seedClickableWidth = this.f_96547_.m_92895_(seedDisplay); }
        else if (!seedVisible)  { seedDisplay = Component.m_237115_("text.bkups.detail.seed_click").getString(); seedColor = 0x55FFFF; seedClickableWidth = this.f_96547_.m_92895_(seedDisplay); }
        else                    { seedDisplay = seed; seedColor = 0x55FF55; seedClickableWidth = this.f_96547_.m_92895_(seedDisplay); }
        seedClickableHeight = lineH;
        // Hover highlighting only applies once a seed exists, matching the click handler's null
        // check.
        boolean seedHovered = seed != null && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth &&
                              mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight;
        if (seedHovered) {
            graphics.m_280509_(seedValueX - 1, seedValueY - 1, seedValueX + seedClickableWidth + 1, seedValueY + seedClickableHeight + 1, 0x33FFFFFF);
            if (seedVisible) {
                // The copy hint appears only after reveal, because only the second click copies.
                graphics.m_280557_(this.f_96547_, Component.m_237115_("text.bkups.detail.seed_copy_hint"), mouseX, mouseY);
            }
        }
        graphics.m_280488_(this.f_96547_, seedDisplay, seedValueX, seedValueY, seedColor);
        seedY += lineH + gap;

        graphics.m_280430_(this.f_96547_, Component.m_237115_("text.bkups.detail.dimensions").m_130938_(s -> s.m_178520_(0xFFFFAA)), rightCol, seedY, 0xFFFFFF);
        seedY += lineH;
        for (int i = 0; i < dimensionLines.size(); i++) {
            // Dimension lines are drawn with no trailing gap, one per 9 pixels below the header.
            graphics.m_280488_(this.f_96547_, dimensionLines.get(i), rightCol, seedY + i * lineH, 0xCCFFCC);
        }

        if (isRestoring)
            graphics.m_280653_(this.f_96547_, Component.m_237115_("text.bkups.gui.restoring_overlay"), cx, this.f_96544_ / 2, 0xFFFF55);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The first click on a known seed reveals it, and later clicks copy it to the clipboard;
        // either way the click is consumed so buttons underneath do not react.
        if (seed != null && mouseX >= seedValueX && mouseX <= seedValueX + seedClickableWidth &&
                             mouseY >= seedValueY && mouseY <= seedValueY + seedClickableHeight) {
            if (!seedVisible) seedVisible = true;
            else              this.f_96541_.f_91068_.m_90911_(seed);
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    private void startRestore(Button button) {
        // The button is disabled and relabelled before the thread starts, so repeated clicks
        // cannot launch a second restore.
        isRestoring = true;
        button.f_93623_ = false;
        button.m_93666_(Component.m_237115_("text.bkups.gui.restoring_btn"));
        Thread t = new Thread(() -> {
            try {
                performRestore();
                // On success the button is re-enabled on the client thread and the screen stays
                // open.
                this.f_96541_.execute(() -> {
                    isRestoring = false;
                    button.f_93623_ = true;
                    button.m_93666_(Component.m_237115_("text.bkups.gui.restore"));
                });
            } catch (Exception e) {
                // Exceptions without a message fall back to the class's simple name so the error
                // screen never shows an empty reason.
                String msg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                this.f_96541_.execute(() -> {
                    isRestoring = false;
                    button.f_93623_ = true;
                    button.m_93666_(Component.m_237115_("text.bkups.gui.restore"));
                    // Both error buttons carry the same label, and either one returns to this
                    // screen.
                    this.f_96541_.m_91152_(new ConfirmScreen(
                            b -> this.f_96541_.m_91152_(this),
                            Component.m_237115_("text.bkups.gui.error_title"),
                            Component.m_237110_("text.bkups.gui.error_restore", msg),
                            CommonComponents.f_286989_, CommonComponents.f_286989_));
                });
            }
        }, "bkups-detail-restore");
        t.setDaemon(true);
        t.start();
    }

    private void performRestore() throws Exception {
        // "[Fav]" and ".zip" are removed anywhere in the name, not just at the ends.
        String filename = backupFile.getName().replace(".zip", "").replace("[Fav]", "");

        // Detect existing [R#] in the file name → keep and check for conflicts
        int rLevelInZip = 0;
        java.util.regex.Matcher matcher = java.util.regex.Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (matcher.find()) rLevelInZip = Integer.parseInt(matcher.group(1));
        // A backup named "[R2]_..." restores starting at R2; backups without a tag start at R1.
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        // Remove date/time and [R#] from name
        String baseName = filename.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        // The suffix is taken from the name's ending first, then from anywhere in it, and defaults
        // to "_Restored".
        String suffix = "_Restored";
        if (baseName.endsWith("_Manual")) suffix = "_Manual";
        else if (baseName.endsWith("_Auto")) suffix = "_Auto";
        else if (baseName.endsWith("_Exit")) suffix = "_Exit";
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto"))   suffix = "_Auto";
        else if (filename.contains("_Exit"))   suffix = "_Exit";

        // For a name like "bk_Base_Auto" followed by a _YYYY-MM-DD_HH-MM-SS stamp, the stamp is
        // removed first, the suffix becomes "_Auto", and these lines strip it to "bk_Base" and
        // then to "Base".
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(this.f_96541_.f_91069_, "saves");
        int check = targetR;
        File targetDir;
        // Counts upward from targetR until the folder name is free: if "[R1]_Base_Auto" exists,
        // "[R2]_Base_Auto" is tried, and so on.
        do {
            String folderName = String.format("[R%d]_%s%s", check, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (targetDir.exists()) check++;
        } while (targetDir.exists());

        // Unpacking runs first, then the structure fix-up, and the copied session.lock is removed
        // last.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath());
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        new File(targetDir, "session.lock").delete();
    }

    private void confirmDelete() {
        // A null config disables the trash path, so deletion becomes permanent.
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        // A file whose parent folder is named "trash" is already in the trash, so deleting it
        // again is permanent.
        boolean isInTrash = backupFile.getParentFile().getName().equals("trash");
        Component msg = trashEnabled && !isInTrash
                ? Component.m_237110_("text.bkups.gui.confirm_delete_trash_desc", backupFile.getName())
                : Component.m_237110_("text.bkups.gui.confirm_delete_desc", backupFile.getName());

        this.f_96541_.m_91152_(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        // The same trashEnabled and isInTrash values chosen for the message also
                        // choose the action, so the prompt matches what happens.
                        if (trashEnabled && !isInTrash) {
                            // The trash folder is under the backup root, for legacy backups too.
                            File trashDir = new File(BkupsMod.resolvePath(this.f_96541_.f_91069_, BkupsMod.config.backupPath), "trash");
                            if (!trashDir.exists()) trashDir.mkdirs();
                            BkupsMod.moveToTrash(backupFile, trashDir);
                        } else {
                            backupFile.delete();
                        }
                        // After a confirmed delete, the screen closes to the parent instead of
                        // showing details of a removed file.
                        m_7379_();
                    } else {
                        // Cancelling reopens this same instance, so loaded details and seed state
                        // are kept.
                        this.f_96541_.m_91152_(this);
                    }
                },
                Component.m_237115_("text.bkups.gui.confirm_delete_title"),
                msg,
                CommonComponents.f_130657_,
                CommonComponents.f_130658_
        ));
    }

    @Override
    public void m_7379_() {
        // The dynamic icon texture is released here, so every path back to the parent should go
        // through this method.
        if (iconDynTex != null) { iconDynTex.close(); iconDynTex = null; }
        this.f_96541_.m_91152_(parent);
    }
}
