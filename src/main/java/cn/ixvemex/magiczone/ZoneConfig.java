/*
 * Reads zone definitions from magiczone.json in the config directory, validates them into
 * immutable records, and publishes them as one volatile snapshot that callers fetch through get().
 * load() writes a sample file on first run and falls back to an empty snapshot on any error.
 * save() parses JSON sent from the panel, swaps the snapshot, then writes the normalized form back
 * through toJsonString(). parse() turns loose Gson objects into Zone records, dropping bad entries
 * one at a time with a warning, and canonical() normalizes resource ids. load, save and
 * toJsonString share the class lock, so a save cannot interleave with a load.
 */
package cn.ixvemex.magiczone;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * 禁魔结界配置：读取/写入配置目录下的 magiczone.json。
 *
 * <p>每条结界区声明*区域条件*和*触发动作*。触发动作有两类：
 * <ul>
 *   <li>{@code disabled_enchantments}：复用 {@link TagSeal} 的校验/削弱引擎，区域内附魔就地削弱；</li>
 *   <li>{@code effects}：给进入区域的玩家施加药水效果。</li>
 * </ul>
 * 一个结界区至少要落在一个结构、一个群系或一个维度上，否则加载期整条拒收。
 * 运行时是整个 {@link RuntimeConfig} 原子替换的快照。
 */
public final class ZoneConfig {

    /** 区域药水效果：{@code amplifier} 0 起，药水等级 = amplifier + 1。 */
    public record EffectDef(ResourceLocation id, int amplifier, int durationTicks, boolean particles) {}

    /**
     * 一条结界区（不可变快照）。
     *
     * @param structures        结构条件：玩家身处其中即命中
     * @param biomes            群系条件：站在这片群系就算在区内
     * @param dimensions        维度条件：小写的维度 id，{@code "*"} 表示任意维度
     * @param sealedEnchantIds  区内削弱附魔的规范化 id 集（非法项加载期已丢弃）
     * @param effects           进区施加的药水效果
     * @param enterMessage      入区提示（空串=静默）
     * @param exitMessage       出区提示
     */
    public record Zone(String name,
                       List<ResourceLocation> structures,
                       List<ResourceLocation> biomes,
                       List<String> dimensions,
                       Set<String> sealedEnchantIds,
                       List<EffectDef> effects,
                       String enterMessage,
                       String exitMessage) {}

    /**
     * 运行期配置快照（不可变）。{@link #EMPTY} 兜底：文件缺失/解析失败时结界功能静默关闭。
     *
     * @param checkIntervalTicks 玩家检测间隔（tick），默认 10
     */
    public record RuntimeConfig(List<Zone> zones, int checkIntervalTicks) {
        /**
         * No zones and an interval of 10, the same default parse uses when check_interval_ticks is
         * absent, so an empty config never matches any player.
         */
        public static final RuntimeConfig EMPTY = new RuntimeConfig(List.of(), 10);
    }

    /** 当前生效的配置快照（单引用原子替换，读写无锁读取安全）。 */
    private static volatile RuntimeConfig current = RuntimeConfig.EMPTY;

    /**
     * Only static members; the class is never instantiated.
     */
    private ZoneConfig() {}

    /**
     * Returns whichever snapshot was last published; a caller that reads it twice may see two
     * different snapshots if load or save runs in between.
     */
    public static RuntimeConfig get() {
        return current;
    }

    // --- JSON 模型（Gson 反序列化用，宽松解析、加载期校验） ---

    private static final class JsonZone {
        /**
         * Field names match the JSON keys verbatim because the Gson instance keeps default naming;
         * any field is null when its key is missing from the file.
         */
        String name;
        List<String> structures;
        List<String> biomes;
        List<String> dimensions;
        List<String> disabled_enchantments;
        List<JsonEffect> effects;
        String enter_message;
        String exit_message;
    }

    /**
     * Boxed types let a missing key arrive as null, so parse can fill defaults (amplifier 0,
     * duration 300, particles false) instead of seeing a silent zero.
     */
    private static final class JsonEffect {
        String id;
        Integer amplifier;
        Integer duration;
        Boolean particles;
    }

