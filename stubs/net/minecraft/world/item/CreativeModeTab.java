// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.CreativeModeTab。
package net.minecraft.world.item;

public class CreativeModeTab {
}
