// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.enchantment.Enchantment。
package net.minecraft.world.item.enchantment;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;

public class Enchantment {
    public String m_44704_() {
        return Util.m_137492_("enchantment", BuiltInRegistries.f_256876_.m_7981_(this));
    }
}
