// Stand-in for the game (Minecraft): who runs a command, with what rights, and where its replies go.
package net.minecraft.commands;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

import java.util.Collection;
import java.util.function.Supplier;

public class CommandSourceStack implements SharedSuggestionProvider {
    private final CommandSource source;
    private final Entity entity;
    private final int permissionLevel;
    private final String textName;
    private final MinecraftServer server;

    public CommandSourceStack(CommandSource source, Entity entity, int permissionLevel, String textName, MinecraftServer server) {
        this.source = source;
        this.entity = entity;
        this.permissionLevel = permissionLevel;
        this.textName = textName;
        this.server = server;
    }

    public MinecraftServer m_81377_() { return server; }

    public Entity m_81373_() { return entity; }

    public String getTextName() { return textName; }

    public boolean m_6761_(int level) { return permissionLevel >= level; }

    /** A reply to whoever ran the command; one told to the ops is also logged on the console. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToOps) {
        Component text = message.get();
        source.m_213846_(text);
        if (broadcastToOps && source != server) {
            server.m_213846_(Component.m_237113_("[" + textName + ": ").m_7220_(text).m_130946_("]"));
        }
    }

    public void m_81352_(Component message) {
        source.m_213846_(Component.m_237119_().m_7220_(message).m_130940_(ChatFormatting.RED));
    }

    @Override
    public Collection<String> m_5982_() {
        return server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
    }

    /** The player that runs the command, if it is one. */
    public ServerPlayer getPlayer() { return entity instanceof ServerPlayer p ? p : null; }
}
