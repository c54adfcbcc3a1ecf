// Stand-in for the game (Minecraft): the world as the client holds it while one is open.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
