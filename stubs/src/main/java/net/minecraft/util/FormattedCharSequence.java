// Stand-in for the game (Minecraft): one line of text as the font lays it out.
package net.minecraft.util;

/**
 * The game's interface has no text(); it feeds styled characters to a sink instead.
 */
public interface FormattedCharSequence {
    String text();
}
