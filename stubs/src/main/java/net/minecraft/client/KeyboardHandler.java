// Stand-in for the game (Minecraft): the clipboard, which here records (and prints) what it is given.
package net.minecraft.client;

public class KeyboardHandler {
    private volatile String clipboard = "";

    public void m_90911_(String text) {
        clipboard = text;
        System.out.println("[clipboard] " + text);
    }

    public String getClipboard() { return clipboard; }
}
