// Stand-in for Forge: the server that is running now, if any.
package net.minecraftforge.server;

import net.minecraft.server.MinecraftServer;

public class ServerLifecycleHooks {
    private static volatile MinecraftServer currentServer;

    public static MinecraftServer getCurrentServer() { return currentServer; }

    /** Called by the server as it starts and after it stops. */
    public static void setCurrentServer(MinecraftServer server) { currentServer = server; }
}
