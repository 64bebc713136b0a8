/*
 * Builds one JSON string for the config panel, holding the current config, every structure and
 * biome, and sorted enchantment and effect ids. build runs scan first, which walks a square of
 * chunks in each level. It fills a shared Scan with the dimensions where each structure and biome
 * was seen, plus one surface block per biome. structures and biomes then list every registry key,
 * sorted by id, and attach those findings. A failing scan is logged and its partial results are
 * kept, so the panel still gets all registry ids.
 */
package cn.ixvemex.magiczone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.Structure;

/**
 * 固定选项的"可选目录"——给配置面板用的 JSON。
 *
 * 附魔 / 效果 直接读 Minecraft 注册表。
 * 结构 / 群系 有两层：
 *   1. 全集 —— 注册表里全部结构/群系；
 *   2. 维度标注 —— 扫描各维度已加载区块的样本，标出在哪些维度见到过（没有标注 = 未发现）。
 *
 * 代表方块：群系 = 扫描到的该群系地表方块；结构 = 其可能群系（按 ID 排序）里第一个扫到地表方块的群系，
 * 都没扫到则取第一个群系。
 */
public final class OptionCatalog {
    /**
     * The distance covered on each side of the center chunk, so each level covers a 13x13 square
     * of 169 chunks, with 9 sample points per chunk.
     */
    private static final int SCAN_RADIUS_CHUNKS = 6;

    private OptionCatalog() {}

    /** 扫描结果：维度标注与代表方块。 */
    private static final class Scan {
        /**
         * Maps a structure id to the dimension ids where a sampled chunk held a non-null entry for
         * that structure.
         */
        final Map<String, Set<String>> structureDims = new HashMap<>();
        final Map<String, Set<String>> biomeDims = new HashMap<>();
        /**
         * Only the first block written for a biome is kept (putIfAbsent), so the result depends on
         * level and chunk iteration order.
         */
        final Map<String, String> biomeBlock = new HashMap<>();    // biomeId → 地表方块 id
        /**
         * Written in the same step as biomeBlock, so both always hold the same biome ids and this
         * tells which dimension the block came from.
         */
        final Map<String, String> biomeBlockDim = new HashMap<>(); // biomeId → 取到该地表方块的维度
    }

    /**
     * scan must run before structures and biomes, because both only read the Scan it returns.
     */
    public static String build(ServerPlayer player) {
        JsonObject root = new JsonObject();
        // The config is parsed first so it nests as a JSON object instead of an escaped string.
        root.add("config", JsonParser.parseString(ZoneConfig.toJsonString()));
        Scan scan = scan(player);
        root.add("structures", structures(player, scan));
        root.add("biomes", biomes(player, scan));
        root.add("enchantments", plain(BuiltInRegistries.f_256876_.m_6566_()));
        root.add("effects", plain(BuiltInRegistries.f_256974_.m_6566_()));
        return root.toString();
    }

    /**
     * 扫维度统计 + 代表方块采样:遍历各维度已加载的区块(玩家所在维度以玩家所在区块为中心,
     * 其他维度以 0,0 区块为中心),收集结构引用与每个区块 3x3 个样本点的群系与地表方块,收进 Scan。
     */
    private static Scan scan(ServerPlayer player) {
        Scan scan = new Scan();
        try {
            Registry<Structure> structureReg = player.m_284548_().m_9598_().m_175515_(Registries.f_256944_);
            Registry<Biome> biomeReg = player.m_284548_().m_9598_().m_175515_(Registries.f_256952_);
            for (ServerLevel level : player.f_8924_.m_129785_()) {
                String dim = level.m_46472_().m_135782_().toString();
                ServerChunkCache chunks = level.m_7726_();
                // Only the player's own level is centered on the player's chunk. For example, a
                // player in chunk (10,-3) gives x 4..16 and z -9..3, while every other level is
                // centered on chunk (0,0).
                int baseX = player.m_284548_() == level ? player.m_146902_().f_45578_ : 0;
                int baseZ = player.m_284548_() == level ? player.m_146902_().f_45579_ : 0;
                for (int dx = -SCAN_RADIUS_CHUNKS; dx <= SCAN_RADIUS_CHUNKS; dx++) {
                    for (int dz = -SCAN_RADIUS_CHUNKS; dz <= SCAN_RADIUS_CHUNKS; dz++) {
                        LevelChunk chunk = chunks.m_7131_(baseX + dx, baseZ + dz);
                        // Chunks with no loaded copy come back null and add nothing.
                        if (chunk == null) continue;
                        sampleChunk(level, chunk, dim, structureReg, biomeReg, scan);
                    }
                }
            }
        } catch (Exception e) {
            // One exception stops all remaining levels, but whatever was already recorded in scan
            // is still returned.
            MagicZoneMod.LOGGER.warn("扫描结构/群系的维度样本失败（面板照常打开，只是少标维度）", e);
        }
        return scan;
    }

