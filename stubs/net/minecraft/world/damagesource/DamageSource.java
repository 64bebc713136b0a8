// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.damagesource.DamageSource（只记造成伤害的实体）。
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;

/**
 * Built from a causing entity alone. Minecraft's DamageSource also takes a damage type.
 */
public class DamageSource {
    private final Entity causingEntity;

    /** causingEntity：最终负责的实体（攻击者，或投射物的主人）；环境伤害传 null。 */
    public DamageSource(@Nullable Entity causingEntity) {
        this.causingEntity = causingEntity;
    }

    public Entity m_7639_() {
        return causingEntity;
    }
}
