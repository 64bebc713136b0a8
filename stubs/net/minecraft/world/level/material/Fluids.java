// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.material.Fluids。
package net.minecraft.world.level.material;

public final class Fluids {
    public static final FlowingFluid WATER = new FlowingFluid();
    public static final FlowingFluid f_76195_ = new FlowingFluid();

    private Fluids() {
    }
}
