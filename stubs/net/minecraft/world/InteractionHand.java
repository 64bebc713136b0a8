// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.InteractionHand。
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
