// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.block.state.BlockState（每种方块一个状态）。
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    private final boolean air;
    private final boolean solid;
    private final boolean conductor;
    private final FluidState fluid;

    public BlockState(Block block, boolean air, boolean solid, boolean conductor, Fluid fluid) {
        this.block = block;
        this.air = air;
        this.solid = solid;
        this.conductor = conductor;
        this.fluid = new FluidState(fluid);
    }

    public boolean m_280555_() {
        return solid;
    }

    public Block m_60734_() {
        return block;
    }

    public boolean m_60795_() {
        return air;
    }

    /** 完整实心方块导红石；玻璃、空气、流体不导。 */
    public boolean m_60796_(BlockGetter level, BlockPos pos) {
        // Level and position are ignored and the flag fixed at construction is returned, unlike
        // Minecraft, whose per-block predicate receives both.
        return conductor;
    }

    public FluidState m_60819_() {
        return fluid;
    }
}
