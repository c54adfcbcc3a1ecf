// Stand-in for the game (Minecraft): the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public final ClientPacketListener f_108617_;
    /** The permission level that the server told this client. */
    private final int permissionLevel;

    public LocalPlayer(GameProfile profile, ClientPacketListener connection, int permissionLevel) {
        super(profile);
        this.f_108617_ = connection;
        this.permissionLevel = permissionLevel;
    }

    @Override
    public CommandSourceStack m_20203_() { return f_108617_.getPlayer().m_20203_(); }

    @Override
    public boolean m_20310_(int level) { return permissionLevel >= level; }
}
