// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.effect.MobEffectInstance。
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;
    private final boolean visible;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        // The ambient flag is dropped.
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.visible = visible;
    }

    public MobEffect getEffect() {
        return effect;
    }

    public int getDuration() {
        return duration;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public boolean isVisible() {
        return visible;
    }

    /** 过一刻；返回是否还在生效。 */
    public boolean tick() {
        // Only counts down; Minecraft also applies the effect and never ends a -1 duration.
        return --duration > 0;
    }
}