    /** 单个区块入账:结构引用 + 3x3 地表采样(区块内坐标 2、8、14)。 */
    private static void sampleChunk(ServerLevel level, ChunkAccess chunk, String dim,
                                    Registry<Structure> structureReg, Registry<Biome> biomeReg, Scan scan) {
        for (Map.Entry<Structure, ?> entry : chunk.m_6633_().entrySet()) {
            ResourceLocation key = structureReg.m_7981_(entry.getKey());
            // Structures whose entry value is null, or that have no registry key, are not counted
            // as seen.
            if (key != null && entry.getValue() != null) {
                scan.structureDims.computeIfAbsent(key.toString(), k -> new HashSet<>()).add(dim);
            }
        }
        int minX = chunk.m_7697_().m_45604_();
        int minZ = chunk.m_7697_().m_45605_();
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                // i and j of 0, 1 and 2 give local offsets 2, 8 and 14, a 3x3 grid inside the
                // 16-block chunk.
                int lx = 2 + i * 6;
                int lz = 2 + j * 6;
                // The try is per point, so one failing sample does not drop the other eight.
                try {
                    // The biome is read at a fixed y of 64, not at the surface height found below.
                    Holder<Biome> biomeHolder = level.m_204166_(new BlockPos(minX + lx, 64, minZ + lz));
                    ResourceLocation biomeKey = biomeReg.m_7981_(biomeHolder.m_203334_());
                    if (biomeKey == null) continue;
                    String biomeId = biomeKey.toString();
                    scan.biomeDims.computeIfAbsent(biomeId, k -> new HashSet<>()).add(dim);
                    // 取地表方块:自表面往下找第一个非空气(最多跳过 4 格空气)
                    int surfaceY = chunk.m_5885_(Heightmap.Types.MOTION_BLOCKING, lx, lz);
                    // At most 4 heights are checked, going down from the heightmap value and
                    // stopping above the level's minimum y. For example, if the heightmap gives 70
                    // and 70 and 69 are air, the block at 68 is used. If all four are air, the
                    // point records a biome but no block.
                    for (int tries = 0; tries < 4 && surfaceY > level.m_141937_(); tries++) {
                        BlockState state = chunk.m_8055_(new BlockPos(minX + lx, surfaceY, minZ + lz));
                        if (state.m_60795_()) { surfaceY--; continue; }
                        ResourceLocation blockKey = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
                        if (blockKey != null) {
                            scan.biomeBlock.putIfAbsent(biomeId, blockKey.toString());
                            scan.biomeBlockDim.putIfAbsent(biomeId, dim);
                        }
                        // The loop stops at the first non-air block even when that block has no
                        // registry key.
                        break;
                    }
                } catch (Exception ignored) {
                    // 采样失败则跳过这一点
                }
            }
        }
    }

    /** 结构:全集 + 维度(扫描命中优先,否则用结构可能群系的命中维度) + 代表群系/代表方块。 */
    private static JsonArray structures(ServerPlayer player, Scan scan) {
        Registry<Structure> reg = player.m_284548_().m_9598_().m_175515_(Registries.f_256944_);
        Registry<Biome> biomeReg = player.m_284548_().m_9598_().m_175515_(Registries.f_256952_);
        JsonArray out = new JsonArray();
        for (ResourceLocation key : sorted(reg.m_6566_())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", key.toString());
            // The set is copied into a TreeSet, so the output is sorted and the fallback below
            // does not change the scan map.
            Set<String> dims = new TreeSet<>(scan.structureDims.getOrDefault(key.toString(), Set.of()));
            Structure structure = reg.m_7745_(key);
            String repBiome = null;
            if (structure != null) {
                List<String> biomeIds = new ArrayList<>();
                for (Holder<Biome> holder : structure.m_226559_().m_203614_().toList()) {
                    ResourceLocation bk = biomeReg.m_7981_(holder.m_203334_());
                    if (bk != null) biomeIds.add(bk.toString());
                }
                biomeIds.sort(Comparator.naturalOrder());
                // Only when no chunk referenced the structure are its dimensions taken as the
                // union of dimensions where any of its possible biomes was seen.
                if (dims.isEmpty()) {
                    for (String bk : biomeIds) {
                        dims.addAll(scan.biomeDims.getOrDefault(bk, Set.of()));
                    }
                }
                // 代表群系:第一个扫到地表方块的群系
                for (String bk : biomeIds) {
                    if (scan.biomeBlock.containsKey(bk)) { repBiome = bk; break; }
                }
                // This fallback biome has no block in scan, so the entry gets rep_biome but no
                // rep_block or rep_dim.
                if (repBiome == null && !biomeIds.isEmpty()) repBiome = biomeIds.get(0);
            }
            JsonArray dimArr = new JsonArray();
            dims.forEach(dimArr::add);
            o.add("dimensions", dimArr);
            if (repBiome != null) {
                o.addProperty("rep_biome", repBiome);
                String block = scan.biomeBlock.get(repBiome);
                if (block != null) {
                    o.addProperty("rep_block", block);
                    o.addProperty("rep_dim", scan.biomeBlockDim.get(repBiome));
                }
            }
            out.add(o);
        }
        return out;
    }

    /** 群系:全集 + 实际命中维度 + 地表代表方块(+取样维度)。 */
    private static JsonArray biomes(ServerPlayer player, Scan scan) {
        Registry<Biome> reg = player.m_284548_().m_9598_().m_175515_(Registries.f_256952_);
        JsonArray out = new JsonArray();
        for (ResourceLocation key : sorted(reg.m_6566_())) {
            JsonObject o = new JsonObject();
            o.addProperty("id", key.toString());
            JsonArray dims = new JsonArray();
            // Dimensions are sorted through a TreeSet; a biome never sampled gets an empty array.
            new TreeSet<>(scan.biomeDims.getOrDefault(key.toString(), Set.of())).forEach(dims::add);
            o.add("dimensions", dims);
            String block = scan.biomeBlock.get(key.toString());
            if (block != null) {
                o.addProperty("rep_block", block);
                o.addProperty("rep_dim", scan.biomeBlockDim.get(key.toString()));
            }
            out.add(o);
        }
        return out;
    }

    /**
     * Turns registry keys into a JSON array of id strings, sorted like every other list here.
     */
    private static JsonArray plain(Set<ResourceLocation> keys) {
        JsonArray out = new JsonArray();
        sorted(keys).forEach(k -> out.add(k.toString()));
        return out;
    }

    private static List<ResourceLocation> sorted(Set<ResourceLocation> keys) {
        List<ResourceLocation> out = new ArrayList<>(keys);
        // Sorting uses the full "namespace:path" string, so the order is the same on every call.
        out.sort(Comparator.comparing(ResourceLocation::toString));
        return out;
    }
}
