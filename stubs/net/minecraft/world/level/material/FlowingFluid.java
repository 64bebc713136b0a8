// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.material.FlowingFluid。
package net.minecraft.world.level.material;

public class FlowingFluid extends Fluid {
}
