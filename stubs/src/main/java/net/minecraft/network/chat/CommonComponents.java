// Stand-in for the game (Minecraft): the game's shared button labels.
package net.minecraft.network.chat;

public class CommonComponents {
    public static final Component f_130657_ = Component.m_237115_("gui.yes");
    public static final Component f_130658_ = Component.m_237115_("gui.no");
    public static final Component f_286989_ = Component.m_237115_("gui.ok");
}