    /**
     * A null zones list makes parse return EMPTY and ignore the interval as well.
     */
    private static final class JsonRoot {
        Integer check_interval_ticks;
        List<JsonZone> zones;
    }

    /**
     * Pretty printing keeps the file readable after save rewrites it; the same instance also reads
     * files.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /** 首次运行生成的示例配置，展示按结构和按群系划区两种写法。 */
    private static final String SAMPLE = """
            {
              "check_interval_ticks": 10,
              "zones": [
                {
                  "name": "要塞禁武",
                  "structures": ["minecraft:stronghold"],
                  "disabled_enchantments": [
                    "minecraft:sharpness",
                    "minecraft:smite",
                    "minecraft:bane_of_arthropods"
                  ],
                  "effects": [
                    { "id": "minecraft:mining_fatigue", "amplifier": 0, "duration": 300, "particles": false }
                  ],
                  "enter_message": "[禁魔结界] 攻击附魔已被封印",
                  "exit_message": "[禁魔结界] 附魔已恢复"
                },
                {
                  "name": "远古城市",
                  "structures": ["minecraft:ancient_city"],
                  "disabled_enchantments": ["minecraft:mending", "minecraft:unbreaking"],
                  "effects": [
                    { "id": "minecraft:darkness", "amplifier": 0, "duration": 300, "particles": true }
                  ],
                  "enter_message": "",
                  "exit_message": ""
                },
                {
                  "name": "海洋结界（群系列子）",
                  "biomes": ["minecraft:ocean", "minecraft:deep_cold_ocean"],
                  "disabled_enchantments": ["minecraft:depth_strider"],
                  "effects": [
                    { "id": "minecraft:water_breathing", "amplifier": 0, "duration": 300, "particles": false }
                  ],
                  "enter_message": "[禁魔结界] 进入海洋结界",
                  "exit_message": ""
                }
              ]
            }
            """;

    /** 配置文件路径：配置目录下的 magiczone.json。 */
    public static Path configFile() {
        // The path is resolved on every call, so load and save always target the current config
        // directory.
        return FMLPaths.CONFIGDIR.get().resolve("magiczone.json");
    }

