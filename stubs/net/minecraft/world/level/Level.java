// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.Level。
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.f_256858_, new ResourceLocation("the_end"));

    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private final RegistryAccess registryAccess;
    private RandomSource random = RandomSource.create(System.nanoTime());
    protected long gameTime;

    protected Level(boolean clientSide, ResourceKey<Level> dimension, RegistryAccess registryAccess) {
        this.f_46443_ = clientSide;
        this.dimension = dimension;
        this.registryAccess = registryAccess;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RegistryAccess m_9598_() {
        return registryAccess;
    }

    public RandomSource m_213780_() {
        return random;
    }

    /** 换一个随机源（测试用它固定掷骰结果）。 */
    public void setRandom(RandomSource random) {
        this.random = random;
    }

    public long m_46467_() {
        // Reads the field directly, while Minecraft reads the game time from its level data.
        return gameTime;
    }

    /** 在某处放音效；替身不出声，只接受调用。 */
    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }
}
