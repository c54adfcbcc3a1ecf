// Stand-in for the game (Minecraft): the platform, which here records (and prints) what it is asked to open.
package net.minecraft;

import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Util {
    /** Every folder or link the game asked the platform to open, in order. */
    public static final List<URI> OPENED = new CopyOnWriteArrayList<>();

    /**
     * Always LINUX, whatever the host.
     */
    public static OS m_137581_() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void m_137648_(URI uri) {
            OPENED.add(uri);
            System.out.println("[platform] open " + uri);
        }
    }
}
