// Stand-in for Forge: a message received; its context is handed to the message's consumer.
package net.minecraftforge.event.network;

public class CustomPayloadEvent {
    public static class Context {}
}
