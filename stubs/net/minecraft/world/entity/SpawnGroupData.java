// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.SpawnGroupData。
package net.minecraft.world.entity;

public interface SpawnGroupData {
}
