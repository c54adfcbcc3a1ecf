/*
 * Runs after the edit-world screen's init and replaces the button labelled with the translation
 * key selectWorld.edit.backupFolder with one that opens the mod's own backup directory. The
 * directory comes from BkupsMod.config.backupPath, or "bkups" when no config is loaded. It is
 * resolved against the game directory through BkupsMod.resolvePath and created if absent before
 * its URI is passed to Util.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;

import java.io.File;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.EditWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(EditWorldScreen.class)
public abstract class EditWorldScreenMixin extends Screen {

    protected EditWorldScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void redirectOpenFolderButton(CallbackInfo ci) {

        // find the vanilla backup folder button by its translation key and replace it with one opening our folder
        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Button btn) {

                // Only translatable labels are compared, so a button whose label is plain text can
                // never match.
                if (btn.m_6035_().m_214077_() instanceof TranslatableContents tc) {

                    if (tc.m_237508_().equals("selectWorld.edit.backupFolder")) {
                        // The original stays in the children list with this flag cleared. The
                        // replacement is added next to it rather than in its place, built from the
                        // same label and the four values read from the original.
                        btn.f_93624_ = false;

                        Button customBtn = Button.m_253074_(
                                btn.m_6035_(),
                                (button) -> {
                                    // direct to the same path as the mod
                                    File rootGameDir = this.f_96541_.f_91069_;
                                    // A null config falls back to the relative name bkups, which
                                    // is still resolved against the game directory below.
                                    String configPath = BkupsMod.config != null ? BkupsMod.config.backupPath : "bkups";
                                    File bkupsDir = BkupsMod.resolvePath(rootGameDir, configPath);

                                    // The check runs on each click, so a directory deleted while
                                    // the screen is open is created again before it is opened.
                                    if (!bkupsDir.exists()) {
                                        bkupsDir.mkdirs();
                                    }
                                    Util.m_137581_().m_137648_(bkupsDir.toURI());
                                }
                        ).m_252987_(btn.m_252754_(), btn.m_252907_(), btn.m_5711_(), btn.m_93694_()).m_253136_();

                        this.m_142416_(customBtn);
                        // Stops at the first match, so only one button is ever replaced.
                        break;
                    }
                }
            }
        }
    }
}
