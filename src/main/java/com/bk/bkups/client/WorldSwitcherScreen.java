/*
 * Lists the world folders under the game's saves directory and lets the user search them, open
 * one, delete one after confirmation, or hand one to EditWorldScreen. WorldList.reload rebuilds
 * the entries from disk each time the search text changes, after a delete and on m_7856_. Each
 * WorldEntry reads its name and last-played time from level.dat and its icon from icon.png, and
 * icons are cached per absolute path in iconCache and textureCache. These caches last until
 * cleanupTextures, which runs when leaving the screen or entering a world. When a saveQuitAction
 * is supplied, the open world is hidden from the list, and entering a world records its folder
 * name in pendingWorldToLoad before that action runs.
 */
package com.bk.bkups.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.storage.LevelResource;

// Screen to list available single-player worlds and allow enter/delete/edit actions
public class WorldSwitcherScreen extends Screen {
    /**
     * Holds the folder name, not the display name, of the world picked through enterWorld with a
     * saveQuitAction; volatile so a write is seen by other threads.
     */
    public static volatile String pendingWorldToLoad = null;
    private final Screen parent;
    /**
     * Optional extra test applied to each candidate folder in reload; null lets every world with a
     * level.dat through.
     */
    private final Predicate<File> worldFilter;
    /**
     * When non-null, entering a world goes through this action and the currently open world is
     * left out of the list.
     */
    private final Runnable saveQuitAction;

    private WorldList worldList;
    private Button playBtn;
    private Button deleteBtn;
    private Button editBtn;
    private EditBox searchBox;
    /**
     * Keyed by the folder's absolute path; a folder whose icon failed or is missing maps to
     * DEFAULT_ICON, so it is not retried on later reloads.
     */
    private final Map<String, ResourceLocation> iconCache = new HashMap<>();
    /**
     * Only textures created from icon.png land here, so cleanupTextures closes exactly the
     * textures this screen made and never DEFAULT_ICON.
     */
    private final Map<String, DynamicTexture> textureCache = new HashMap<>();

    private static final ResourceLocation DEFAULT_ICON =
            ResourceLocation.withDefaultNamespace("textures/misc/unknown_server.png");

    public WorldSwitcherScreen(Screen parent, Predicate<File> filter, Component title, Runnable saveQuitAction) {
        super(title);
        this.parent = parent;
        this.worldFilter = filter;
        this.saveQuitAction = saveQuitAction;
    }
    @Override
    public boolean m_7043_() { return true; }
    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;

        // Search box near the top
        this.searchBox = new EditBox(
            this.f_96547_, cx - 95, 30, 190, 20,
                Component.m_237115_("text.bkups.gui.search"));
        // Each edit of the search text rebuilds the list; the null check covers edits made before
        // worldList is created a few lines below.
        this.searchBox.m_94151_(text -> {
            if (this.worldList != null) this.worldList.reload(text);
        });
        this.m_142416_(this.searchBox);

