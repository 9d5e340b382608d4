// Stand-in for Minecraft's AbstractPackResources: the base of a pack's resources.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
    protected AbstractPackResources(String name, boolean builtin) {
    }
}
