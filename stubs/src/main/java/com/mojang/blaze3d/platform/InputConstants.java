// Stand-in for the game (Minecraft): keyboard and mouse key codes.
package com.mojang.blaze3d.platform;

public class InputConstants {
    public enum Type { KEYSYM, SCANCODE, MOUSE }

    /** No key bound. */
    public static final Key f_84822_ = new Key(Type.KEYSYM, -1);

    public static class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() { return type; }

        public int m_84873_() { return value; }
    }
}
