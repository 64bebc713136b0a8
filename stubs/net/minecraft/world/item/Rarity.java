// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.Rarity。
package net.minecraft.world.item;

public enum Rarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC
}
