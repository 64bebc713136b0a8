// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.event.entity.living.LivingAttackEvent（可取消：取消则这次伤害无效）。
package net.minecraftforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

public class LivingAttackEvent extends Event {
    private final LivingEntity entity;
    private final DamageSource source;
    /**
     * Kept but never exposed; Forge offers getAmount.
     */
    private final float amount;

    public LivingAttackEvent(LivingEntity entity, DamageSource source, float amount) {
        this.entity = entity;
        this.source = source;
        this.amount = amount;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public DamageSource getSource() {
        return source;
    }

    @Override
    public boolean isCancelable() {
        return true;
    }
}
