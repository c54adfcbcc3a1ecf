// Stand-in for the game (Minecraft): something in the world that can run commands.
package net.minecraft.world.entity;

import net.minecraft.commands.CommandSourceStack;

public abstract class Entity {
    public abstract CommandSourceStack m_20203_();

    public abstract boolean m_20310_(int level);
}
