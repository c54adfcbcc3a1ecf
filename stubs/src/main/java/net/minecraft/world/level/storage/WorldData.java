// Stand-in for the game (Minecraft): the settings of the running world, as read from its level.dat.
package net.minecraft.world.level.storage;

public class WorldData {
    private final String levelName;

    public WorldData(String levelName) { this.levelName = levelName; }

    public String m_5462_() { return levelName; }
}
