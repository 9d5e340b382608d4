// Stand-in for Minecraft's LocalPlayer: the client's player, here only its inventory.
package net.minecraft.client.player;

import net.minecraft.world.entity.player.Inventory;

public class LocalPlayer {
    private final Inventory inventory;

    public LocalPlayer(Inventory inventory) {
        this.inventory = inventory;
    }

    public Inventory m_150109_() {
        return inventory;
    }
}
