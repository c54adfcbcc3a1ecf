// Stand-in for the game (Minecraft): the server, running one world folder; a tick is one call of tickServer.
package net.minecraft.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.WorldData;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Queue;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import javax.imageio.ImageIO;

public class MinecraftServer implements CommandSource, Executor {
    private static final Logger LOGGER = LoggerFactory.getLogger("MinecraftServer");
    private final File serverDirectory;
    private final Path worldDir;
    private final GameProfile singleplayerProfile;
    private final PlayerList playerList = new PlayerList();
    private final List<ServerLevel> levels = List.of(new ServerLevel("minecraft:overworld"),
            new ServerLevel("minecraft:the_nether"), new ServerLevel("minecraft:the_end"));
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    /** What the console was sent. */
    public final List<Component> console = new CopyOnWriteArrayList<>();
    private Commands commands;
    private WorldData worldData;
    private long gameTime;
    private volatile boolean running;

    /** A null singleplayer profile makes a dedicated (multiplayer) server. */
    public MinecraftServer(File serverDirectory, Path worldDir, GameProfile singleplayerProfile) {
        this.serverDirectory = serverDirectory;
        this.worldDir = worldDir.toAbsolutePath().normalize();
        this.singleplayerProfile = singleplayerProfile;
    }

    /** Makes a new world folder: its level.dat, an icon and one region file of terrain. */
    public static void createWorld(Path worldDir, String levelName, long seed) throws IOException {
        Files.createDirectories(worldDir.resolve("region"));
        CompoundTag data = new CompoundTag();
        data.m_128359_("LevelName", levelName);
        data.putLong("LastPlayed", System.currentTimeMillis());
        data.putLong("Time", 0L);
        data.putByte("Difficulty", (byte) 2);
        data.putByte("hardcore", (byte) 0);
        data.putInt("DataVersion", 3700);
        CompoundTag version = new CompoundTag();
        version.m_128359_("Name", "1.20.4");
        version.putInt("Id", 3700);
        data.put("Version", version);
        CompoundTag worldGen = new CompoundTag();
        worldGen.putLong("seed", seed);
        data.put("WorldGenSettings", worldGen);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        NbtIo.m_128944_(root, worldDir.resolve("level.dat"));
        byte[] terrain = new byte[64 * 1024];
        new Random(seed).nextBytes(terrain);
        Files.write(worldDir.resolve("region/r.0.0.mca"), terrain);
        BufferedImage icon = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) icon.setRGB(x, y, 0xFF000000 | (int) (seed ^ x * 31 ^ y * 17) & 0xFFFFFF);
        ImageIO.write(icon, "png", worldDir.resolve("icon.png").toFile());
    }

    private CompoundTag readLevelDat() throws IOException {
        try (InputStream in = Files.newInputStream(worldDir.resolve("level.dat"))) {
            return NbtIo.m_128937_(in, NbtAccounter.m_301669_());
        }
    }

    /** Loads the world, fills a fresh dispatcher through RegisterCommandsEvent, then posts ServerStartedEvent. */
    public void start() {
        try {
            CompoundTag data = readLevelDat().m_128469_("Data");
            String name = data.m_128461_("LevelName");
            worldData = new WorldData(name.isEmpty() ? worldDir.getFileName().toString() : name);
            gameTime = data.m_128454_("Time");
            Files.writeString(worldDir.resolve("session.lock"), "\u2603", StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot load the world in " + worldDir, e);
        }
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.m_82094_()));
        ServerLifecycleHooks.setCurrentServer(this);
        running = true;
        LOGGER.info("Started the server on {}", worldDir);
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One tick: the queued tasks, then the START and END tick events. */
    public void tickServer() {
        // This tick updates no level and never autosaves, whereas the game's tick advances each
        // level and saves the world periodically.
        runTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        gameTime++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    public void runTasks() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) task.run();
    }

    /** Posts ServerStoppingEvent, lets the players go, saves, then posts ServerStoppedEvent. */
    public void stop() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : playerList.m_11314_()) playerList.remove(player);
        m_195514_(false, true, true);
        tasks.clear();
        LOGGER.info("Stopped the server");
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.setCurrentServer(null);
    }

    public boolean isRunning() { return running; }

    /** The profile of a player playing offline: its id follows from its name. */
    public static GameProfile offlineProfile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** A player joins with the given permission level; PlayerLoggedInEvent follows. */
    public ServerPlayer join(String name, int permissionLevel) { return join(name, permissionLevel, null); }

    /** A player joins from the given client (null for none), linked before PlayerLoggedInEvent. */
    public ServerPlayer join(String name, int permissionLevel, Executor client) {
        ServerPlayer player = new ServerPlayer(this, offlineProfile(name), permissionLevel);
        player.client = client;
        playerList.add(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void leave(ServerPlayer player) { playerList.remove(player); }

    /**
     * Always queues the task; the game runs it at once when called on the server thread or after
     * the server has stopped.
     */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Writes the world's level.dat with the time played; every other tag is kept. */
    public boolean m_195514_(boolean suppressLog, boolean flush, boolean force) {
        // Writes only level.dat and ignores flush and force, whereas the game also saves the
        // players and each level's chunks.
        try {
            CompoundTag root = readLevelDat();
            CompoundTag data = root.m_128469_("Data");
            data.putLong("LastPlayed", System.currentTimeMillis());
            data.putLong("Time", gameTime);
            root.put("Data", data);
            NbtIo.m_128944_(root, worldDir.resolve("level.dat"));
            if (!suppressLog) LOGGER.info("Saved the game");
            return true;
        } catch (IOException e) {
            LOGGER.error("Could not save the world", e);
            return false;
        }
    }

    public PlayerList m_6846_() { return playerList; }

    public boolean m_129792_() { return singleplayerProfile != null; }

    public GameProfile m_236731_() { return singleplayerProfile; }

    public boolean m_7779_(GameProfile profile) {
        return singleplayerProfile != null && singleplayerProfile.getName().equals(profile.getName());
    }

    public Commands m_129892_() { return commands; }

    public File m_6237_() { return serverDirectory; }

    public Iterable<ServerLevel> m_129785_() { return levels; }

    public Path m_129843_(LevelResource resource) { return worldDir.resolve(resource.m_78187_()).normalize(); }

    public WorldData m_129910_() { return worldData; }

    /** The console: no entity, permission level 4. */
    public CommandSourceStack m_129893_() { return new CommandSourceStack(this, null, 4, "Server", this); }

    @Override
    public void m_213846_(Component message) {
        console.add(message);
        LOGGER.info(message.getString());
    }
}
