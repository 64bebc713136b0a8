// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.registries.BuiltInRegistries，装着一小份原版内容。
package net.minecraft.core.registries;

import net.minecraft.Util;
import net.minecraft.core.Registry;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> f_256975_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("block")), new ResourceLocation("air"));
    public static final Registry<Item> f_257033_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("item")), new ResourceLocation("air"));
    public static final Registry<EntityType<?>> f_256780_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("entity_type")), new ResourceLocation("pig"));
    public static final Registry<Enchantment> f_256876_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("enchantment")));
    public static final Registry<MobEffect> f_256974_ = new Registry<>(ResourceKey.createRegistryKey(new ResourceLocation("mob_effect")));

    static {
        // 触发各原版内容类的登记
        Blocks.bootstrap();
        Items.bootstrap();
        EntityType.bootstrap();
        Enchantments.bootstrap();
        MobEffects.bootstrap();
    }

    private BuiltInRegistries() {
    }

    /** 登记一条原版内容，并按 id 给当前语言补上英文名（iron_golem → Iron Golem）。 */
    public static <T> T register(Registry<? super T> registry, String kind, ResourceLocation id, T value) {
        // Unlike Minecraft, which reads display names from language files, this also writes a
        // title-cased English name under the description id whenever the current language lacks
        // one.
        registry.register(id, value);
        if (!Language.getInstance().has(Util.m_137492_(kind, id))) {
            StringBuilder name = new StringBuilder();
            for (String word : id.m_135815_().split("_")) {
                if (!word.isEmpty()) {
                    name.append(name.length() == 0 ? "" : " ").append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
                }
            }
            Language.getInstance().put(Util.m_137492_(kind, id), name.toString());
        }
        return value;
    }
}
