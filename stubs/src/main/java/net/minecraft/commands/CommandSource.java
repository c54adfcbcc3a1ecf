// Stand-in for the game (Minecraft): whoever receives the replies of a command, a player or the console.
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    void m_213846_(Component message);
}
