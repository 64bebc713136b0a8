// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.Items（一小份原版物品）。
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Items {
    public static final Item f_41852_ = block("air");
    public static final Item STONE = block("stone");
    public static final Item DIRT = block("dirt");
    public static final Item GRASS_BLOCK = block("grass_block");
    public static final Item SAND = block("sand");
    public static final Item SCULK = block("sculk");
    public static final Item NETHERRACK = block("netherrack");
    public static final Item END_STONE = block("end_stone");
    public static final Item GLASS = block("glass");
    public static final Item DIAMOND = item("diamond", new Item(new Item.Properties()));
    public static final Item EMERALD = item("emerald", new Item(new Item.Properties()));
    public static final Item IRON_INGOT = item("iron_ingot", new Item(new Item.Properties()));
    public static final Item DIAMOND_SWORD = item("diamond_sword", new Item(new Item.Properties().m_41487_(1)));
    public static final Item DIAMOND_CHESTPLATE = item("diamond_chestplate", new Item(new Item.Properties().m_41487_(1)));
    public static final Item DIAMOND_BOOTS = item("diamond_boots", new Item(new Item.Properties().m_41487_(1)));
    public static final Item ZOMBIE_SPAWN_EGG = egg("zombie", EntityType.ZOMBIE);
    public static final Item SKELETON_SPAWN_EGG = egg("skeleton", EntityType.SKELETON);
    public static final Item CREEPER_SPAWN_EGG = egg("creeper", EntityType.CREEPER);
    public static final Item SPIDER_SPAWN_EGG = egg("spider", EntityType.SPIDER);
    public static final Item IRON_GOLEM_SPAWN_EGG = egg("iron_golem", EntityType.IRON_GOLEM);
    public static final Item PIG_SPAWN_EGG = egg("pig", EntityType.PIG);

    private Items() {
    }

    public static void bootstrap() {
    }

    private static Item block(String id) {
        // Block items are plain Item objects here, not BlockItem instances tied to a block as in
        // Minecraft.
        return item(id, new Item(new Item.Properties(), "block"));
    }

    private static Item egg(String mob, EntityType<?> type) {
        return item(mob + "_spawn_egg", new SpawnEggItem(type, new Item.Properties()));
    }

    private static Item item(String id, Item item) {
        return BuiltInRegistries.register(BuiltInRegistries.f_257033_, "item", new ResourceLocation(id), item);
    }
}
