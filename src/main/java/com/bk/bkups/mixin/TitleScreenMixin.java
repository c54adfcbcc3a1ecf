/*
 * When WorldSwitcherScreen.pendingWorldToLoad holds a level id, the title screen's init consumes
 * it and hands it to m_306404_ on m_231466_(), along with a callback that sets a new TitleScreen.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.client.WorldSwitcherScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(TitleScreen.class)
public class TitleScreenMixin {

    @Inject(method = "init", at = @At("TAIL"))
    private void bkupsLoadPendingWorld(CallbackInfo ci) {
        String levelId = WorldSwitcherScreen.pendingWorldToLoad;
        if (levelId != null) {
            // Cleared before loading, so a later title screen init, such as the one from the
            // callback, cannot load the same world again.
            WorldSwitcherScreen.pendingWorldToLoad = null;
            Minecraft mc = Minecraft.m_91087_();

            // defer loading until after the screen has initialised
            mc.execute(() -> {
                mc.m_231466_().m_306404_(levelId, () -> {
                    mc.m_91152_(new TitleScreen());
                });
            });
        }
    }
}