        this.worldList = new WorldList(this.f_96541_);
        this.m_7787_(this.worldList);
        // The bottom row sits at height - 32 with 5-pixel gaps: play spans cx-155..cx-75, delete
        // cx-70..cx-10, edit cx-5..cx+55 and back cx+60..cx+160.
        this.playBtn = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.world_switcher.play"),
                        b -> { if (this.worldList.m_93511_() != null) enterWorld(this.worldList.m_93511_()); })
                .m_252987_(cx - 155, this.f_96544_ - 32, 80, 20).m_253136_());
        // Starts disabled because nothing is selected yet; updateButtons switches it on once an
        // entry is clicked.
        this.playBtn.f_93623_ = false;

        this.deleteBtn = this.m_142416_(Button.m_253074_(
                        Component.m_237115_("text.bkups.gui.delete"),
                        b -> { if (this.worldList.m_93511_() != null) confirmDelete(this.worldList.m_93511_()); })
                .m_252987_(cx - 70, this.f_96544_ - 32, 60, 20).m_253136_());
        this.deleteBtn.f_93623_ = false;

        this.editBtn = this.m_142416_(Button.m_253074_(
            Component.m_237115_("text.bkups.world_switcher.edit"),
            b -> {
                if (this.worldList.m_93511_() != null) {
                    WorldEntry sel = this.worldList.m_93511_();
                    // This screen is passed as parent, so EditWorldScreen returns here, and
                    // m_7856_ runs again and reloads the list with any new name.
                    this.f_96541_.m_91152_(new EditWorldScreen(this, sel.folder, sel.displayName));
                }
            }
        ).m_252987_(cx - 5, this.f_96544_ - 32, 60, 20).m_253136_());
        this.editBtn.f_93623_ = false;

        this.m_142416_(Button.m_253074_(
            Component.m_237115_("text.bkups.gui.back"),
            b -> this.m_7379_()
        ).m_252987_(cx + 60, this.f_96544_ - 32, 100, 20).m_253136_());

        // Initial list load
        this.worldList.reload(this.searchBox.m_94155_());
    }

    void updateButtons() {
        // All three selection-dependent buttons share one flag: enabled only while an entry is
        // selected.
        boolean has = this.worldList != null && this.worldList.m_93511_() != null;
        if (this.playBtn != null) this.playBtn.f_93623_ = has;
        if (this.deleteBtn != null) this.deleteBtn.f_93623_ = has;
        if (this.editBtn != null) this.editBtn.f_93623_ = has;
    }
    void enterWorld(WorldEntry entry) {
        String levelId = entry.folder.getName();
        // Textures are freed before leaving, because this screen is not closed through m_7379_ on
        // this path.
        cleanupTextures();

        if (this.saveQuitAction != null) {
            pendingWorldToLoad = levelId;
            this.saveQuitAction.run();
        } else {
            // Without a saveQuitAction, the world is opened directly by folder name, with a
            // callback that reopens this screen.
            this.f_96541_.m_231466_().m_306404_(levelId, () ->
                    this.f_96541_.m_91152_(this));
        }
    }

    private void confirmDelete(WorldEntry entry) {
        this.f_96541_.m_91152_(new ConfirmScreen(
                confirmed -> {
                    if (confirmed) {
                        deleteDirectory(entry.folder);
                        // The list is rebuilt with the current search text so the deleted world
                        // disappears, and updateButtons then re-checks the selection against the
                        // new list.
                        this.worldList.reload(this.searchBox != null ? this.searchBox.m_94155_() : "");
                        updateButtons();
                    }
                    // The screen is reopened whether or not the delete was confirmed.
                    this.f_96541_.m_91152_(this);
                },
                Component.m_237115_("text.bkups.world_switcher.confirm_delete"),
                Component.m_237110_("text.bkups.world_switcher.confirm_delete_desc", entry.displayName),
                CommonComponents.f_130657_,
                CommonComponents.f_130658_
        ));
    }

    /**
     * Depth-first: children are removed before their parent, since a directory is only deleted
     * once it is empty.
     */
    private void deleteDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a path that is not a readable directory; then only the path
        // itself is removed.
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) deleteDirectory(f);
                else f.delete();
            }
        }
        dir.delete();
    }

    @Override
    public void m_7379_() {
        cleanupTextures();
        this.f_96541_.m_91152_(this.parent);
    }

    /**
     * Clearing iconCache along with the textures means a later reload registers fresh textures
     * instead of pointing at closed ones.
     */
    private void cleanupTextures() {
        for (DynamicTexture tex : this.textureCache.values()) {
            tex.close();
        }
        this.textureCache.clear();
        this.iconCache.clear();
    }
    @Override
    public void m_280273_(GuiGraphics gg, int mouseX, int mouseY, float partialTick) {
    }
    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xFF1A1A1A);

        // The list is drawn only inside the band from y=55 to height-40, between m_280588_ and
        // m_280618_, so rows scrolled past the edges are cut off.
        g.m_280588_(0, 55, this.f_96543_, this.f_96544_ - 40);
        this.worldList.m_88315_(g, mouseX, mouseY, partialTick);
        g.m_280618_();

        // One-pixel divider rows at y=54 and height-40 line up with the edges of that band.
        g.m_280509_(0, 54, this.f_96543_, 55, 0xFF2D2D2D);
        g.m_280509_(0, this.f_96544_ - 40, this.f_96543_, this.f_96544_ - 39, 0xFF2D2D2D);

        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 10, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
    class WorldList extends ObjectSelectionList<WorldEntry> {
        WorldList(Minecraft mc) {
            // Rows are 36 pixels tall, which fits the 32-pixel icon drawn 2 pixels below each
            // row's top.
            super(mc, WorldSwitcherScreen.this.f_96543_, WorldSwitcherScreen.this.f_96544_ - 105, 55, 36);
        }
        void reload(String filter) {
            this.m_93516_();
            File savesDir = new File(this.f_93386_.f_91069_, "saves");
            // Only directories are considered; a missing or unreadable saves folder gives null and
            // leaves the list empty.
            File[] folders = savesDir.listFiles(File::isDirectory);
            if (folders == null) return;

            Path currentWorldPath = null;
            // The open world's root path is only looked up when a saveQuitAction exists and
            // m_91091_ is true; any exception leaves it null so no folder is hidden.
            if (WorldSwitcherScreen.this.saveQuitAction != null && this.f_93386_.m_91091_()) {
                try {
                    currentWorldPath = Objects.requireNonNull(this.f_93386_.m_91092_())
                            .m_129843_(LevelResource.f_78182_)
                            .toAbsolutePath().normalize();
                } catch (Exception ignored) {}
            }

            List<WorldEntry> worlds = new ArrayList<>();
            for (File folder : folders) {
                // Folders without level.dat are not treated as worlds.
                if (!new File(folder, "level.dat").exists()) continue;
                if (currentWorldPath != null &&
                        folder.toPath().toAbsolutePath().normalize().equals(currentWorldPath)) continue;
                if (WorldSwitcherScreen.this.worldFilter != null &&
                        !WorldSwitcherScreen.this.worldFilter.test(folder)) continue;

                WorldEntry entry = new WorldEntry(folder);
                String lf = filter.toLowerCase();
                // The search is case-insensitive and matches either the display name or the folder
                // name; a filter of "sur" matches a world called "Survival" or a folder named
                // "my_survival".
                if (lf.isEmpty() || entry.displayName.toLowerCase().contains(lf)
                        || entry.folder.getName().toLowerCase().contains(lf)) {
                    worlds.add(entry);
                }
            }
            // Sorted newest first by LastPlayed; worlds whose level.dat could not be read keep 0
            // and end up last.
            worlds.sort((a, b) -> Long.compare(b.lastPlayed, a.lastPlayed));
            for (WorldEntry e : worlds) this.m_7085_(e);
            this.m_93410_(0.0);
        }

        /**
         * Both values are fixed offsets from the horizontal centre: a row width of 300 and half
         * the width plus 160.
         */
        @Override protected int m_5756_() { return f_93618_ / 2 + 160; }
        @Override public int m_5759_() { return 300; }
    }
    class WorldEntry extends ObjectSelectionList.Entry<WorldEntry> {
        final File folder;
        /**
         * Starts as the folder name and is replaced by LevelName only when that entry is
         * non-empty.
         */
        String displayName;
        /**
         * Milliseconds as stored in LastPlayed; stays 0 if level.dat cannot be read.
         */
        long lastPlayed;
        private ResourceLocation icon;

        /**
         * Starts at 0, so the first click on an entry never counts as a double click.
         */
        private long lastClickTime;

        WorldEntry(File folder) {
            this.folder = folder;
            this.displayName = folder.getName();
            // level.dat and the icon are read eagerly for every folder on each reload, before the
            // search filter is applied.
            loadLevelData();
            loadIcon();
        }

        private void loadLevelData() {
            File levelDat = new File(folder, "level.dat");
            if (!levelDat.exists()) return;
            try (FileInputStream fis = new FileInputStream(levelDat)) {
                CompoundTag root = NbtIo.m_128937_(fis, NbtAccounter.m_301669_());
                CompoundTag data = root.m_128469_("Data");
                String name = data.m_128461_("LevelName");
                if (!name.isEmpty()) displayName = name;
                lastPlayed = data.m_128454_("LastPlayed");
            } catch (Exception ignored) {}
        }

        private void loadIcon() {
            String key = folder.getAbsolutePath();
            if (WorldSwitcherScreen.this.iconCache.containsKey(key)) {
                this.icon = WorldSwitcherScreen.this.iconCache.get(key);
                return;
            }
            File iconFile = new File(folder, "icon.png");
            if (iconFile.exists()) {
                try (InputStream is = new FileInputStream(iconFile)) {
                    NativeImage raw = NativeImage.m_85058_(is);
                    NativeImage img;
                    // A 32x32 icon is used as is; any other size is passed to m_85034_ with a new
                    // 32x32 RGBA image, and the raw image is then closed.
                    if (raw.m_84982_() == 32 && raw.m_85084_() == 32) {
                        img = raw;
                    } else {
                        img = new NativeImage(NativeImage.Format.RGBA, 32, 32, false);
                        raw.m_85034_(0, 0, raw.m_84982_(), raw.m_85084_(), img);
                        raw.close();
                    }
                    DynamicTexture tex = new DynamicTexture(img);
                    ResourceLocation loc = Minecraft.m_91087_().m_91097_()
                            .m_118490_("worldswitch/" + Math.abs(key.hashCode()), tex);
                    this.icon = loc;
                    WorldSwitcherScreen.this.iconCache.put(key, loc);
                    WorldSwitcherScreen.this.textureCache.put(key, tex);
                } catch (Exception e) {
                    // On a failed load, DEFAULT_ICON is cached for this path; textureCache gets no
                    // entry because no texture was created.
                    this.icon = DEFAULT_ICON;
                    WorldSwitcherScreen.this.iconCache.put(key, DEFAULT_ICON);
                }
            } else {
                this.icon = DEFAULT_ICON;
                WorldSwitcherScreen.this.iconCache.put(key, DEFAULT_ICON);
            }
        }
        @Override
        public void m_6311_(GuiGraphics g, int index, int top, int left, int width, int height,
                          int mouseX, int mouseY, boolean hovering, float partialTick) {
            ResourceLocation tex = this.icon != null ? this.icon : DEFAULT_ICON;
            // Blending is switched on only around the icon draw so transparent pixels in icon.png
            // show the background.
            RenderSystem.enableBlend();
            g.m_280163_(tex, left, top + 2, 0.0F, 0.0F, 32, 32, 32, 32);
            RenderSystem.disableBlend();

            // Name
            g.m_280488_(Minecraft.m_91087_().f_91062_, displayName, left + 36, top + 4, 0xFFFFFF);
            // Folder
            g.m_280430_(Minecraft.m_91087_().f_91062_,
                    Component.m_237113_(folder.getName()).m_130938_(s -> s.m_178520_(0x888888)),
                    left + 36, top + 14, 0xFFFFFF);
            // Last played date
            if (lastPlayed > 0) {
                String date = new SimpleDateFormat("dd/MM/yy HH:mm")
                        .format(new Date(lastPlayed));
                g.m_280488_(Minecraft.m_91087_().f_91062_, date,
                        left + 36, top + 24, 0x666666);
            }
        }
        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Each click selects this entry first and then refreshes the buttons, so they are
            // enabled before any double-click action.
            WorldSwitcherScreen.this.worldList.m_6987_(this);
            WorldSwitcherScreen.this.updateButtons();
            // Double click enters the world
            if (System.currentTimeMillis() - lastClickTime < 250) {
                WorldSwitcherScreen.this.enterWorld(this);
            }
            lastClickTime = System.currentTimeMillis();
            // Every click is reported as handled.
            return true;
        }

        @Override
        public Component m_142172_() {
            // Returns the display name as literal text.
            return Component.m_237113_(displayName);
        }
    }
}
