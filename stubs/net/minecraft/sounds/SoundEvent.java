// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.sounds.SoundEvent。
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
