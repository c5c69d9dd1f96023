// Stand-in for Minecraft's MultiPlayerGameMode: present while the player is in a world.
package net.minecraft.client.multiplayer;

public class MultiPlayerGameMode {
}
