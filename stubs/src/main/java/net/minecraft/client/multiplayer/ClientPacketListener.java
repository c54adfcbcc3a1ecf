// Stand-in for the game (Minecraft): the client's connection to the server it plays on.
package net.minecraft.client.multiplayer;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ClientPacketListener {
    private final MinecraftServer server;
    private final ServerPlayer player;

    public ClientPacketListener(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public MinecraftServer getServer() { return server; }

    /** This client's player as the server knows it. */
    public ServerPlayer getPlayer() { return player; }

    /** The server runs the command, without its slash, as this player on its next tick. */
    public void m_246623_(String command) {
        server.execute(() -> server.m_129892_().performPrefixedCommand(player.m_20203_(), command));
    }
}
