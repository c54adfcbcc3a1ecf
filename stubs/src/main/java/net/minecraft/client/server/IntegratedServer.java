// Stand-in for the game (Minecraft): the server inside the client that runs a singleplayer world.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;
import net.minecraft.server.MinecraftServer;

import java.io.File;
import java.nio.file.Path;

public class IntegratedServer extends MinecraftServer {
    public IntegratedServer(File gameDirectory, Path worldDir, GameProfile owner) {
        super(gameDirectory, worldDir, owner);
    }
}
