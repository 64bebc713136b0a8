// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.ServerLevelAccessor。
package net.minecraft.world.level;

public interface ServerLevelAccessor extends LevelAccessor {
}
