// Stand-in for the game (Minecraft): the font, measuring each character as 6 pixels wide.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import java.util.ArrayList;
import java.util.List;

public class Font {
    private static final int CHAR_WIDTH = 6;

    /** Formatting codes (a section sign and the letter after it) take no width. */
    public int m_92895_(String text) {
        String plain = text.replaceAll("\u00a7.", "");
        return plain.codePointCount(0, plain.length()) * CHAR_WIDTH;
    }

    public String m_92834_(String text, int width) {
        StringBuilder out = new StringBuilder();
        for (int cp : text.codePoints().toArray()) {
            if (m_92895_(out.toString() + Character.toString(cp)) > width) break;
            out.appendCodePoint(cp);
        }
        return out.toString();
    }

    /** Wraps the text into lines no wider than width, breaking between words. */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : text.getString().split(" ")) {
            if (line.length() > 0 && m_92895_(line + " " + word) > width) {
                String done = line.toString();
                lines.add(() -> done);
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            // A word wider than width stays whole on its line; the game splits it.
            line.append(word);
        }
        String last = line.toString();
        lines.add(() -> last);
        return lines;
    }
}
