// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.material.FluidState。
package net.minecraft.world.level.material;

public final class FluidState {
    private final Fluid fluid;

    public FluidState(Fluid fluid) {
        this.fluid = fluid;
    }

    public boolean m_192917_(Fluid other) {
        return fluid == other;
    }

    public boolean m_76178_() {
        // Null means empty here, not Fluids.EMPTY.
        return fluid == null;
    }
}
