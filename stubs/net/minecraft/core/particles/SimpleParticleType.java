// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.particles.SimpleParticleType。
package net.minecraft.core.particles;

public class SimpleParticleType implements ParticleOptions {
}
