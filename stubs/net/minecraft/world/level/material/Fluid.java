// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.material.Fluid。
package net.minecraft.world.level.material;

public class Fluid {
}
