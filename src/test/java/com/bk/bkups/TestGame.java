package com.bk.bkups;

import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLPaths;

import standin.ModLoader;

/**
 * A game on the stand-in for one test: a fresh game folder, the mod loaded as Forge loads it (once
 * per test run, as the game loads its mods once) and the settings read anew from that folder.
 */
public class TestGame implements AutoCloseable {
    public final Path dir;
    public final Minecraft mc;

    /**
     * The game folder is set before the client and the mods start, and the settings are read last,
     * so every path lands in this test's folder and nothing an earlier test saved carries over.
     */
    public TestGame(Path dir) {
        this.dir = dir;
        FMLPaths.setGameDir(dir);
        this.mc = new Minecraft(dir.toFile());
        ModLoader.loadMods(Dist.CLIENT);
        BkupsMod.config = ModConfig.load();
    }

    public Path createWorld(String id) throws IOException {
        Path world = dir.resolve("saves").resolve(id);
        // Every world gets seed 42; ClientScreensTest reads it back after a restore and after a
        // rename.
        MinecraftServer.createWorld(world, id, 42L);
        return world;
    }

    /** Creates the world saves/<id> and plays it as its owner. */
    public ServerPlayer play(String id) throws IOException {
        createWorld(id);
        // Fails the test at once if the world cannot be opened.
        mc.m_231466_().m_306404_(id, () -> fail("No world " + id));
        return player();
    }

    public ServerPlayer player() { return mc.f_91074_.f_108617_.getPlayer(); }

    public MinecraftServer server() { return mc.f_91074_.f_108617_.getServer(); }

    /** Sends a command (without its slash) as the client's player and ticks once, so the server runs it. */
    public void command(String command) {
        mc.f_91074_.f_108617_.m_246623_(command);
        tick(1);
    }

    /** Runs a command as the given source on the server's next tick, and ticks once. */
    public void commandAs(CommandSourceStack source, String command) {
        server().execute(() -> server().m_129892_().performPrefixedCommand(source, command));
        tick(1);
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) mc.runTick();
    }

    /** Ticks until the condition holds, as work done off the game's thread finishes; fails after 10 s. */
    public void tickUntil(BooleanSupplier done) {
        // 10,000 ms from now; each round sleeps 5 ms so work off the game's thread gets time to
        // finish.
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("Timed out");
            mc.runTick();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Every chat line the player was sent, as text. */
    public List<String> chat() { return player().chat.stream().map(Component::getString).toList(); }

    public String lastChat() {
        List<String> chat = chat();
        // An empty chat gives "", so a startsWith check keeps waiting instead of throwing.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1);
    }

    /** The widget on the screen shown whose message reads the given text. */
    @SuppressWarnings("unchecked")
    public <T extends AbstractWidget> T widget(String text) {
        for (GuiEventListener child : mc.f_91080_.m_6702_()) {
            if (child instanceof AbstractWidget w && w.m_6035_().getString().equals(text)) return (T) w;
        }
        // fail always throws; its generic return type only lets it stand as the T returned here.
        return fail("No widget '" + text + "' on " + mc.f_91080_.getClass().getSimpleName());
    }

    /** Clicks the middle of the widget on the screen shown; true when something took the click. */
    public boolean click(AbstractWidget widget) {
        // Button 0 at the centre, e.g. x 87 with width 20 gives 97.0.
        return mc.f_91080_.m_6375_(widget.m_252754_() + widget.m_5711_() / 2.0, widget.m_252907_() + widget.m_93694_() / 2.0, 0);
    }

    public boolean click(String text) { return click(widget(text)); }

    @Override
    public void close() {
        // Only disconnects when f_91074_ is set, so a test that never joined a world still closes.
        if (mc.f_91074_ != null) mc.m_293444_();
    }
}
