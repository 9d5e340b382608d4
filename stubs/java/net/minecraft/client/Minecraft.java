// Stand-in for Minecraft's client: the one game instance, its font, player, resources and current screen.
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.ResourceManager;

public class Minecraft {
    private static Minecraft instance;
    public final Font f_91062_ = new Font();
    public LocalPlayer f_91074_;
    private final ResourceManager resources;
    private final MinecraftServer server;
    private final int guiWidth;
    private final int guiHeight;
    private Screen screen;
    private Runnable onClose = () -> {};

    public Minecraft(ResourceManager resources, MinecraftServer server, LocalPlayer player, int guiWidth, int guiHeight) {
        this.resources = resources;
        this.server = server;
        this.f_91074_ = player;
        this.guiWidth = guiWidth;
        this.guiHeight = guiHeight;
        instance = this;
    }

    public static Minecraft m_91087_() {
        return instance;
    }

    public ResourceManager m_91098_() {
        return resources;
    }

    public MinecraftServer m_91092_() {
        return server;
    }

    /** Shows a screen at the GUI size; null closes the game. */
    public void m_91152_(Screen next) {
        screen = next;
        // Unlike Minecraft, where null returns to the game or to the title screen, this stub runs
        // the action given to onClose.
        if (next != null) next.init(this, guiWidth, guiHeight);
        else onClose.run();
    }

    public Screen screen() {
        return screen;
    }

    public void onClose(Runnable action) {
        onClose = action;
    }
}
