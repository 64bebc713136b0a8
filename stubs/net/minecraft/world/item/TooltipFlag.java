// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.TooltipFlag。
package net.minecraft.world.item;

public interface TooltipFlag {
    TooltipFlag NORMAL = () -> false;

    boolean isAdvanced();
}
