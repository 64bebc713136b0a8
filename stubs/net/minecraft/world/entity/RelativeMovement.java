// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.RelativeMovement。
package net.minecraft.world.entity;

public enum RelativeMovement {
    X,
    Y,
    Z,
    Y_ROT,
    X_ROT
}
