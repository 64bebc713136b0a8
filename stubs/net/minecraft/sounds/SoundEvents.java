// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.sounds.SoundEvents（模组用到的三个音效）。
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11852_ = new SoundEvent(new ResourceLocation("entity.enderman.teleport"));
    public static final SoundEvent f_11887_ = new SoundEvent(new ResourceLocation("block.enchantment_table.use"));
    public static final Holder.Reference<SoundEvent> f_12355_ =
            new Holder.Reference<>(null, new SoundEvent(new ResourceLocation("event.raid.horn")));

    private SoundEvents() {
    }
}
