// Stand-in for Forge: who a message is sent to.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

import java.util.function.Function;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(PacketTarget::new);
    private final Function<T, PacketTarget> target;

    private PacketDistributor(Function<T, PacketTarget> target) { this.target = target; }

    public PacketTarget with(T input) { return target.apply(input); }

    /** The player whose client gets the message. */
    public record PacketTarget(ServerPlayer player) {}
}
