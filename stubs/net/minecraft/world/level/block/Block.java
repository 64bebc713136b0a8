// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.block.Block。
package net.minecraft.world.level.block;

import net.minecraft.world.level.ItemLike;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block implements ItemLike {
    private final BlockState defaultState;

    /** solid：能当地面；fluid：方块里的流体（没有传 null）。 */
    public Block(boolean air, boolean solid, boolean conductor, Fluid fluid) {
        this.defaultState = new BlockState(this, air, solid, conductor, fluid);
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    /** 同 id 的物品；没有则是空气物品。 */
    @Override
    public Item m_5456_() {
        // Matches by id on each call; Minecraft caches the item mapped from the block's BlockItem.
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        Item item = id == null ? null : BuiltInRegistries.f_257033_.m_7745_(id);
        return item == null ? Items.f_41852_ : item;
    }
}
