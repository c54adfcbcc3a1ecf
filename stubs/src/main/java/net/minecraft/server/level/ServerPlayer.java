// Stand-in for the game (Minecraft): a player on the server; what it is sent is kept as text.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

public class ServerPlayer extends Player implements CommandSource {
    private final MinecraftServer server;
    private final int permissionLevel;
    public final List<Component> chat = new CopyOnWriteArrayList<>();
    public final List<Component> actionBar = new CopyOnWriteArrayList<>();
    public final List<String> sounds = new CopyOnWriteArrayList<>();
    /** The commands the client was last told it may use. */
    public volatile List<String> knownCommands = List.of();
    /** Where the client shows each line it receives, if anywhere. */
    public volatile Consumer<String> display;
    /** The client this player plays on, which runs what the server sends it; null for none. */
    public volatile Executor client;

    public ServerPlayer(MinecraftServer server, GameProfile profile, int permissionLevel) {
        super(profile);
        this.server = server;
        this.permissionLevel = permissionLevel;
    }

    public MinecraftServer getServer() { return server; }

    @Override
    public void m_213846_(Component message) { m_5661_(message, false); }

    public void m_5661_(Component message, boolean actionBarLine) {
        (actionBarLine ? actionBar : chat).add(message);
        Consumer<String> out = display;
        if (out != null) out.accept((actionBarLine ? "[action bar] " : "") + message.getString());
    }

    /**
     * Volume and source are ignored here; the game sends both to the client with the sound.
     */
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(sound.m_11660_().toString());
        Consumer<String> out = display;
        if (out != null) out.accept("[sound] " + sound.m_11660_() + " pitch " + pitch);
    }

    @Override
    public CommandSourceStack m_20203_() {
        return new CommandSourceStack(this, this, permissionLevel, m_36316_().getName(), server);
    }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }
}
