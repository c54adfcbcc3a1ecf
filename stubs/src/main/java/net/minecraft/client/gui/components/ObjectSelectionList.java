// Stand-in for the game (Minecraft): a scrolling list of rows, one of which may be selected.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the game, this list ignores the mouse wheel, keeping the interface default that declines
 * every scroll.
 */
public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> implements Renderable, GuiEventListener {
    protected final Minecraft f_93386_;
    protected final int f_93618_;
    private final int height;
    private final int y;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private double scrollAmount;
    private E selected;

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        this.f_93386_ = minecraft;
        this.f_93618_ = width;
        this.height = height;
        this.y = y;
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return entries; }

    protected void m_93516_() {
        entries.clear();
        selected = null;
    }

    protected int m_7085_(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public void m_93410_(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, Math.max(0, entries.size() * itemHeight + 4 - height)));
    }

    public E m_93511_() { return selected; }

    public void m_6987_(E entry) { selected = entry; }

    public int m_5759_() { return 220; }

    protected int m_5756_() { return f_93618_ / 2 + 124; }

    /** The top of the row with the given index, as currently scrolled. */
    public int getRowTop(int index) { return y + 4 - (int) scrollAmount + index * itemHeight; }

    /**
     * This stub draws every row, even ones scrolled out of view, with no background, selection
     * outline or scroll bar.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int left = f_93618_ / 2 - m_5759_() / 2;
        for (int i = 0; i < entries.size(); i++) {
            int top = getRowTop(i);
            boolean hovering = mouseX >= left && mouseX < left + m_5759_() && mouseY >= top && mouseY < top + itemHeight;
            entries.get(i).m_6311_(graphics, i, top, left, m_5759_(), itemHeight - 4, mouseX, mouseY, hovering, partialTick);
        }
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y && mouseY < y + height && mouseX >= 0 && mouseX < f_93618_;
    }

    /** A click on a row goes to that row's entry. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Unlike the game, any mouse button reaches the entry here.
        if (!m_5953_(mouseX, mouseY)) return false;
        int left = f_93618_ / 2 - m_5759_() / 2;
        if (mouseX < left || mouseX >= left + m_5759_()) return false;
        int index = (int) Math.floor((mouseY - getRowTop(0)) / itemHeight);
        if (index < 0 || index >= entries.size()) return false;
        return entries.get(index).m_6375_(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovering, float partialTick);

        public abstract Component m_142172_();
    }
}
