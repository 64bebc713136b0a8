// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.enchantment.Enchantments（一小份原版附魔）。
package net.minecraft.world.item.enchantment;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public final class Enchantments {
    static {
        // Registers only these fourteen, unlike Minecraft, which registers every vanilla
        // enchantment.
        for (String id : new String[] {"protection", "feather_falling", "depth_strider", "frost_walker",
                "sharpness", "smite", "bane_of_arthropods", "looting", "efficiency", "silk_touch",
                "unbreaking", "fortune", "power", "mending"}) {
            BuiltInRegistries.register(BuiltInRegistries.f_256876_, "enchantment", new ResourceLocation(id), new Enchantment());
        }
    }

    private Enchantments() {
    }

    public static void bootstrap() {
    }
}
