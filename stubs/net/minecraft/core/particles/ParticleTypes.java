// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.particles.ParticleTypes。
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final SimpleParticleType f_123755_ = new SimpleParticleType();

    private ParticleTypes() {
    }
}
