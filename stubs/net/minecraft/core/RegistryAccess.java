// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.RegistryAccess（数据包注册表：群系、结构、结构集；像原版一样没有以 Level 为项的维度表）。
package net.minecraft.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;

/**
 * A concrete class holding its own map of registries, whereas Minecraft's RegistryAccess is an
 * interface over registries loaded from data packs.
 */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<E>> key) {
        Registry<E> registry = (Registry<E>) registries.get(key);
        if (registry == null) {
            throw new IllegalStateException("Missing registry: " + key);
        }
        return registry;
    }

    /** 一小份原版世界生成数据。 */
    public static RegistryAccess vanilla() {
        // Builds a fixed set of eight biomes and six structures, each structure alone in its set
        // with weight 1; Minecraft's worldgen registries hold far more entries, read from data
        // packs.
        RegistryAccess access = new RegistryAccess();
        Registry<Biome> biomes = access.add(new Registry<>(Registries.f_256952_));
        Registry<Structure> structures = access.add(new Registry<>(Registries.f_256944_));
        Registry<StructureSet> sets = access.add(new Registry<>(Registries.f_256998_));
        biome(biomes, "plains", Blocks.GRASS_BLOCK, Blocks.DIRT);
        biome(biomes, "forest", Blocks.GRASS_BLOCK, Blocks.DIRT);
        biome(biomes, "desert", Blocks.SAND, Blocks.SAND);
        biome(biomes, "ocean", Blocks.SAND, Blocks.SAND);
        biome(biomes, "deep_cold_ocean", Blocks.SAND, Blocks.SAND);
        biome(biomes, "deep_dark", Blocks.SCULK, Blocks.STONE);
        biome(biomes, "nether_wastes", Blocks.NETHERRACK, Blocks.NETHERRACK);
        biome(biomes, "the_end", Blocks.END_STONE, Blocks.END_STONE);
        structure(structures, sets, "strongholds", "stronghold", biomes, "plains", "forest", "desert", "ocean", "deep_cold_ocean", "deep_dark");
        structure(structures, sets, "ancient_cities", "ancient_city", biomes, "deep_dark");
        structure(structures, sets, "villages", "village_plains", biomes, "plains");
        structure(structures, sets, "ocean_monuments", "monument", biomes, "ocean", "deep_cold_ocean");
        structure(structures, sets, "nether_complexes", "fortress", biomes, "nether_wastes");
        structure(structures, sets, "end_cities", "end_city", biomes, "the_end");
        return access;
    }

    private <E> Registry<E> add(Registry<E> registry) {
        registries.put(registry.key(), registry);
        return registry;
    }

    private static void biome(Registry<Biome> biomes, String id, Block top, Block under) {
        biomes.register(new ResourceLocation(id), new Biome(top, under));
    }

    private static void structure(Registry<Structure> structures, Registry<StructureSet> sets, String setId, String id,
                                  Registry<Biome> biomes, String... biomeIds) {
        List<Holder<Biome>> holders = new ArrayList<>();
        for (String biomeId : biomeIds) {
            holders.add(biomes.getHolder(new ResourceLocation(biomeId)));
        }
        Holder<Structure> holder = structures.register(new ResourceLocation(id), new Structure(HolderSet.direct(holders)));
        sets.register(new ResourceLocation(setId), new StructureSet(List.of(new StructureSet.StructureSelectionEntry(holder, 1))));
    }
}
