// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.chunk.LevelChunk（一个已加载区块，方块从世界读）。
package net.minecraft.world.level.chunk;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class LevelChunk extends ChunkAccess {
    private final ServerLevel level;
    private final ChunkPos pos;

    public LevelChunk(ServerLevel level, ChunkPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public ChunkPos m_7697_() {
        return pos;
    }

    @Override
    public BlockState m_8055_(BlockPos blockPos) {
        return level.m_8055_(blockPos);
    }

    @Override
    public Map<Structure, StructureStart> m_6633_() {
        Map<Structure, StructureStart> out = new LinkedHashMap<>();
        for (StructureStart start : level.m_215010_().starts()) {
            if (new ChunkPos(start.getMin()).equals(pos)) {
                out.putIfAbsent(start.getStructure(), start);
            }
        }
        return out;
    }

    @Override
    public int m_5885_(Heightmap.Types type, int localX, int localZ) {
        int x = pos.m_45604_() + localX;
        int z = pos.m_45605_() + localZ;
        // The heightmap type is ignored and every type finds the highest non-air block, while
        // Minecraft's types differ, for instance in whether leaves or fluids count.
        for (int y = level.m_151558_() - 1; y >= level.m_141937_(); y--) {
            if (!level.m_8055_(new BlockPos(x, y, z)).m_60795_()) {
                return y;
            }
        }
        return level.m_141937_() - 1;
    }
}
