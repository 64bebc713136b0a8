// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.LivingEntity。
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;

public class LivingEntity extends Entity {
    public int f_20916_;
    public int f_20917_;
    private float health;
    private boolean dead;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();

    public LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.health = type.getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (f_20916_ > 0) {
            f_20916_--;
        }
        Iterator<MobEffectInstance> it = effects.values().iterator();
        while (it.hasNext()) {
            if (!it.next().tick()) {
                it.remove();
            }
        }
    }

    public void setHealth(float health) {
        this.health = Math.max(0, Math.min(health, m_6095_().getMaxHealth()));
        this.dead = this.health <= 0;
    }

    @Override
    public boolean m_6084_() {
        return !m_213877_() && !dead;
    }

    public boolean m_7292_(MobEffectInstance instance) {
        effects.put(instance.getEffect(), instance);
        return true;
    }

    public boolean m_21195_(MobEffect effect) {
        return effects.remove(effect) != null;
    }

    public MobEffectInstance getEffect(MobEffect effect) {
        return effects.get(effect);
    }

    /** 受伤：先问 LivingAttackEvent（被取消则无效），血量归零即死亡。 */
    public boolean hurt(DamageSource source, float amount) {
        if (!m_6084_() || MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) {
            return false;
        }
        // The full amount is subtracted with no armor, absorption or invulnerability-time check,
        // unlike Minecraft, where hits during the invulnerability window are ignored or reduced.
        health -= amount;
        f_20916_ = 10;
        f_20917_ = 10;
        if (health <= 0) {
            health = 0;
            die(source);
        }
        return true;
    }

    /** 死亡：LivingDeathEvent（被取消则留一口气），再 LivingDropsEvent，掉落物落地、实体移出世界。 */
    public void die(DamageSource source) {
        // A cancelled death raises health to at least 1 in this stub; in Forge, cancelling only
        // makes die return early and leaves health as it was.
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) {
            health = Math.max(health, 1);
            return;
        }
        dead = true;
        List<ItemEntity> drops = new ArrayList<>();
        if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)) && m_9236_() instanceof ServerLevel level) {
            for (ItemEntity drop : drops) {
                level.m_7967_(drop);
            }
        }
        removeAfterDeath();
    }

    /** 死后移出世界；玩家留在世界里等复活。 */
    protected void removeAfterDeath() {
        m_146870_();
    }
}
