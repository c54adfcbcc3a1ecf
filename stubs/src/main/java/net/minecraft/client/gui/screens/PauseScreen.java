// Stand-in for the game (Minecraft): the pause menu, with its back-to-game and save-and-quit buttons.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237115_("menu.game"));
        this.showPauseMenu = showPauseMenu;
    }

    /**
     * This stub builds only these two buttons; the game's pause menu has more.
     */
    @Override
    protected void m_7856_() {
        if (!showPauseMenu) return;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.returnToGame"), b -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 24 - 16, 204, 20).m_253136_());
        // Saves, leaves the world and shows the title screen.
        m_142416_(Button.m_253074_(Component.m_237115_("menu.returnToMenu"), b -> {
            b.f_93623_ = false;
            f_96541_.m_293444_();
        }).m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 120 - 16, 204, 20).m_253136_());
    }
}
