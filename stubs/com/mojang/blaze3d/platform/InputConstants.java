// Stand-in for Blaze3D's InputConstants: key types and keys; a key is down while it is in the
// window's pressedKeys.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    private InputConstants() {
    }

    public static boolean isKeyDown(Window window, int key) {
        return window.pressedKeys.contains(key);
    }

    public enum Type {
        KEYSYM,
        SCANCODE,
        MOUSE;

        /**
         * A new Key each call; Minecraft caches one.
         */
        public Key getOrCreate(int keyCode) {
            return new Key(this, keyCode);
        }
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
