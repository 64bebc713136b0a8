// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.sounds.SoundSource。
package net.minecraft.sounds;

public enum SoundSource {
    HOSTILE,
    PLAYERS
}
