// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.registries.IForgeRegistry（包着一个原版注册表）。
package net.minecraftforge.registries;

import net.minecraft.core.Registry;

/**
 * A record here, where Forge's is an interface.
 */
public record IForgeRegistry<T>(Registry<T> vanilla, String descriptionKind) {
}
