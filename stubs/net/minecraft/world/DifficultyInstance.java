// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.DifficultyInstance（某处的局部难度）。
package net.minecraft.world;

public class DifficultyInstance {
}
