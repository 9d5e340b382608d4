// Stand-in for Minecraft's AbstractPackResources: a pack's id and built-in flag.
package net.minecraft.server.packs;

public abstract class AbstractPackResources implements PackResources {
    private final String name;
    private final boolean builtin;

    protected AbstractPackResources(String name, boolean builtin) {
        this.name = name;
        this.builtin = builtin;
    }

    @Override
    public String m_5542_() {
        return name;
    }

    @Override
    public boolean m_246538_() {
        return builtin;
    }
}
