// Stand-in for the game (Minecraft): something on a screen that takes mouse input.
package net.minecraft.client.gui.components.events;

public interface GuiEventListener {
    default boolean m_6375_(double mouseX, double mouseY, int button) { return false; }

    default boolean m_6050_(double mouseX, double mouseY, double scrollX, double scrollY) { return false; }

    default boolean m_5953_(double mouseX, double mouseY) { return false; }
}
