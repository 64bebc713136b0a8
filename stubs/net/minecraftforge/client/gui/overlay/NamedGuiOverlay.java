// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.client.gui.overlay.NamedGuiOverlay。
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/**
 * No overlay renderer.
 */
public record NamedGuiOverlay(ResourceLocation id) {
}
