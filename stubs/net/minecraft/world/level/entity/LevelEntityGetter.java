// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.entity.LevelEntityGetter。
package net.minecraft.world.level.entity;

public interface LevelEntityGetter<T> {
    Iterable<T> m_142273_();
}
