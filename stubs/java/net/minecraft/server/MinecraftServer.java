// Stand-in for the single-player server: only its server-data resources are used.
package net.minecraft.server;

import net.minecraft.server.packs.resources.ResourceManager;

public class MinecraftServer {
    private final ResourceManager resources;

    public MinecraftServer(ResourceManager resources) {
        this.resources = resources;
    }

    public ResourceManager m_177941_() {
        return resources;
    }
}
