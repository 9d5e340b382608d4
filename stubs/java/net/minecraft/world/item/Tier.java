// Stand-in for Minecraft's Tier: a tool material tier (mining level).
package net.minecraft.world.item;

public interface Tier {
}
