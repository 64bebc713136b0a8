// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.LevelAccessor。
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;

public interface LevelAccessor extends BlockGetter {
    DifficultyInstance m_6436_(BlockPos pos);
}
