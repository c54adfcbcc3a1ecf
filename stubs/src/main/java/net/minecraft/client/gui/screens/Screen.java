// Stand-in for the game (Minecraft): a screen with its widgets; init builds them, render draws nothing.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Renderable;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.network.chat.Component;
import standin.Mixins;

import java.util.ArrayList;
import java.util.List;

public class Screen implements Renderable, GuiEventListener {
    protected final Component f_96539_;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    public int f_96543_;
    public int f_96544_;
    private List<GuiEventListener> children = new ArrayList<>();
    private List<Renderable> renderables = new ArrayList<>();
    /** For a mixin's view of a game screen: that screen, whose state the view shares. */
    private Screen mixinTarget;

    protected Screen(Component title) { this.f_96539_ = title; }

    public Component getTitle() { return f_96539_; }

    /** Sets the screen up at the given size, then builds its widgets. */
    public final void m_6575_(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_232761_();
    }

    /** The window changed size: the screen is set up again at the new size. */
    public void m_6574_(Minecraft minecraft, int width, int height) { m_6575_(minecraft, width, height); }

    protected void m_7856_() {}

    /** Clears the widgets and runs init again; the injected init handlers of the mixins run at its end. */
    protected void m_232761_() {
        if (mixinTarget != null) {
            mixinTarget.m_232761_();
            return;
        }
        children.clear();
        renderables.clear();
        m_7856_();
        Mixins.afterInit(this);
    }

    protected <T extends GuiEventListener & Renderable> T m_142416_(T widget) {
        renderables.add(widget);
        children.add(widget);
        return widget;
    }

    protected <T extends GuiEventListener> T m_7787_(T widget) {
        children.add(widget);
        return widget;
    }

    public List<? extends GuiEventListener> m_6702_() { return children; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public void m_7861_() {}

    public void m_86600_() {}

    public boolean m_7043_() { return true; }

    /**
     * Draws nothing in this stub; the game's screen draws its background here.
     */
    public void m_280273_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {}

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        for (Renderable renderable : new ArrayList<>(renderables)) renderable.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** The first child that takes the click handles it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_6375_(mouseX, mouseY, button)) return true;
        }
        return false;
    }

    /**
     * The game asks only the first child under the mouse; this stub tries each child under it
     * until one takes the scroll.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (GuiEventListener child : new ArrayList<>(children)) {
            if (child.m_5953_(mouseX, mouseY) && child.m_6050_(mouseX, mouseY, scrollX, scrollY)) return true;
        }
        return false;
    }

    public Screen getMixinTarget() { return mixinTarget; }

    /** Lets a mixin's view see this screen's state: its game, size, font and widget lists. */
    public void shareStateWith(Screen view) {
        view.mixinTarget = this;
        view.f_96541_ = f_96541_;
        view.f_96547_ = f_96547_;
        view.f_96543_ = f_96543_;
        view.f_96544_ = f_96544_;
        view.children = children;
        view.renderables = renderables;
    }
}
