// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.effect.MobEffects（一小份原版药水效果）。
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class MobEffects {
    static {
        // Registers eleven effects by id only, without Minecraft's public fields.
        for (String id : new String[] {"speed", "mining_fatigue", "strength", "regeneration", "resistance",
                "water_breathing", "night_vision", "weakness", "poison", "slow_falling", "darkness"}) {
            BuiltInRegistries.register(BuiltInRegistries.f_256974_, "effect", new ResourceLocation(id), new MobEffect());
        }
    }

    private MobEffects() {
    }

    public static void bootstrap() {
    }
}
