// Stand-in for the game (Minecraft): the game's edit-world screen, with its button that opens the game's backups folder.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.Util;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import java.io.File;

public class EditWorldScreen extends Screen {
    public EditWorldScreen() { super(Component.m_237115_("selectWorld.edit")); }

    /**
     * This stub has only the backups button; the game's edit-world screen has more.
     */
    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("selectWorld.edit.backupFolder"), b -> {
            File backups = new File(f_96541_.f_91069_, "backups");
            backups.mkdirs();
            Util.m_137581_().m_137648_(backups.toURI());
        }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
    }
}
