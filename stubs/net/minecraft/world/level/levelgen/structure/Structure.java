// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.level.levelgen.structure.Structure。
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.HolderSet;
import net.minecraft.world.level.biome.Biome;

/**
 * Concrete here; Minecraft's Structure is abstract.
 */
public class Structure {
    private final HolderSet<Biome> biomes;

    public Structure(HolderSet<Biome> biomes) {
        this.biomes = biomes;
    }

    /** 可能生成在哪些群系。 */
    public HolderSet<Biome> m_226559_() {
        return biomes;
    }
}
