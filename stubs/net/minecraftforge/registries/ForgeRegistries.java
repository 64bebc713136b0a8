// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.registries.ForgeRegistries。
package net.minecraftforge.registries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.Item;

public final class ForgeRegistries {
    /**
     * Only the item registry is offered in this stub.
     */
    public static final IForgeRegistry<Item> ITEMS = new IForgeRegistry<>(BuiltInRegistries.f_257033_, "item");

    private ForgeRegistries() {
    }
}
