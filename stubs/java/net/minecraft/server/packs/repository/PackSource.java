// Stand-in for Minecraft's PackSource: where a pack comes from (only BUILT_IN here).
package net.minecraft.server.packs.repository;

public final class PackSource {
    public static final PackSource f_10528_ = new PackSource();

    private PackSource() {
    }
}
