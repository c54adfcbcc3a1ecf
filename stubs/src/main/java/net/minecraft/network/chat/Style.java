// Stand-in for the game (Minecraft): the colour, formats and click and hover events of text.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style f_131099_ = new Style(null, false, false, null, null);

    private final Integer color;
    private final boolean bold;
    private final boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(Integer color, boolean bold, boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public Style m_178520_(int rgb) { return new Style(rgb, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131136_(Boolean bold) { return new Style(color, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131162_(Boolean underlined) { return new Style(color, bold, underlined, clickEvent, hoverEvent); }
    public Style m_131142_(ClickEvent event) { return new Style(color, bold, underlined, event, hoverEvent); }
    public Style m_131144_(HoverEvent event) { return new Style(color, bold, underlined, clickEvent, event); }

    public Style m_131140_(ChatFormatting format) {
        if (format.isColor()) return m_178520_(format.getColor());
        if (format == ChatFormatting.BOLD) return m_131136_(true);
        if (format == ChatFormatting.UNDERLINE) return m_131162_(true);
        return this;
    }

    public Integer getColor() { return color; }
    public boolean isBold() { return bold; }
    public boolean isUnderlined() { return underlined; }
    public ClickEvent getClickEvent() { return clickEvent; }
    public HoverEvent getHoverEvent() { return hoverEvent; }
}
