// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.chunk.ChunkAccess。
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public abstract class ChunkAccess implements BlockGetter {
    public abstract ChunkPos m_7697_();

    /** 起点落在本区块里的结构。 */
    public abstract Map<Structure, StructureStart> m_6633_();

    /** 该列最高一个方块的 y（区块内坐标）。 */
    public abstract int m_5885_(Heightmap.Types type, int localX, int localZ);
}
