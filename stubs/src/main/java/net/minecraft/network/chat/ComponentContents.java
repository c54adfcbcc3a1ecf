// Stand-in for the game (Minecraft): what a text component shows before its siblings.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The resolved text of these contents alone. */
    String resolve();
}
