// Stand-in for the game (Minecraft): one dimension of the running world.
package net.minecraft.server.level;

public class ServerLevel {
    /** While set, the game does not save this level. */
    public boolean f_8564_;

    private final String dimension;

    public ServerLevel(String dimension) { this.dimension = dimension; }

    public String dimension() { return dimension; }
}
