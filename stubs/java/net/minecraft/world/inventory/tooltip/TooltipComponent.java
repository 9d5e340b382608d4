// Stand-in for Minecraft's TooltipComponent: extra tooltip content (none exists here).
package net.minecraft.world.inventory.tooltip;

public interface TooltipComponent {
}
