/*
 * Adds a backups button to the world selection screen after its init. The button opens
 * BackupSelectionScreen with this screen passed as the only argument, unlike the pause menu, which
 * also passes true.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.client.BackupSelectionScreen;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SelectWorldScreen.class)
public class SelectWorldScreenMixin extends Screen {

    protected SelectWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addBackupButton(CallbackInfo ci) {
        // positioned top right
        int x = this.f_96543_ / 2 + 104;
        // x is 104 right of centre, e.g. 344 on a 480-wide screen, while y stays fixed at 22
        // whatever the height.
        int y = 22;

        this.m_142416_(Button.m_253074_(Component.m_237115_("text.bkups.gui.backups_button"), (button) -> {
            this.f_96541_.m_91152_(new BackupSelectionScreen(this));
        }).m_252987_(x, y, 60, 20).m_253136_());
    }
}
