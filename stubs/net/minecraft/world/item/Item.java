// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.item.Item。
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.Util;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class Item implements ItemLike {
    private final int maxStackSize;
    private final Rarity rarity;
    private final String descriptionKind;

    public Item(Properties properties) {
        this(properties, "item");
    }

    /** descriptionKind：方块物品用 "block"。 */
    protected Item(Properties properties, String descriptionKind) {
        this.maxStackSize = properties.maxStackSize;
        this.rarity = properties.rarity;
        this.descriptionKind = descriptionKind;
    }

    public int getMaxStackSize() {
        return maxStackSize;
    }

    public Rarity getRarity() {
        return rarity;
    }

    @Override
    public Item m_5456_() {
        return this;
    }

    public String m_5524_() {
        return Util.m_137492_(descriptionKind, BuiltInRegistries.f_257033_.m_7981_(this));
    }

    /** 玩家拿着这件物品右键一只生物。 */
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public static class Properties {
        int maxStackSize = 64;
        Rarity rarity = Rarity.COMMON;

        public Properties() {
        }

        public Properties m_41487_(int size) {
            this.maxStackSize = size;
            return this;
        }

        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }
    }
}
