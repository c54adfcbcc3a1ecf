// Stand-in for Forge: the side this game runs as, set when the mods are loaded.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Mutable, with a CLIENT default, in this stub; in Forge it is final and comes from the
     * loader.
     */
    public static Dist dist = Dist.CLIENT;
}
