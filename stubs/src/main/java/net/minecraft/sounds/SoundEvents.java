// Stand-in for the game (Minecraft): the game's sounds that the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class SoundEvents {
    public static final Holder.Reference<SoundEvent> f_12211_ = register("block.note_block.chime");
    public static final Holder.Reference<SoundEvent> f_12216_ = register("block.note_block.pling");

    private static Holder.Reference<SoundEvent> register(String id) {
        return new Holder.Reference<>(new SoundEvent(ResourceLocation.withDefaultNamespace(id)));
    }
}
