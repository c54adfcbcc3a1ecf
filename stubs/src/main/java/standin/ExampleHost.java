// Stand-in for the game's launcher: the example host, which plays one singleplayer world from a terminal.
package standin;

import com.mojang.brigadier.suggestion.Suggestion;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLPaths;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Arguments: game folder (default run), world id (default World), player name (default Player).
 * Loads the mods into the client, opens the world under saves/ (creating it when missing), joins as
 * its owner and ticks 20 times a second. Each line typed is run as the player's chat command and
 * each line the player receives is printed; a line ending in a Tab lists the completions instead.
 * "stop" or the end of input quits the world.
 */
public final class ExampleHost {
    private static final String END = "\u0000end";

    private ExampleHost() {}

    public static void main(String[] args) throws Exception {
        Path gameDir = Path.of(args.length > 0 ? args[0] : "run").toAbsolutePath().normalize();
        String levelId = args.length > 1 ? args[1] : "World";
        FMLPaths.setGameDir(gameDir);
        Minecraft minecraft = new Minecraft(gameDir.toFile());
        if (args.length > 2) minecraft.playerName = args[2];
        ModLoader.loadMods(Dist.CLIENT);

        Path world = gameDir.resolve("saves").resolve(levelId);
        if (!Files.exists(world.resolve("level.dat"))) MinecraftServer.createWorld(world, levelId, new Random().nextLong());
        minecraft.m_231466_().m_306404_(levelId, () -> { throw new IllegalStateException("No world " + levelId); });
        ClientPacketListener connection = minecraft.f_91074_.f_108617_;
        // Formatting codes are dropped from the printed text.
        connection.getPlayer().display = line -> System.out.println(line.replaceAll("\u00a7.", ""));
        System.out.println("Playing " + world + " as " + minecraft.playerName + ". Type commands such as /bk or /bkup status; stop quits.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line = in.readLine(); line != null; line = in.readLine()) lines.add(line);
            } catch (Exception ignored) {
            }
            lines.add(END);
        }, "stdin");
        reader.setDaemon(true);
        reader.start();

        long next = System.nanoTime();
        while (true) {
            // One line a tick, so a command runs on the server before the next line is read.
            String line = lines.poll();
            if (line != null) {
                String command = line.trim();
                if (line.equals(END) || command.equals("stop")) break;
                String text = line.stripLeading().replaceFirst("^/", "");
                if (text.endsWith("\t")) {
                    // A line ending in a Tab lists the completions for what was typed before it.
                    List<String> options = connection.getServer().m_129892_().m_82094_()
                            .getCompletionSuggestions(text.substring(0, text.length() - 1), connection.getPlayer().m_20203_())
                            .join().getList().stream().map(Suggestion::getText).toList();
                    System.out.println(options.isEmpty() ? "(no completions)" : String.join("  ", options));
                } else if (!command.isEmpty()) connection.m_246623_(text.trim());
            }
            minecraft.runTick();
            next += TimeUnit.MILLISECONDS.toNanos(50);
            long wait = next - System.nanoTime();
            if (wait > 0) TimeUnit.NANOSECONDS.sleep(wait);
        }
        minecraft.m_293444_();
        // Pruning that the last backup started runs on the common pool; it is let finish.
        ForkJoinPool.commonPool().awaitQuiescence(30, TimeUnit.SECONDS);
        System.out.println("Left the world.");
    }
}
