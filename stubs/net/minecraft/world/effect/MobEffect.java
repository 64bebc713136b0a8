// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.effect.MobEffect。
package net.minecraft.world.effect;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;

public class MobEffect {
    public String m_19481_() {
        return Util.m_137492_("effect", BuiltInRegistries.f_256974_.m_7981_(this));
    }
}