    /** 读取（或首次生成）配置文件并解析生效。 */
    public static synchronized void load() {
        Path path = configFile();
        try {
            // On first run the sample is written and then read back below, so it passes through
            // the same parse and validation as a user file.
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, SAMPLE, StandardCharsets.UTF_8);
                MagicZoneMod.LOGGER.info("已生成示例配置：{}", path);
            }
            String text = Files.readString(path, StandardCharsets.UTF_8);
            // Gson yields null for empty or whitespace-only text, which parse turns into EMPTY.
            JsonRoot root = GSON.fromJson(text, JsonRoot.class);
            current = parse(root);
            MagicZoneMod.LOGGER.info("禁魔结界配置加载完成：{} 个结界区", current.zones().size());
        } catch (Exception e) {
            // Any failure, whether IO or malformed JSON, replaces the previous snapshot with
            // EMPTY, so a broken file turns every zone off; save behaves differently and keeps the
            // old snapshot.
            current = RuntimeConfig.EMPTY;
            MagicZoneMod.LOGGER.error("读取 magiczone.json 失败，本次不启用任何结界", e);
        }
    }

    /**
     * 把面板保存上来的 JSON 写进 magiczone.json，并解析生效。
     *
     * @return 解析后的结界区数量；JSON 本身无法解析时返回 -1、原配置保持不动
     */
    public static synchronized int save(String jsonText) {
        JsonRoot root;
        try {
            // Returns before touching current, so text that cannot be parsed leaves the running
            // config unchanged.
            root = GSON.fromJson(jsonText, JsonRoot.class);
        } catch (Exception e) {
            MagicZoneMod.LOGGER.error("配置面板发来的 JSON 无法解析", e);
            return -1;
        }
        // The snapshot is swapped before the write so the new zones take effect even when the file
        // cannot be written.
        current = parse(root);
        try {
            Path path = configFile();
            Files.createDirectories(path.getParent());
            // The file receives the normalized output of toJsonString, not the raw text: rejected
            // entries are gone, ids are lowercased and defaults are filled in. The nested call
            // reenters the class lock already held by this thread.
            Files.writeString(path, toJsonString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // 文件写不了不影响本次生效，只是重启后不保留。
            MagicZoneMod.LOGGER.error("写 magiczone.json 失败（内存里已生效，重启前文件可能未更新）", e);
        }
        MagicZoneMod.LOGGER.info("配置面板保存完成：{} 个结界区", current.zones().size());
        // The count is taken after validation, so it can be lower than the number of zones
        // submitted, and it is 0 when the root or its zones list is null.
        return current.zones().size();
    }

    /** 把当前生效配置序列化回 JSON 文本（配置面板读取当前配置用）。 */
    public static synchronized String toJsonString() {
        // Rebuilds the JSON model from the live snapshot, so the text reflects validated values
        // rather than what was originally written.
        JsonRoot root = new JsonRoot();
        root.check_interval_ticks = current.checkIntervalTicks();
        root.zones = new ArrayList<>();
        for (Zone z : current.zones()) {
            JsonZone jz = new JsonZone();
            jz.name = z.name();
            List<String> structures = new ArrayList<>();
            for (ResourceLocation rl : z.structures()) {
                structures.add(rl.toString());
            }
            jz.structures = structures;
            List<String> biomes = new ArrayList<>();
            for (ResourceLocation rl : z.biomes()) {
                biomes.add(rl.toString());
            }
            jz.biomes = biomes;
            jz.dimensions = new ArrayList<>(z.dimensions());
            // sealedEnchantIds comes from Set.copyOf, whose iteration order is unspecified, so
            // this list can come out in a different order than the input.
            jz.disabled_enchantments = new ArrayList<>(z.sealedEnchantIds());
            jz.effects = new ArrayList<>();
            for (EffectDef e : z.effects()) {
                JsonEffect je = new JsonEffect();
                je.id = e.id().toString();
                je.amplifier = e.amplifier();
                je.duration = e.durationTicks();
                je.particles = e.particles();
                jz.effects.add(je);
            }
            jz.enter_message = z.enterMessage();
            jz.exit_message = z.exitMessage();
            root.zones.add(jz);
        }
        return GSON.toJson(root);
    }

    /** 把反序列化结果转成生效配置；单条的非法项逐条跳过并记 WARN，不拖垮整份文件。 */
    private static RuntimeConfig parse(JsonRoot root) {
        // A null root comes from empty text; without zones the whole file counts as empty.
        if (root == null || root.zones == null) {
            return RuntimeConfig.EMPTY;
        }
        // Missing interval defaults to 10, then it is clamped to 1..100; for example 0 becomes 1
        // and 500 becomes 100.
        int interval = root.check_interval_ticks == null ? 10 : root.check_interval_ticks;
        if (interval < 1) {
            interval = 1;
        }
        if (interval > 100) {
            interval = 100;
        }

        List<Zone> zones = new ArrayList<>();
        for (JsonZone jz : root.zones) {
            // A literal null inside the zones array is skipped.
            if (jz == null) {
                continue;
            }
            // Structures and biomes keep duplicates; only dimensions are deduplicated below.
            List<ResourceLocation> structures = new ArrayList<>();
            if (jz.structures != null) {
                for (String s : jz.structures) {
                    ResourceLocation rl = canonical(s, "结构");
                    if (rl != null) {
                        structures.add(rl);
                    }
                }
            }
            List<ResourceLocation> biomes = new ArrayList<>();
            if (jz.biomes != null) {
                for (String s : jz.biomes) {
                    ResourceLocation rl = canonical(s, "群系");
                    if (rl != null) {
                        biomes.add(rl);
                    }
                }
            }
            List<String> dimensions = new ArrayList<>();
            if (jz.dimensions != null) {
                for (String s : jz.dimensions) {
                    if (s == null || s.isBlank()) {
                        continue;
                    }
                    // Normalizes case and spacing, e.g. " Minecraft:The_Nether " becomes
                    // "minecraft:the_nether", which matches the lowercase id string ZoneManager
                    // compares against.
                    String t = s.trim().toLowerCase(Locale.ROOT);
                    // "*" 是任意维度的通配，其余必须是合法的资源位
                    if (!t.equals("*") && ResourceLocation.m_135820_(t) == null) {
                        MagicZoneMod.LOGGER.warn("维度 ID \"{}\" 不合法，已忽略", s);
                        continue;
                    }
                    if (!dimensions.contains(t)) {
                        dimensions.add(t);
                    }
                }
            }
            // 没有任何区域条件的结界区永远不会命中——整条拒收。
            if (structures.isEmpty() && biomes.isEmpty() && dimensions.isEmpty()) {
                MagicZoneMod.LOGGER.warn("结界区 \"{}\" 没有有效的结构/群系/维度，整条已跳过", jz.name);
                continue;
            }

            // LinkedHashSet drops duplicate enchantment ids after TagSeal normalizes them.
            Set<String> disabled = new LinkedHashSet<>();
            if (jz.disabled_enchantments != null) {
                // TagSeal.canonicalEnchantId collects its messages here; they are logged once per
                // zone with the zone name attached.
                List<String> warnings = new ArrayList<>();
                for (String raw : jz.disabled_enchantments) {
                    String canonical = TagSeal.canonicalEnchantId(raw, warnings);
                    if (canonical != null) {
                        disabled.add(canonical);
                    }
                }
                for (String w : warnings) {
                    MagicZoneMod.LOGGER.warn("结界区 \"{}\": {}", jz.name, w);
                }
            }

            List<EffectDef> effects = new ArrayList<>();
            if (jz.effects != null) {
                for (JsonEffect je : jz.effects) {
                    if (je == null) {
                        continue;
                    }
                    ResourceLocation rl = canonical(je.id, "效果");
                    if (rl == null) {
                        continue;
                    }
                    // Effects are resolved against the registry at load time, so a misspelled id
                    // is dropped now instead of failing at every check.
                    if (BuiltInRegistries.f_256974_.m_7745_(rl) == null) {
                        MagicZoneMod.LOGGER.warn("结界区 \"{}\": 药水效果不存在（名字打错？）: {}", jz.name, rl);
                        continue;
                    }
                    // Negative amplifiers are raised to 0; duration defaults to 300 ticks with a
                    // floor of 1, so 0 or -5 become 1.
                    int amp = je.amplifier == null ? 0 : Math.max(0, je.amplifier);
                    int dur = je.duration == null ? 300 : Math.max(1, je.duration);
                    // Particles are shown only when the key is explicitly true; null or false both
                    // mean hidden.
                    effects.add(new EffectDef(rl, amp, dur, Boolean.TRUE.equals(je.particles)));
                }
            }

            // A blank or missing name falls back to the first structure, then the first biome,
            // then the first dimension; dimensions.get(0) cannot fail because a zone with all
            // three lists empty was already skipped.
            zones.add(new Zone(
                    jz.name == null || jz.name.isBlank()
                            ? (!structures.isEmpty() ? structures.get(0).toString()
                                    : !biomes.isEmpty() ? biomes.get(0).toString() : dimensions.get(0))
                            : jz.name,
                    List.copyOf(structures),
                    List.copyOf(biomes),
                    List.copyOf(dimensions),
                    Set.copyOf(disabled),
                    List.copyOf(effects),
                    jz.enter_message == null ? "" : jz.enter_message,
                    jz.exit_message == null ? "" : jz.exit_message
            ));
        }
        // List.copyOf makes the published list immutable, so readers of the shared snapshot cannot
        // change it.
        return new RuntimeConfig(List.copyOf(zones), interval);
    }

    /** 规范化资源位，非法串给 WARN 并返回 null（加载期跳过，不拖垮整份文件）。 */
    private static ResourceLocation canonical(String raw, String kind) {
        // Blank or null input returns null without a warning; only non-empty strings that fail the
        // m_135820_ check are logged.
        if (raw == null || raw.isBlank()) {
            return null;
        }
        // Trimmed and lowercased first, so "Minecraft:Stronghold " resolves to
        // minecraft:stronghold; a null result from m_135820_ means the string was rejected.
        ResourceLocation rl = ResourceLocation.m_135820_(raw.trim().toLowerCase(Locale.ROOT));
        if (rl == null) {
            MagicZoneMod.LOGGER.warn("{} ID \"{}\" 不合法，已忽略", kind, raw);
        }
        return rl;
    }
}
