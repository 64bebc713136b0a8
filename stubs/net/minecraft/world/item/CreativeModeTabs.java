// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.CreativeModeTabs（几个原版创造物品栏的键）。
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(new ResourceLocation("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> COMBAT = key("combat");
    public static final ResourceKey<CreativeModeTab> f_256869_ = key("tools_and_utilities");
    public static final ResourceKey<CreativeModeTab> SPAWN_EGGS = key("spawn_eggs");

    private CreativeModeTabs() {
    }

    public static List<ResourceKey<CreativeModeTab>> allTabs() {
        return List.of(COMBAT, f_256869_, SPAWN_EGGS);
    }

    private static ResourceKey<CreativeModeTab> key(String id) {
        return ResourceKey.create(REGISTRY, new ResourceLocation(id));
    }
}
