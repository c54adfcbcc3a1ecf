// Stand-in for the game (Minecraft): the drawing surface of a screen, which draws nothing here but keeps the text drawn.
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GuiGraphics {
    /** Each text drawn (formatting codes left out), with the x and y it was drawn at; centred text gives its centre. */
    public final Map<String, int[]> drawn = new LinkedHashMap<>();

    private int text(Font font, String text, int x, int y) {
        drawn.put(text.replaceAll("\u00a7.", ""), new int[]{x, y});
        return x + font.m_92895_(text);
    }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {}
    public void m_280637_(int x, int y, int width, int height, int color) {}
    public void m_280588_(int x1, int y1, int x2, int y2) {}
    public void m_280618_() {}
    public void m_280653_(Font font, Component text, int x, int y, int color) { text(font, text.getString(), x, y); }
    public void m_280137_(Font font, String text, int x, int y, int color) { text(font, text, x, y); }
    public int m_280488_(Font font, String text, int x, int y, int color) { return text(font, text, x, y); }
    public int m_280430_(Font font, Component text, int x, int y, int color) { return text(font, text.getString(), x, y); }
    public void m_280557_(Font font, Component text, int x, int y) { text(font, text.getString(), x, y); }
    /**
     * Unlike the other text calls, tooltip lines are not kept in drawn; the game draws them.
     */
    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int x, int y) {}
    public void m_280163_(ResourceLocation texture, int x, int y, float u, float v, int width, int height, int texWidth, int texHeight) {}
}
