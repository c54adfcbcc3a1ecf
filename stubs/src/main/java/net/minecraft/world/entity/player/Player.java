// Stand-in for the game (Minecraft): a player, on the server or the client.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.Entity;

public abstract class Player extends Entity {
    private final GameProfile profile;

    protected Player(GameProfile profile) { this.profile = profile; }

    public GameProfile m_36316_() { return profile; }
}
