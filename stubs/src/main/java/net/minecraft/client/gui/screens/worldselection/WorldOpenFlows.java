// Stand-in for the game (Minecraft): opens a singleplayer world from the saves folder.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.Minecraft;

import java.io.File;

public class WorldOpenFlows {
    private final Minecraft minecraft;

    public WorldOpenFlows(Minecraft minecraft) { this.minecraft = minecraft; }

    /** Starts the integrated server on saves/<levelId>; with no such world, runs onFail instead. */
    public void m_306404_(String levelId, Runnable onFail) {
        if (!new File(minecraft.f_91069_, "saves/" + levelId + "/level.dat").exists()) {
            onFail.run();
            return;
        }
        minecraft.startSingleplayer(levelId);
    }
}
