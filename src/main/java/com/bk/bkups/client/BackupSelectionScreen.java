/*
 * Lists backup zip archives from the type folders Manual, Auto and Exit under a configured backup
 * root, from its trash folder, and from a legacy "backups" folder in the game directory, and lets
 * the user restore, recover, delete, favorite or open them. The nested list rebuilds all its rows
 * from disk whenever the search text, type filter, trash view or tree view changes, and every
 * rename, move or delete is followed by such a reload plus a recount of the storage text. Rows
 * share the screen's icon and texture caches and a static clean-name cache that is keyed by file
 * name. A restore unzips on a daemon thread that writes a volatile progress value read by the
 * render pass, then hands the button and flag updates back to the client thread through execute.
 * Favorites are marked only by a "[Fav]" file name prefix.
 */
package com.bk.bkups.client;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.ZipUtils;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class BackupSelectionScreen extends Screen {
    private final Screen parent;
    /**
     * When false, the setup method nulls the client's f_91073_ field, and a successful restore
     * sets restorePerformed, so closing leads to a fresh world selection screen instead of the
     * parent.
     */
    private final boolean fromInGame;
    private BackupList list;
    private Button restoreButton;
    private Button deleteButton;
    private Button favoriteButton;
    private EditBox searchBox;
    private Button filterButton; 
    private Button trashButton; 
    private Button treeButton; 

    /**
     * Filter values: 0 all, 1 Manual, 2 Auto, 3 Exit, 4 Legacy. The same numbering is used by
     * getFilterText and BackupList.shouldCheck. These view fields are not reset when the widgets
     * are rebuilt, so the filter, trash and tree choices carry over a rebuild.
     */
    private int filterMode = 0; 
    private boolean isRestoring = false;
    private boolean showingTrash = false; 
    private boolean isTreeView = true; 
    private boolean restorePerformed = false;
    
    /**
     * Volatile because the restore thread writes it through the unzip callback while the render
     * method reads it. A value of -1 means no restore is running, and it is drawn as 0.
     */
    private volatile int restoreProgress = -1;

    /**
     * Filled by updateStorageText and drawn every frame, so they only change when that method runs
     * again.
     */
    private String storageText = "";
    private String favoritesText = "";
    private String trashCountText = "";
    private int trashCount = 0; 
    
    private static final DecimalFormat DF = new DecimalFormat("0.00");

    /**
     * Both maps are keyed by absolute path. Only real archive icons get a texture entry; the
     * default icon goes into iconCache alone, so closing the screen closes only textures it
     * created.
     */
    private final Map<String, ResourceLocation> iconCache = new HashMap<>();
    private final Map<String, DynamicTexture> textureCache = new HashMap<>();
    private static final ResourceLocation DEFAULT_ICON = ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");

    /**
     * Static, so it is shared by every instance of the screen. It maps a file name without ".zip"
     * to BkupsMod.getCleanName's result. toggleFavorite evicts both the old and the new name on
     * rename, and the close handler clears the whole map.
     */
    private static final Map<String, String> cleanNameCache = new HashMap<>();

    public BackupSelectionScreen(Screen parent) { this(parent, false); }

    public BackupSelectionScreen(Screen parent, boolean fromInGame) {
        super(Component.m_237115_("text.bkups.gui.title"));
        this.parent = parent;
        this.fromInGame = fromInGame;
    }

    @Override protected void m_7856_() {
        if (!fromInGame) f_96541_.f_91073_ = null;

        searchBox = new EditBox(this.f_96547_, this.f_96543_ / 2 - 95, 30, 140, 20, Component.m_237115_("text.bkups.gui.search"));
        // The lambda reads the list field when it runs, not when it is built. The list is assigned
        // further down in this method, before the first reload at the end.
        searchBox.m_94151_(text -> list.reloadBackups(text, filterMode, showingTrash, isTreeView));
        this.m_142416_(searchBox);

        this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.config_button"), b -> f_96541_.m_91152_(new ConfigScreen(this, fromInGame)))
                .m_252987_(this.f_96543_ / 2 - 120, 30, 20, 20).m_253136_());

        this.filterButton = this.m_142416_(Button.m_253074_(getFilterText(), b -> {
            // Cycles 0, 1, 2, 3, 4 and back to 0, then relabels the button and reloads with the
            // new mode.
            filterMode = (filterMode + 1) % 5; 
            b.m_93666_(getFilterText());
            list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView);
        }).m_252987_(this.f_96543_ / 2 + 55, 30, 100, 20).m_253136_());

        this.trashButton = this.m_142416_(Button.m_253074_(Component.m_237113_("🗑"), b -> {
            showingTrash = !showingTrash;
            // In trash view the filter button is disabled and shows "---". filterMode itself is
            // kept, and reloadBackups ignores the type filter while showTrash is true.
            if (showingTrash) {
                filterButton.f_93623_ = false;
                filterButton.m_93666_(Component.m_237113_("---"));
            } else {
                filterButton.f_93623_ = true;
                filterButton.m_93666_(getFilterText());
            }
            list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView);
            updateButtonStatus();
        }).m_252987_(this.f_96543_ / 2 + 160, 30, 20, 20).m_253136_());
        
        // Falls back to a "bkups" path when no config is loaded. The folder is created first, so
        // the desktop open call always gets a directory that exists.
        Button folderBtn = Button.m_253074_(Component.m_237115_("text.bkups.gui.open_folder"), b -> {
            File rootGameDir = f_96541_.f_91069_;
            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
            File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);
            if (!bkupsDir.exists()) bkupsDir.mkdirs();
            Util.m_137581_().m_137648_(bkupsDir.toURI());
        }).m_252987_(this.f_96543_ / 2 + 185, 30, 20, 20).m_253136_();
        folderBtn.f_93623_ = true;
        this.m_142416_(folderBtn);

        this.list = new BackupList(this.f_96541_);
        this.m_7787_(this.list);

        this.favoriteButton = this.m_142416_(Button.m_253074_(Component.m_237113_("⭐"), b -> {
            BackupEntry selected = list.m_93511_();
            if (selected != null && !isRestoring) toggleFavorite(selected);
        }).m_252987_(this.f_96543_ / 2 - 180, this.f_96544_ - 32, 20, 20).m_253136_());
        this.favoriteButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("text.bkups.tooltip.favorite")));
        // The favorite, restore and delete buttons start disabled. updateButtonStatus enables them
        // once a non-header row is selected.
        this.favoriteButton.f_93623_ = false; 

        this.restoreButton = this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.restore"), b -> {
            BackupEntry selected = list.m_93511_();
            if (selected != null && !isRestoring) {
                // In trash view the same button recovers the file into a type folder instead of
                // restoring a world.
                if (showingTrash) recoverFile(selected.file);
                else startRestoreProcess(selected.file, b);
            }
        }).m_252987_(this.f_96543_ / 2 - 155, this.f_96544_ - 32, 100, 20).m_253136_());
        this.restoreButton.f_93623_ = false;

        this.deleteButton = this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.delete"), b -> {
            BackupEntry selected = list.m_93511_();
            if (selected != null && !isRestoring) confirmDelete(selected);
        }).m_252987_(this.f_96543_ / 2 - 50, this.f_96544_ - 32, 100, 20).m_253136_());
        this.deleteButton.f_93623_ = false;

        this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.back"), b -> {
            // Leaving is blocked while a restore thread is running, because its completion
            // callbacks update this screen.
            if (!isRestoring) m_7379_();
        }).m_252987_(this.f_96543_ / 2 + 55, this.f_96544_ - 32, 100, 20).m_253136_());

        this.treeButton = this.m_142416_(Button.m_253074_(Component.m_237113_("🌳"), b -> {
            isTreeView = !isTreeView;
            list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView);
        }).m_252987_(this.f_96543_ / 2 + 160, this.f_96544_ - 32, 20, 20).m_253136_());
        this.treeButton.m_257544_(Tooltip.m_257550_(Component.m_237115_("text.bkups.tooltip.tree_view")));

        // The buttons were just created in normal mode. If the widgets are rebuilt while trash
        // view is on, this puts back the trash-mode labels and disabled states.
        if (showingTrash) {
            filterButton.f_93623_ = false;
            filterButton.m_93666_(Component.m_237113_("---"));
            restoreButton.m_93666_(Component.m_237115_("text.bkups.gui.recover"));
            favoriteButton.f_93623_ = false;
        }

        // The first load uses an empty search, as the search box is new, and the kept filter.
        list.reloadBackups("", filterMode, showingTrash, isTreeView);
        updateStorageText();
    }

    /**
     * Counts size, file count and favorites only in the three type folders; legacy backups and
     * trash are not included. The trash holds its own count. When no config is loaded it returns
     * early, leaving the previous texts unchanged.
     */
    private void updateStorageText() {
        if (BkupsMod.config == null) return;
        File rootGameDir = f_96541_.f_91069_;
        String configPath = BkupsMod.config.backupPath;
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        
        long totalBytes = 0;
        int totalFiles = 0; 
        int favCount = 0;
        // trashCount is reset here, so it drops to 0 when the backup root or the trash folder is
        // missing.
        trashCount = 0; 

        if (bkupsRoot.exists()) {
            String[] folders = {"Manual", "Auto", "Exit"};
            for (String f : folders) {
                File dir = new File(bkupsRoot, f);
                if (dir.exists()) {
                    File[] files = dir.listFiles((d, name) -> name.endsWith(".zip"));
                    if (files != null) {
                        for (File file : files) {
                            totalBytes += file.length();
                            totalFiles++; 
                            // Favorites are recognized by the "[Fav]" name prefix that
                            // toggleFavorite adds.
                            if (file.getName().startsWith("[Fav]")) favCount++;
                        }
                    }
                }
            }
            File trashDir = new File(bkupsRoot, "trash");
            if (trashDir.exists()) {
                File[] tFiles = trashDir.listFiles((d, name) -> name.endsWith(".zip"));
                if (tFiles != null) trashCount = tFiles.length;
            }
        }

        // storageType is matched case-insensitively. Any value other than "gb" shows a file count
        // instead of a size, for example "7 BK / 20 BK".
        if (BkupsMod.config.storageType.equalsIgnoreCase("gb")) {
            // For example, 1,610,612,736 bytes divided by 1024³ gives 1.5, which is shown as "1.50
            // GB / limit GB".
            double currentGB = totalBytes / (1024.0 * 1024.0 * 1024.0);
            storageText = String.format("%s GB / %d GB", DF.format(currentGB), BkupsMod.config.storageLimit);
        } else {
            storageText = String.format("%d BK / %d BK", totalFiles, BkupsMod.config.storageLimit);
        }
        favoritesText = favCount + " ⭐";
        trashCountText = trashCount + " BK";
    }

    /**
     * Builds the button label from a copy of the prefix followed by a colored type label. Any mode
     * outside 1 to 4 falls to the uncolored "all" label.
     */
    private Component getFilterText() {
        Component prefix = Component.m_237115_("text.bkups.filter.prefix");
        Component typeText;
        switch (filterMode) {
            case 1: typeText = Component.m_237115_("text.bkups.filter.manual").m_130938_(s -> s.m_178520_(0x55FF55)); break;
            case 2: typeText = Component.m_237115_("text.bkups.filter.auto").m_130938_(s -> s.m_178520_(0x55FFFF)); break;
            case 3: typeText = Component.m_237115_("text.bkups.filter.exit").m_130938_(s -> s.m_178520_(0xFF5555)); break;
            case 4: typeText = Component.m_237115_("text.bkups.filter.legacy").m_130938_(s -> s.m_178520_(0xAAAAAA)); break;
            default: typeText = Component.m_237115_("text.bkups.filter.all"); break;
        }
        return prefix.m_6881_().m_7220_(typeText);
    }

    /**
     * Closes every dynamic texture this screen registered and empties the caches before leaving.
     * Clearing the static name cache also affects any other open instance.
     */
    @Override public void m_7379_() {
        for (DynamicTexture tex : textureCache.values()) tex.close();
        textureCache.clear();
        iconCache.clear();
        cleanNameCache.clear();

        // After a restore that started outside a game, this goes to a new world selection screen
        // built over a new title screen instead of the parent.
        if (restorePerformed) f_96541_.m_91152_(new SelectWorldScreen(new TitleScreen()));
        else f_96541_.m_91152_(parent);
    }

    /**
     * Left empty because the render method paints its own flat background first.
     */
    @Override public void m_280273_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) { }

    @Override public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        guiGraphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF1A1A1A);
        // The list is drawn between these two calls, bounded to the band from y 55 to 55 pixels
        // above the bottom. The divider lines are then drawn over its top and bottom edges.
        guiGraphics.m_280588_(0, 55, this.f_96543_, this.f_96544_ - 55);
        this.list.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
        guiGraphics.m_280618_();
        guiGraphics.m_280509_(0, 54, this.f_96543_, 55, 0xFF2D2D2D);
        guiGraphics.m_280509_(0, this.f_96544_ - 40, this.f_96543_, this.f_96544_ - 39, 0xFF2D2D2D);
        guiGraphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);

        // --- Renderizado manual para el Tooltip de Storage ---
        int leftAlignX = this.f_96543_ / 2 - 230;
        int topY = 30;

        if (showingTrash) {
            int colorTrash = 0xFF5555; // Rojo suave para papelera
            guiGraphics.m_280488_(this.f_96547_, this.trashCountText, leftAlignX, topY + 6, colorTrash);
            
            int trashW = this.f_96547_.m_92895_(this.trashCountText);
            // The hover area is the text's pixel width by 12 pixels, measured from topY, even
            // though the trash count is drawn 6 pixels lower.
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + trashW && mouseY >= topY && mouseY <= topY + 12) {
                guiGraphics.m_280557_(this.f_96547_, Component.m_237115_("text.bkups.gui.trash_tooltip"), mouseX, mouseY);
            }
        } else {
            int colorStorage = 0xAAAAAA; // Gris para almacenamiento
            int colorFav = 0xFFAA00; // Dorado para favoritos
            
            guiGraphics.m_280488_(this.f_96547_, this.storageText, leftAlignX, topY, colorStorage);
            guiGraphics.m_280488_(this.f_96547_, this.favoritesText, leftAlignX, topY + 12, colorFav);

            // Comprobamos si el ratón está encima del texto de capacidad
            int storageW = this.f_96547_.m_92895_(this.storageText);
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + storageW && mouseY >= topY && mouseY <= topY + 10) {
                guiGraphics.m_280557_(this.f_96547_, Component.m_237115_("text.bkups.tooltip.storage_hint"), mouseX, mouseY);
            }

            // Tooltip para el texto de Favoritos
            int favW = this.f_96547_.m_92895_(this.favoritesText);
            if (mouseX >= leftAlignX && mouseX <= leftAlignX + favW && mouseY >= topY + 12 && mouseY <= topY + 22) {
                // Dividir el texto en líneas de 200 px para saltos de línea automáticos
                guiGraphics.m_280245_(this.f_96547_, this.f_96547_.m_92923_(Component.m_237115_("text.bkups.tooltip.favorites_hint"), 200), mouseX, mouseY);
            }
        }

        // The bar sits 52 pixels above the bottom, clear of the button row at height - 32. The
        // fill is barW * progress / 100; for example, 45 percent fills 72 of the 160 pixels.
        if (isRestoring) {
            int barW = 160; int barH = 10;
            int barX = this.f_96543_ / 2 - barW / 2;
            int barY = this.f_96544_ - 52;
            // A progress of -1 is never printed; anything negative is shown as 0.
            String progressText = Component.m_237110_("text.bkups.gui.restore_progress", restoreProgress >= 0 ? restoreProgress : 0).getString();
            guiGraphics.m_280137_(this.f_96547_, progressText, this.f_96543_ / 2, barY - 12, 0xFFFF55);
            guiGraphics.m_280509_(barX - 1, barY - 1, barX + barW + 1, barY + barH + 1, 0xFF333333);
            guiGraphics.m_280509_(barX, barY, barX + barW, barY + barH, 0xFF111111);
            if (restoreProgress > 0) guiGraphics.m_280509_(barX, barY, barX + (int)(barW * restoreProgress / 100f), barY + barH, 0xFF55FF55);
        }
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Header rows count as no selection. All three action buttons stay off while a restore runs.
     * In trash view the restore button is relabeled "recover" and favorite is forced off, since
     * the trash is never favorited from here.
     */
    public void updateButtonStatus() {
        BackupEntry selected = list.m_93511_();
        boolean hasSelection = selected != null && !(selected instanceof HeaderEntry); 
        this.restoreButton.f_93623_ = hasSelection && !isRestoring;
        this.deleteButton.f_93623_ = hasSelection && !isRestoring;
        this.favoriteButton.f_93623_ = hasSelection && !isRestoring;
        if (showingTrash) {
            this.restoreButton.m_93666_(Component.m_237115_("text.bkups.gui.recover"));
            this.favoriteButton.f_93623_ = false;
        } else {
            this.restoreButton.m_93666_(Component.m_237115_("text.bkups.gui.restore"));
        }
    }

    /**
     * Adds or removes the five-character "[Fav]" prefix. For example, "MyWorld_Manual.zip" becomes
     * "[Fav]MyWorld_Manual.zip", and the reverse. If the rename fails, nothing else happens and
     * the list is not reloaded.
     */
    private void toggleFavorite(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        File file = entry.file;
        String name = file.getName();
        String newName = name.startsWith("[Fav]") ? name.substring(5) : "[Fav]" + name;
        
        // Both names are evicted, so the next tree-view reload recomputes the clean name for
        // whichever one now exists.
        cleanNameCache.remove(name.replace(".zip", ""));
        cleanNameCache.remove(newName.replace(".zip", ""));

        File dest = new File(file.getParentFile(), newName);
        if (file.renameTo(dest)) {
            list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView); 
            updateStorageText();
        }
    }

    /**
     * With trash enabled, a file outside the trash is moved into it. Otherwise it is deleted for
     * good, including when no config is loaded or the file already sits in a folder named "trash".
     * The confirm callback always returns to this screen, whether or not the user confirmed and
     * whether or not the operation worked.
     */
    private void confirmDelete(BackupEntry entry) {
        if (entry instanceof HeaderEntry) return;
        boolean trashEnabled = BkupsMod.config != null && BkupsMod.config.trashEnabled;
        boolean isInTrash = entry.file.getParentFile().getName().equals("trash");
        
        Component title = Component.m_237115_("text.bkups.gui.confirm_delete_title");
        Component message = (trashEnabled && !isInTrash) ? 
                Component.m_237110_("text.bkups.gui.confirm_delete_trash_desc", entry.file.getName()) : 
                Component.m_237110_("text.bkups.gui.confirm_delete_desc", entry.file.getName());

        ConfirmScreen confirmScreen = new ConfirmScreen(confirmed -> {
            if (confirmed) {
                if (trashEnabled && !isInTrash) {
                    // Trash sits next to the type folders under the backup root, legacy backups
                    // included.
                    File trashDir = new File(BkupsMod.resolvePath(f_96541_.f_91069_, BkupsMod.config.backupPath), "trash");
                    if (!trashDir.exists()) trashDir.mkdirs();
                    if (BkupsMod.moveToTrash(entry.file, trashDir)) {
                        list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView); 
                        updateStorageText();
                    }
                } else {
                    if (entry.file.delete()) {
                        list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView); 
                        updateStorageText();
                    }
                }
            }
            f_96541_.m_91152_(this);
        }, title, message, CommonComponents.f_130657_, CommonComponents.f_130658_);
        f_96541_.m_91152_(confirmScreen);
    }

    /**
     * Picks the target folder from a name marker: "_Auto_" goes to Auto and "_Exit_" to Exit.
     * Anything else, including a legacy name with no marker, goes to Manual. An existing file with
     * the same name blocks the move and shows an error screen whose two buttons both return here.
     */
    private void recoverFile(File file) {
        String name = file.getName();
        String destFolder = "Manual";
        if (name.contains("_Auto_")) destFolder = "Auto";
        else if (name.contains("_Exit_")) destFolder = "Exit";
        else if (name.contains("_Manual_")) destFolder = "Manual";
        
        File rootGameDir = f_96541_.f_91069_;
        String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
        File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
        
        File destDir = new File(bkupsRoot, destFolder);
        if (!destDir.exists()) destDir.mkdirs();
        File destFile = new File(destDir, name);
        if (destFile.exists()) {
            f_96541_.m_91152_(new ConfirmScreen(b -> f_96541_.m_91152_(this), Component.m_237115_("text.bkups.gui.error_title"), Component.m_237110_("text.bkups.error.recover_already_exists", name, destFolder), CommonComponents.f_286989_, CommonComponents.f_286989_));
            return;
        }
        // A failed rename is silent; the row stays in the trash listing.
        if (file.renameTo(destFile)) {
            list.reloadBackups(searchBox.m_94155_(), filterMode, showingTrash, isTreeView); 
            updateStorageText();
        }
    }

    /**
     * Sets the flags and disables the buttons before the thread starts, so no second restore or
     * delete can begin. The thread is a daemon, so it does not keep the game from exiting. Both
     * outcomes run their UI changes through execute on the client thread.
     */
    private void startRestoreProcess(File backupFile, Button button) {
        this.isRestoring = true; this.restoreProgress = 0;
        button.m_93666_(Component.m_237115_("text.bkups.gui.restoring_btn"));
        button.f_93623_ = false; deleteButton.f_93623_ = false; favoriteButton.f_93623_ = false;
        Thread restoreThread = new Thread(() -> {
            try {
                performRestore(backupFile);
                f_96541_.execute(() -> {
                    isRestoring = false; restoreProgress = -1;
                    button.m_93666_(Component.m_237115_("text.bkups.gui.restore"));
                    updateButtonStatus();
                    // Only a restore that started outside a game redirects the close handler to
                    // world selection.
                    if (!fromInGame) restorePerformed = true;
                });
            } catch (Exception e) {
                e.printStackTrace();
                // Some exceptions have no message, so the class's simple name is shown instead.
                String errorMsg = e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
                f_96541_.execute(() -> {
                    isRestoring = false; restoreProgress = -1;
                    button.m_93666_(Component.m_237115_("text.bkups.gui.restore"));
                    updateButtonStatus();
                    f_96541_.m_91152_(new ConfirmScreen(b -> f_96541_.m_91152_(this), Component.m_237115_("text.bkups.gui.error_title"), Component.m_237110_("text.bkups.gui.error_restore", errorMsg), CommonComponents.f_286989_, CommonComponents.f_286989_));
                });
            }
        }, "bkups-restore-thread");
        restoreThread.setDaemon(true);
        restoreThread.start();
    }

    /**
     * Derives a new world folder name from the archive name. For example,
     * "[Fav][R2]_bk_MyWorld_Manual_<timestamp>.zip" gives R level 2, suffix "_Manual" and base
     * "MyWorld". The base loses the trailing _YYYY-MM-DD_hh-mm-ss stamp, the type marker, the
     * "[R2]_" prefix and "bk_". The result is the folder "[R2]_MyWorld_Manual".
     */
    private void performRestore(File backupFile) throws Exception {
        String filename = backupFile.getName().replace(".zip", "");
        // Removes every "[Fav]" occurrence, not only the prefix.
        filename = filename.replace("[Fav]", "");  

        int rLevelInZip = 0;
        Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(filename);
        if (m.find()) rLevelInZip = Integer.parseInt(m.group(1));
        // A name without an R prefix starts numbering at R1.
        int targetR = (rLevelInZip == 0) ? 1 : rLevelInZip;

        String baseName = filename; 
        baseName = baseName.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
        String suffix = "_Restored"; 
        // Checks the end of the name first, then falls back to a marker anywhere in the name. If
        // neither matches, the suffix stays "_Restored".
        if (baseName.endsWith("_Manual")) suffix = "_Manual";
        else if (baseName.endsWith("_Auto")) suffix = "_Auto";
        else if (baseName.endsWith("_Exit")) suffix = "_Exit";
        else if (filename.contains("_Manual")) suffix = "_Manual";
        else if (filename.contains("_Auto")) suffix = "_Auto";
        else if (filename.contains("_Exit")) suffix = "_Exit";

        // Also strips "_Restored" and an optional numeric tail such as "_Auto_3", so those do not
        // pile up across repeated restores.
        baseName = baseName.replaceAll("_(Manual|Auto|Exit|Restored)(_\\d+)?$", "");
        baseName = baseName.replaceAll("^\\[R\\d+\\]_", "");
        if (baseName.startsWith("bk_")) baseName = baseName.substring(3);

        File savesDir = new File(f_96541_.f_91069_, "saves");
        int currentRCheck = targetR;
        File targetDir;
        // Raises the R number until the folder name is free. If "[R2]_MyWorld_Manual" exists, the
        // restore goes to "[R3]_MyWorld_Manual", so an existing save is never overwritten.
        while (true) {
            String folderName = String.format("[R%d]_%s%s", currentRCheck, baseName, suffix);
            targetDir = new File(savesDir, folderName);
            if (!targetDir.exists()) break;
            currentRCheck++;
        }

        // The progress callback writes straight into the volatile field that the render pass
        // reads. The folder is then passed to ZipUtils.fixWorldFolderStructure, and any
        // session.lock from the archive is deleted; a missing lock file is ignored.
        ZipUtils.unzip(backupFile.toPath(), targetDir.toPath(), p -> this.restoreProgress = p);
        ZipUtils.fixWorldFolderStructure(targetDir.toPath());
        new File(targetDir, "session.lock").delete();
    }

    class BackupList extends ObjectSelectionList<BackupEntry> {
        /**
         * The list height is the screen height minus 105, its top is at 60, and each row is 36
         * pixels tall, enough for the 32-pixel icon.
         */
        public BackupList(Minecraft minecraft) { super(minecraft, BackupSelectionScreen.this.f_96543_, BackupSelectionScreen.this.f_96544_ - 105, 60, 36); }

        /**
         * Clears all rows, collects matching zips, then rebuilds the rows and scrolls back to the
         * top. Trash view reads only the trash folder. Otherwise it reads the type folders the
         * filter allows, plus the legacy folder in the game directory, which is read even when the
         * backup root does not exist.
         */
        public void reloadBackups(String filterText, int typeFilter, boolean showTrash, boolean treeView) {
            this.m_93516_();
            File rootGameDir = this.f_93386_.f_91069_;
            String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
            File bkupsRoot = BkupsMod.resolvePath(rootGameDir, configPath);
            File legacyRoot = new File(rootGameDir, "backups");
            List<File> found = new ArrayList<>();
            String lowerFilter = filterText.toLowerCase();
            String[] bkupsFolders = {"Manual", "Exit", "Auto"};

            if (bkupsRoot.exists()) {
                if (showTrash) addFilesFromDir(new File(bkupsRoot, "trash"), found, lowerFilter);
                else {
                    for (String type : bkupsFolders) {
                        if (shouldCheck(type, typeFilter)) addFilesFromDir(new File(bkupsRoot, type), found, lowerFilter);
                    }
                }
            }
            if (!showTrash && shouldCheck("Legacy", typeFilter)) addFilesFromDir(legacyRoot, found, lowerFilter);

            // Tree view groups files by cleaned name. Groups are ordered by their newest file,
            // newest first; each group gets a header row followed by its files, newest first and
            // indented. The flat view sorts all files newest first.
            if (treeView) {
                Map<String, List<File>> groups = new HashMap<>();
                for (File f : found) {
                    String rawName = f.getName().replace(".zip", "");
                    String cleanName = cleanNameCache.computeIfAbsent(rawName, BkupsMod::getCleanName);
                    groups.computeIfAbsent(cleanName, k -> new ArrayList<>()).add(f);
                }

                List<Map.Entry<String, List<File>>> sortedGroups = new ArrayList<>(groups.entrySet());
                sortedGroups.sort((e1, e2) -> {
                    // Each group holds at least one file, so the orElse fallback only guards the
                    // stream API.
                    long max1 = e1.getValue().stream().mapToLong(File::lastModified).max().orElse(0);
                    long max2 = e2.getValue().stream().mapToLong(File::lastModified).max().orElse(0);
                    return Long.compare(max2, max1);
                });

                for (Map.Entry<String, List<File>> entry : sortedGroups) {
                    this.m_7085_(new HeaderEntry(entry.getKey()));
                    entry.getValue().sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                    for (File f : entry.getValue()) this.m_7085_(new BackupEntry(f, true));
                }
            } else {
                found.sort((f1, f2) -> Long.compare(f2.lastModified(), f1.lastModified()));
                for (File f : found) this.m_7085_(new BackupEntry(f, false));
            }
            this.m_93410_(0.0);
        }
        
        /**
         * Mode 0 accepts every type. Modes 1 to 4 accept exactly one type, and any other value
         * accepts none.
         */
        private boolean shouldCheck(String type, int filter) {
            if (filter == 0) return true;
            if (filter == 1 && type.equals("Manual")) return true;
            if (filter == 2 && type.equals("Auto")) return true;
            if (filter == 3 && type.equals("Exit")) return true;
            if (filter == 4 && type.equals("Legacy")) return true;
            return false;
        }
        
        private void addFilesFromDir(File dir, List<File> list, String filter) {
            if (dir.exists()) {
                // The search is case-insensitive and matches the whole file name, including
                // "[Fav]" and ".zip". An empty filter matches every zip.
                File[] files = dir.listFiles((d, name) -> name.endsWith(".zip") && name.toLowerCase().contains(filter));
                if (files != null) Collections.addAll(list, files);
            }
        }
        @Override public int m_5759_() { return 300; }
        @Override protected int m_5756_() { return this.f_93618_ / 2 + 160; }
    }

    /**
     * A group title row. It passes a null file, so the base constructor skips all file work.
     * Returning false on click keeps it from being selected by the mouse, and updateButtonStatus
     * treats it as no selection.
     */
    class HeaderEntry extends BackupEntry {
        private final String headerName;
        public HeaderEntry(String name) { super(null, false); this.headerName = name; }
        
        @Override public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            graphics.m_280509_(left, top + 2, left + width, top + height - 2, 0x44000000); 
            graphics.m_280653_(Minecraft.m_91087_().f_91062_, 
                Component.m_237113_(headerName).m_130938_(s -> s.m_131136_(true)), 
                left + width / 2, top + (height - 8) / 2, 0xFFFFFF);
        }

        @Override public boolean m_6375_(double mouseX, double mouseY, int button) { return false; }
    }

    /**
     * Computes its two text lines, color and icon once at construction. Nothing here updates them
     * later; a reload replaces the rows instead.
     */
    class BackupEntry extends ObjectSelectionList.Entry<BackupEntry> {
        final File file;
        private final String line1;
        private String line2;
        private final int color;
        private long lastClickTime;
        private ResourceLocation icon;
        private final boolean indented;

        public BackupEntry(File file, boolean indented) {
            this.file = file; this.indented = indented;
            if (file == null) { line1 = ""; line2 = ""; color = 0; return; }
            // The icon comes from the screen's cache when the same path was seen before. Otherwise
            // loadIcon opens the archive, which is the costly step on each reload.
            if (iconCache.containsKey(file.getAbsolutePath())) this.icon = iconCache.get(file.getAbsolutePath());
            else loadIcon();

            String typeLabel = Component.m_237115_("text.bkups.type.unknown").getString(); 
            int entryColor;
            String parentName = file.getParentFile().getName();
            // The label and color come from the parent folder name. Any other folder, such as the
            // legacy "backups" folder, is shown as LEGACY.
            if (parentName.equals("trash")) { typeLabel = "TRASH"; entryColor = 0xAA0000; }
            else if (parentName.equals("Manual")) { typeLabel = "MANUAL"; entryColor = 0x55FF55; }
            else if (parentName.equals("Exit")) { typeLabel = "EXIT"; entryColor = 0xFF5555; }
            else if (parentName.equals("Auto")) { typeLabel = "AUTO"; entryColor = 0x55FFFF; }
            else { typeLabel = "LEGACY"; entryColor = 0xAAAAAA; }
            color = entryColor;

            String dateStr = new SimpleDateFormat("dd/MM/yy HH:mm").format(new Date(file.lastModified()));
            String rawName = file.getName().replace(".zip", "");
            boolean isFav = rawName.startsWith("[Fav]");
            String nameForParsing = rawName.replace("[Fav]", "");
            
            long sizeBytes = file.length();
            String sizeStr = formatSize(sizeBytes);

            // For display, "[R2]_bk_MyWorld_Manual_<timestamp>" becomes "bk_MyWorld". Unlike the
            // restore naming, the "bk_" prefix and "_Restored" are kept here.
            String cleanName = nameForParsing.replaceAll("_\\d{4}-\\d{2}-\\d{2}_\\d{2}-\\d{2}-\\d{2}$", "");
            cleanName = cleanName.replaceAll("_(Manual|Auto|Exit)$", ""); 
            cleanName = cleanName.replaceAll("^\\[R\\d+\\]_", ""); 
            
            // The section-sign codes color the star gold and then reset the style for the name.
            line1 = (isFav ? "§6⭐§r " : "") + cleanName;
            line2 = String.format("[%s] %s - %s", typeLabel, dateStr, sizeStr);

            // The R level is appended to the second line, for example " | R2".
            Matcher m = Pattern.compile("^\\[R(\\d+)\\]_").matcher(nameForParsing);
            if (m.find()) line2 += " | R" + m.group(1);
        }

        /**
         * Uses binary units. For example, 1,572,864 bytes gives "1.5 MB", and 500,000 bytes gives
         * "488 KB" through integer division. Anything under 1024 bytes shows "0 KB".
         */
        private String formatSize(long bytes) {
            if (bytes >= 1024L * 1024L * 1024L) {
                double sizeGB = bytes / (1024.0 * 1024.0 * 1024.0);
                return String.format("%.2f GB", sizeGB);
            } else if (bytes >= 1024L * 1024L) {
                double sizeMB = bytes / (1024.0 * 1024.0);
                return String.format("%.1f MB", sizeMB);
            } else {
                long sizeKB = bytes / 1024L;
                return String.format("%d KB", sizeKB);
            }
        }

        /**
         * Looks only for "icon.png" at the archive root. The texture is registered under
         * "backupicon/" plus the hash of the file name and cached by absolute path. A missing
         * entry or any exception, such as an unreadable zip, falls through to the default icon,
         * which is also cached so the archive is not reopened.
         */
        private void loadIcon() {
            try (ZipFile zip = new ZipFile(file)) {
                ZipEntry entry = zip.getEntry("icon.png");
                if (entry != null) {
                    try (InputStream is = zip.getInputStream(entry)) {
                        NativeImage image = NativeImage.m_85058_(is);
                        DynamicTexture texture = new DynamicTexture(image);
                        ResourceLocation location = Minecraft.m_91087_().m_91097_().m_118490_("backupicon/" + file.getName().hashCode(), texture);
                        this.icon = location;
                        iconCache.put(file.getAbsolutePath(), location);
                        textureCache.put(file.getAbsolutePath(), texture);
                    }
                    return;
                }
            } catch (Exception ignored) {}
            this.icon = DEFAULT_ICON;
            iconCache.put(file.getAbsolutePath(), DEFAULT_ICON);
        }

        @Override public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX, int mouseY, boolean hovering, float partialTick) {
            if (file == null) return;
            // Rows under a tree header are shifted 20 pixels right. The text starts 35 pixels past
            // the 32-pixel icon.
            int xOffset = indented ? 20 : 0;
            ResourceLocation iconToDraw = icon != null ? icon : DEFAULT_ICON;
            RenderSystem.setShaderTexture(0, iconToDraw);
            RenderSystem.enableBlend();
            graphics.m_280163_(iconToDraw, left + xOffset, top, 0, 0, 32, 32, 32, 32);
            RenderSystem.disableBlend();
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, line1, left + xOffset + 35, top + 2, 0xFFFFFF);
            graphics.m_280488_(Minecraft.m_91087_().f_91062_, line2, left + xOffset + 35, top + 14, color);
        }

        @Override public boolean m_6375_(double mouseX, double mouseY, int button) {
            if (file == null) return false;
            list.m_6987_(this);
            updateButtonStatus();
            // A second click on the same row within 250 ms counts as a double click. It recovers
            // the file in trash view or opens the detail screen otherwise, and does nothing while
            // a restore runs. The first click only selects and refreshes the buttons.
            if (System.currentTimeMillis() - lastClickTime < 250) {
                if (!isRestoring) {
                    if (showingTrash) recoverFile(file);
                    else f_96541_.m_91152_(new BackupDetailScreen(BackupSelectionScreen.this, file));
                } 
                return true;
            }
            lastClickTime = System.currentTimeMillis();
            return true;
        }
        @Override public Component m_142172_() { return Component.m_237113_(line1); }
    }
}
