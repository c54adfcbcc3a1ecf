// Stand-in for Forge: events about the client's own connection to a server.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    /** Posted when the client leaves the world or server it was in. */
    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
