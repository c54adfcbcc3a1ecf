/*
 * Adds the mod's buttons to the pause menu once its init finishes: a backups-menu button, a
 * quick-backup button that submits "bk", a world-switcher button in singleplayer and, when
 * permitted, a button that cycles the layout. It first scans the existing buttons by translation
 * key. The return-to-game button's position anchors the new buttons, and the return-to-menu button
 * is what the world switcher later clicks to leave. The layout index is kept in BkupsMod.config
 * and read on every init, so the cycle button saves it and then calls m_232761_.
 */
package com.bk.bkups.mixin;

import com.bk.bkups.BkupsMod;
import com.bk.bkups.BkupsModClient;
import com.bk.bkups.client.BackupSelectionScreen;
import com.bk.bkups.client.WorldSwitcherScreen;

import java.util.Objects;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.level.storage.LevelResource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PauseScreen.class)
public class PauseScreenMixin extends Screen {

    /**
     * Reset at the start of each init, so a reference from an earlier init is never reused when
     * the key is not found this time.
     */
    private Button bkupsSaveAndQuitButton = null;

    protected PauseScreenMixin(Component title) {
        super(title);
    }

    @Inject(method = "init", at = @At("TAIL"))
    private void addPauseButtons(CallbackInfo ci) {
        this.bkupsSaveAndQuitButton = null;

        // Stays null if no button carries menu.returnToGame, and the anchor values below then fall
        // back to offsets from the screen size.
        Button returnButton = null;

        for (GuiEventListener child : this.m_6702_()) {
            if (child instanceof Button btn) {

                if (btn.m_6035_().m_214077_() instanceof TranslatableContents tc) {
                    if (tc.m_237508_().equals("menu.returnToGame")) {
                        returnButton = btn;
                    }
                    if (tc.m_237508_().equals("menu.returnToMenu")) {
                        this.bkupsSaveAndQuitButton = btn;
                    }
                }
            }
        }

        // check conditions for admin rights
        boolean hasPerms = this.f_96541_.m_91091_() || BkupsModClient.isAdmin
                || (this.f_96541_.f_91074_ != null && this.f_96541_.f_91074_.m_20310_(4));
        // This is the same call as the first permission condition, so in singleplayer hasPerms is
        // always true.
        boolean isSingleplayer = this.f_96541_.m_91091_();

        // cycle to the next button layout
        if (hasPerms) {
            // Only created when hasPerms is true, so players without permission cannot change the
            // shared layout index.
            this.m_142416_(Button.m_253074_(Component.m_237113_("🔃"), (button) -> {
                if (BkupsMod.config != null) {
                    // 4 layouts in singleplayer, 3 in multiplayer
                    int maxLayouts = isSingleplayer ? 4 : 3;
                    // The modulus wraps the index, e.g. 2 becomes 0 in multiplayer. A 3 saved in
                    // singleplayer becomes (3 + 1) % 3 = 1 on the next multiplayer click.
                    BkupsMod.config.pauseButtonLayout = (BkupsMod.config.pauseButtonLayout + 1) % maxLayouts;
                    BkupsMod.config.save();
                    // The config is saved before this call, so the rebuilt buttons read the new
                    // index.
                    this.m_232761_();
                }
            }).m_252987_(5, this.f_96544_ - 25, 20, 20).m_253136_());
        }

        // button anchor positions
        int y = (returnButton != null) ? returnButton.m_252907_() : this.f_96544_ / 4 + 24 - 16;
        int retX = (returnButton != null) ? returnButton.m_252754_() : this.f_96543_ / 2 - 100;
        int retW = (returnButton != null) ? returnButton.m_5711_() : 200;

        // With the fallback on a 400-wide screen, retX = 100 and retW = 200, so xRight = 304,
        // xLeft = 76, xLeft2 = 52 and xRight2 = 328. Each 24 step leaves a 4 gap beside a 20-wide
        // button.
        int xRight = retX + retW + 4; // close to right side
        int xLeft = retX - 24; // close to left side
        int xLeft2 = retX - 48; // further left
        int xRight2 = xRight + 24; // further right

        // worldX and worldY stay 0 in multiplayer, where no world button is created.
        int worldX = 0, worldY = 0, menuX = 0, menuY = 0, quickX = 0, quickY = 0;
        // With no config the layout is 0, which takes the default branch.
        int layout = BkupsMod.config != null ? BkupsMod.config.pauseButtonLayout : 0;

        // layout slots depend on whether it's singleplayer or multiplayer
        if (isSingleplayer) {
            switch (layout) {
                // Listed first but also catches 0 and any index outside 1 to 3.
                default: // default: world switcher = far left, menu/quick backup = next left
                    worldX = xLeft2;
                    worldY = y;
                    menuX = xLeft;
                    menuY = y;
                    quickX = xLeft;
                    quickY = y + 24;
                    break;
                // The world button moves in to xLeft, and the other two move to the right column.
                case 1: // default swapped
                    worldX = xLeft;
                    worldY = y;
                    menuX = xRight;
                    menuY = y;
                    quickX = xRight;
                    quickY = y + 24;
                    break;
                case 2: // totally mirrored
                    worldX = xRight;
                    worldY = y;
                    menuX = xLeft;
                    menuY = y;
                    quickX = xLeft;
                    quickY = y + 24;
                    break;
                // All three sit to the right of the anchor, with the world button one column
                // further out.
                case 3: // final, straight right
                    worldX = xRight2;
                    worldY = y;
                    menuX = xRight;
                    menuY = y;
                    quickX = xRight;
                    quickY = y + 24;
                    break;
            }
        } else {
            // A 3 saved in singleplayer has no case here and falls to default, the same placement
            // as 0.
            switch (layout) {
                default: // default, stacked on the right
                    menuX = xRight;
                    menuY = y;
                    quickX = xRight;
                    quickY = y + 24;
                    break;
                // The only layout where quick backup shares row y instead of sitting 24 below the
                // menu button.
                case 1: // split left and right
                    menuX = xRight;
                    menuY = y;
                    quickX = xLeft;
                    quickY = y;
                    break;
                case 2: // stacked on the left
                    menuX = xLeft;
                    menuY = y;
                    quickX = xLeft;
                    quickY = y + 24;
                    break;
            }
        }

        // One tooltip instance is shared by both buttons when permission is lacking.
        Tooltip noPermsTooltip = Tooltip.m_257550_(Component.m_237115_("text.bkups.tooltip.no_admin"));

        // backups button
        Button menuBtn = Button
                .m_253074_(Component.m_237115_("text.bkups.gui.menu_button"),
                        button -> this.f_96541_.m_91152_(new BackupSelectionScreen(this, true)))
                .m_252987_(menuX, menuY, 20, 20).m_253136_();
        // Without permission the button is still added, with this flag set to false and the
        // no_admin tooltip attached.
        menuBtn.f_93623_ = hasPerms;

        if (!hasPerms) {
            menuBtn.m_257544_(noPermsTooltip);
        }
        this.m_142416_(menuBtn);

        // quick backup button
        Button quickBtn = Button.m_253074_(
                // quick button
                Component.m_237115_("text.bkups.gui.quick_bk_button"),
                button -> {
                    // Does nothing if there is no local player when the button is clicked.
                    if (this.f_96541_.f_91074_ != null) {
                        this.f_96541_.f_91074_.f_108617_.m_246623_("bk");
                    }
                }).m_252987_(quickX, quickY, 20, 20).m_253136_();
        quickBtn.f_93623_ = hasPerms;

        if (!hasPerms) {
            quickBtn.m_257544_(noPermsTooltip);
        } else {
            quickBtn.m_257544_(Tooltip.m_257550_(Component.m_237115_("text.bkups.tooltip.quick_backup")));
        }
        this.m_142416_(quickBtn);

        // world switcher button
        if (isSingleplayer) {
            // Copied to a local so the lambda keeps the button found in this init, even after a
            // later init resets the field.
            Button sqBtn = this.bkupsSaveAndQuitButton;

            // icon-only button, the tooltip describes it
            Button worldBtn = Button
                    .m_253074_(Component.m_237113_("🍔"),
                            button -> this.f_96541_.m_91152_(new WorldSwitcherScreen(this, null, Component.m_237115_("text.bkups.world_switcher.title"),
                                    () -> triggerSaveAndQuit(sqBtn))))
                    .m_252987_(worldX, worldY, 20, 20).m_253136_();
            // The switcher gets this screen as its parent, null in the second slot, and a callback
            // that leaves through triggerSaveAndQuit.
            this.m_142416_(worldBtn);
            worldBtn.m_257544_(
                    Tooltip.m_257550_(Component.m_237115_("text.bkups.world_switcher.tooltip_all")));
        }
    }

    /**
     * Leaves by sending a click with button 0 to the midpoint of the captured button, e.g. values
     * 100, 200, 120 and 20 give the point 200.0, 130.0. Without that button it calls m_293444_ on
     * the client directly.
     */
    private void triggerSaveAndQuit(Button sqBtn) {
        if (sqBtn != null) {
            sqBtn.m_6375_(sqBtn.m_252754_() + sqBtn.m_5711_() / 2.0, sqBtn.m_252907_() + sqBtn.m_93694_() / 2.0, 0);
        } else {
            this.f_96541_.m_293444_();
        }
    }

    private String getCurrentWorldFolderName() {
        try {
            return Objects.requireNonNull(this.f_96541_.m_91092_()).m_129843_(LevelResource.f_78182_).getFileName().toString();
        } catch (Exception e) {
            return "";
        }
    }

}
