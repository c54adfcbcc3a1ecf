// Stand-in for the game (Minecraft): the client, with its game folder, screen, player and integrated server.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public class Minecraft implements Executor {
    private static Minecraft instance;
    public final File f_91069_;
    public final Font f_91062_ = new Font();
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    public LocalPlayer f_91074_;
    public ClientLevel f_91073_;
    public Screen f_91080_;
    /** The key bindings in the game's options. */
    public final List<KeyMapping> keyMappings = new ArrayList<>();
    public String playerName = "Player";
    private final TextureManager textureManager = new TextureManager();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private IntegratedServer singleplayerServer;
    /**
     * A fixed 427 by 240 size; the game scales it from the window.
     */
    private final int guiWidth = 427;
    private final int guiHeight = 240;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** Shows the screen and runs its init; with nothing to show and no world open, the title screen. */
    public void m_91152_(Screen screen) {
        while (screen != null && screen.getMixinTarget() != null) screen = screen.getMixinTarget();
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (f_91080_ != null) f_91080_.m_7861_();
        f_91080_ = screen;
        if (screen != null) screen.m_6575_(this, guiWidth, guiHeight);
    }

    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** One client tick: the queued tasks, the tick events around the screen's tick, and the integrated server's tick. */
    public void runTick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (singleplayerServer != null) singleplayerServer.tickServer();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    public boolean m_91091_() { return singleplayerServer != null; }

    public IntegratedServer m_91092_() { return singleplayerServer; }

    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this); }

    public TextureManager m_91097_() { return textureManager; }

    /** Starts the integrated server on saves/<levelId> and joins it as its owner. */
    public void startSingleplayer(String levelId) {
        IntegratedServer server = new IntegratedServer(f_91069_, new File(f_91069_, "saves/" + levelId).toPath(),
                MinecraftServer.offlineProfile(playerName));
        server.start();
        singleplayerServer = server;
        joinServer(server, 0);
    }

    /** Joins a running server as this client's player, with the given permission level. */
    public ServerPlayer joinServer(MinecraftServer server, int permissionLevel) {
        ServerPlayer player = server.join(playerName, permissionLevel, this);
        f_91074_ = new LocalPlayer(player.m_36316_(), new ClientPacketListener(server, player), permissionLevel);
        f_91073_ = new ClientLevel();
        m_91152_(null);
        return player;
    }

    /** Leaves the world (stopping the integrated server, if any) and shows the title screen. */
    public void m_293444_() {
        if (f_91074_ != null) {
            MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
            f_91074_.f_108617_.getServer().leave(f_91074_.f_108617_.getPlayer());
        }
        if (singleplayerServer != null) singleplayerServer.stop();
        singleplayerServer = null;
        f_91074_ = null;
        f_91073_ = null;
        m_91152_(new TitleScreen());
    }
}
