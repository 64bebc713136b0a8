// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.levelgen.structure.StructureStart。
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;

/** 一处结构实例：结构 + 它占的方块范围（两角都含）。 */
public class StructureStart {
    public static final StructureStart INVALID_START = new StructureStart(null, null, null);

    private final Structure structure;
    private final BlockPos min;
    private final BlockPos max;

    public StructureStart(Structure structure, BlockPos min, BlockPos max) {
        this.structure = structure;
        this.min = min;
        this.max = max;
    }

    public Structure getStructure() {
        return structure;
    }

    public BlockPos getMin() {
        return min;
    }

    public boolean contains(BlockPos pos) {
        return structure != null
                && pos.m_123341_() >= min.m_123341_() && pos.m_123341_() <= max.m_123341_()
                && pos.m_123342_() >= min.m_123342_() && pos.m_123342_() <= max.m_123342_()
                && pos.m_123343_() >= min.m_123343_() && pos.m_123343_() <= max.m_123343_();
    }

    /**
     * Valid means having a structure; Minecraft instead checks that the start has pieces.
     */
    public boolean m_73603_() {
        return structure != null;
    }
}
