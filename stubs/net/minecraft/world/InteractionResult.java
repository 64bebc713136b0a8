// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.InteractionResult。
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    PASS,
    FAIL
}
