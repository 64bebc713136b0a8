package cn.ixvemex.magiczone.invasion;

import cn.ixvemex.magiczone.MagicZoneMod;
import cn.ixvemex.magiczone.TagSeal;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.fml.loading.FMLPaths;

public final class InvasionConfig {

    /** 一种进攻生物定义。 */
    public record SpawnDef(ResourceLocation id, int count) {}

    /** 玩家身上的一个药水 Buff。 */
    public record EffectDef(ResourceLocation id, int amplifier, int durationSeconds) {}

    /** 一种随机入侵预设。 */
    public record Wave(
            String name,
            List<SpawnDef> mobs,
            int minIntervalSeconds,
            int maxIntervalSeconds,
            String warnMessage,
            int countdownSeconds,
            int radius,
            boolean keepAggro,
            List<String> dimensions,
            List<String> bannedEnchantIds,
            List<EffectDef> effects) {
    }

    /** 一场独立 Boss 入侵配置。 */
    public record BossPreset(
            String name,
            List<SpawnDef> mobs,
            String warnMessage,
            int countdownSeconds,
            int radius,
            List<DropDef> extraDrops,
            List<String> dimensions,
            List<String> bannedEnchantIds,
            List<EffectDef> effects,
            int chanceWeight) {
    }

    /** Boss 额外掉落：int 概率（0-100）。 */
    public record DropDef(ResourceLocation id, int count, int chancePercent) {}

    /** Boss 入侵配置。
     *  bossTypes = Boss 复仇名单；raids = 多场独立 Boss 入侵；
     *  enabled 为 Boss 入侵总开关；min/max 间隔与冷却对所有场次统一生效。 */
    public record BossRaid(
            boolean enabled,
            List<ResourceLocation> bossTypes,
            List<BossPreset> raids,
            int minIntervalSeconds,
            int maxIntervalSeconds,
            int cooldownSeconds) {

        static BossRaid disabled() {
            // These interval and cooldown values match parseBoss's defaults for missing fields.
            return new BossRaid(false, List.of(), List.of(), 3600, 7200, 1800);
        }
    }

    /** 运行期配置快照（不可变）。 */
    public record InvasionRuntime(
            boolean enabled,
            boolean spawnGuardEnabled,
            int spawnGuardDistance,
            List<Wave> waves,
            BossRaid boss) {

        /**
         * The guard on and distance 100 match the defaults parse uses for missing fields.
         */
        public static final InvasionRuntime EMPTY = new InvasionRuntime(false, true, 100, List.of(), BossRaid.disabled());
    }

    /** 返回一份「完全禁用」的 BossRaid。 */
    public static BossRaid bossDisabled() {
        return BossRaid.disabled();
    }

    /**
     * get() and isBossType read without the lock, so every mutation builds a fresh immutable
     * snapshot and swaps it in with one volatile write. Readers then see either the whole old
     * config or the whole new one.
     */
    private static volatile InvasionRuntime current = InvasionRuntime.EMPTY;

    public static InvasionRuntime get() {
        return current;
    }

    // ---- JSON 数据类（Gson 反射赋值）----
    private static final class JsonSpawn {
        /**
         * Fields are boxed so that a key missing from the JSON stays null and picks its default,
         * instead of reading as 0 or false.
         */
        String id;
        Integer count;
    }

    private static final class JsonEffect {
        String id;
        Integer amplifier;
        Integer duration_seconds;
    }

    private static final class JsonWave {
        String name;
        List<JsonSpawn> mobs;
        Integer min_interval_seconds;
        Integer max_interval_seconds;
        String warn_message;
        Integer countdown_seconds;
        Integer radius;
        Boolean keep_aggro;
        List<String> dimensions;
        List<String> banned_enchantments;
        List<JsonEffect> player_effects;
    }

    /** 单场独立 Boss 入侵的 JSON 形状。 */
    private static final class JsonBossRaid {
        String name;
        List<JsonSpawn> mobs;
        String warn_message;
        Integer countdown_seconds;
        Integer radius;
        List<JsonDrop> extra_drops;
        List<String> dimensions;
        List<String> banned_enchantments;
        List<JsonEffect> player_effects;
        Integer chance_weight;
    }

    private static final class JsonDrop {
        String id;
        Integer count;
        Integer chance;
    }

    /** 旧版 pool 数组（{id, count, chance}）的条目，仅供 {@link #migrateLegacyPool} 迁移成 raids；
     *  序列化时不再写出 pool。 */
    private static final class JsonBossEntry {
        String id;
        Integer chance;
        Integer count;
    }

    private static final class JsonBoss {
        Boolean enabled;
        List<String> boss_types;
        // 多场 Boss 入侵；为空且有旧版 pool 时从 pool 迁移
        List<JsonBossRaid> raids;
        Integer min_interval_seconds;
        Integer max_interval_seconds;
        Integer cooldown_seconds;
        List<JsonBossEntry> pool; // 历史迁移字段
        Integer default_chance;
        // 旧版单场字段，迁移 pool 时作为每场的参数
        String warn_message;
        Integer countdown_seconds;
        Integer radius;
        List<JsonDrop> extra_drops;
    }

    private static final class JsonRoot {
        Boolean enabled;
        Boolean spawn_guard_enabled;
        Integer spawn_guard_distance;
        List<JsonWave> waves;
        JsonBoss boss;
    }

    /**
     * Gson omits null fields by default, so anything toJsonString leaves unset never appears in
     * the saved file.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private InvasionConfig() {}

    public static Path configFile() {
        return FMLPaths.CONFIGDIR.get().resolve("magiczone_invasion.json");
    }

    /** 把当前配置序列化成 JSON 字符串。 */
    public static synchronized String toJsonString() {
        JsonRoot root = new JsonRoot();
        root.enabled = current.enabled();
        root.spawn_guard_enabled = current.spawnGuardEnabled();
        root.spawn_guard_distance = current.spawnGuardDistance();
        root.waves = new ArrayList<>();
        for (Wave wave : current.waves()) {
            JsonWave jw = new JsonWave();
            jw.name = wave.name();
            jw.mobs = new ArrayList<>();
            for (SpawnDef s : wave.mobs()) {
                JsonSpawn js = new JsonSpawn();
                js.id = s.id().toString();
                js.count = s.count();
                jw.mobs.add(js);
            }
            jw.min_interval_seconds = wave.minIntervalSeconds();
            jw.max_interval_seconds = wave.maxIntervalSeconds();
            jw.warn_message = wave.warnMessage();
            jw.countdown_seconds = wave.countdownSeconds();
            jw.radius = wave.radius();
            jw.keep_aggro = wave.keepAggro();
            jw.dimensions = new ArrayList<>(wave.dimensions());
            jw.banned_enchantments = new ArrayList<>(wave.bannedEnchantIds());
            jw.player_effects = toEffectsJson(wave.effects());
            root.waves.add(jw);
        }
        root.boss = toBossJson(current.boss());
        return GSON.toJson(root);
    }

    /** 把运行时 BossRaid 转成新版 JSON 形状（复仇名单 + 多场独立入侵），
     *  不写旧 pool[]/default_chance/单场 boss.* 字段。 */
    private static JsonBoss toBossJson(BossRaid boss) {
        JsonBoss jb = new JsonBoss();
        jb.enabled = boss.enabled();
        jb.boss_types = new ArrayList<>();
        for (ResourceLocation rl : boss.bossTypes()) jb.boss_types.add(rl.toString());
        jb.min_interval_seconds = boss.minIntervalSeconds();
        jb.max_interval_seconds = boss.maxIntervalSeconds();
        jb.cooldown_seconds = boss.cooldownSeconds();
        jb.raids = new ArrayList<>();
        for (BossPreset raid : boss.raids()) {
            JsonBossRaid jr = new JsonBossRaid();
            jr.name = raid.name();
            jr.mobs = new ArrayList<>();
            for (SpawnDef s : raid.mobs()) {
                JsonSpawn js = new JsonSpawn();
                js.id = s.id().toString();
                js.count = s.count();
                jr.mobs.add(js);
            }
            jr.warn_message = raid.warnMessage();
            jr.countdown_seconds = raid.countdownSeconds();
            jr.radius = raid.radius();
            jr.extra_drops = new ArrayList<>();
            for (DropDef d : raid.extraDrops()) {
                JsonDrop jd = new JsonDrop();
                jd.id = d.id().toString();
                jd.count = d.count();
                jd.chance = d.chancePercent();
                jr.extra_drops.add(jd);
            }
            jr.dimensions = new ArrayList<>(raid.dimensions());
            jr.banned_enchantments = new ArrayList<>(raid.bannedEnchantIds());
            jr.player_effects = toEffectsJson(raid.effects());
            jr.chance_weight = raid.chanceWeight();
            jb.raids.add(jr);
        }
        return jb;
    }

    private static List<JsonEffect> toEffectsJson(List<EffectDef> effects) {
        List<JsonEffect> out = new ArrayList<>();
        for (EffectDef e : effects) {
            JsonEffect je = new JsonEffect();
            je.id = e.id().toString();
            je.amplifier = e.amplifier();
            je.duration_seconds = e.durationSeconds();
            out.add(je);
        }
        return out;
    }

    /** 面板保存入口：校验、应用并落盘。返回有效预设数，-1 表示失败。 */
    public static synchronized int save(String jsonText) {
        JsonRoot root;
        try {
            root = GSON.fromJson(jsonText, JsonRoot.class);
        } catch (Exception e) {
            MagicZoneMod.LOGGER.error("入侵配置面板发来的 JSON 无法解析", e);
            return -1;
        }
        // current must be assigned before write(), because write() serializes current rather than
        // the parsed root. A null root becomes EMPTY and is still written over the file.
        current = parse(root);
        write();
        MagicZoneMod.LOGGER.info("入侵配置保存完成：{} 个入侵预设，{} 场独立 Boss 入侵",
                current.waves().size(), current.boss().raids().size());
        // Only a Gson exception yields -1. Waves dropped as invalid just lower the count, and Boss
        // raids are not included.
        return current.waves().size();
    }

    public static synchronized void load() {
        Path path = configFile();
        try {
            if (!Files.exists(path)) {
                Files.createDirectories(path.getParent());
                Files.writeString(path, SAMPLE, StandardCharsets.UTF_8);
                MagicZoneMod.LOGGER.info("已生成入侵示例配置：{}", path);
            }
            String text = Files.readString(path, StandardCharsets.UTF_8);
            JsonRoot root = GSON.fromJson(text, JsonRoot.class);
            current = parse(root);
            // 旧 pool 格式已在内存中迁移为 raids；回写一次让磁盘文件也完成转换。
            // 仅当这次读取里有非空 pool[] 时才回写。
            if (root != null && root.boss != null && root.boss.pool != null
                    && !root.boss.pool.isEmpty() && !current.boss().raids().isEmpty()) {
                write();
            }
            MagicZoneMod.LOGGER.info("入侵配置加载完成：{} 个入侵预设（总开关 {}）",
                    current.waves().size(), current.enabled() ? "开" : "关");
        } catch (Exception e) {
            // Any read or parse error disables all invasions, but it leaves the file on disk
            // untouched.
            current = InvasionRuntime.EMPTY;
            MagicZoneMod.LOGGER.error("读取 magiczone_invasion.json 失败，本次不启用任何入侵", e);
        }
    }

    /** 把一种生物加入 Boss 复仇名单并落盘。已在名单里或名单已满（64）时返回 false。 */
    public static synchronized boolean addBossType(ResourceLocation id) {
        if (id == null) return false;
        // This is a mutable copy, because the snapshot lists are immutable.
        List<ResourceLocation> types = new ArrayList<>(current.boss().bossTypes());
        if (types.contains(id)) return false;
        // The contains check comes first, so a duplicate id returns false even when the list is
        // full.
        if (types.size() >= 64) return false;
        types.add(id);
        BossRaid old = current.boss();
        BossRaid boss = new BossRaid(old.enabled(), List.copyOf(types),
                old.raids(), old.minIntervalSeconds(), old.maxIntervalSeconds(), old.cooldownSeconds());
        current = new InvasionRuntime(current.enabled(), current.spawnGuardEnabled(),
                current.spawnGuardDistance(), current.waves(), boss);
        write();
        return true;
    }

    /** 判断某种生物 ID 是否已在 Boss 复仇名单里。 */
    public static boolean isBossType(ResourceLocation id) {
        return id != null && current.boss().bossTypes().contains(id);
    }

    /** 为被击败的生物新增一场独立 Boss 入侵预设并落盘。
     *
     *  <p>若已有任一场入侵用过这个生物，或已达 32 场，则不新增并返回 false。
     *  新增的预设默认带虚空徒步附魔封禁与缓降 Buff。</p>
     */
    public static synchronized boolean addDiscoveredBoss(ResourceLocation id) {
        if (id == null) return false;
        List<BossPreset> raids = new ArrayList<>(current.boss().raids());
        for (BossPreset raid : raids) {
            // This matches the id against every mob of every raid, including raids with several
            // mobs.
            for (SpawnDef s : raid.mobs()) if (s.id().equals(id)) return false; // 已有这场入侵即跳过
        }
        if (raids.size() >= 32) return false;
        // 名字取 entity id 的路径部分，如 minecraft:iron_golem → "iron_golem 复仇"
        String name = id.m_135815_() + " 复仇";
        raids.add(new BossPreset(
                name,
                List.of(new SpawnDef(id, 1)),
                "",     // 警告语默认空
                15,     // 倒计时 15 秒
                24,     // 半径 24
                List.of(),       // 无额外掉落
                List.of(),       // 不限定维度
                defaultVoidwalkerBans(),   // 默认封禁附魔
                defaultBossEffects(),
                0));       // 权重 0
        BossRaid old = current.boss();
        BossRaid boss = new BossRaid(old.enabled(), old.bossTypes(),
                List.copyOf(raids),
                old.minIntervalSeconds(), old.maxIntervalSeconds(), old.cooldownSeconds());
        current = new InvasionRuntime(current.enabled(), current.spawnGuardEnabled(),
                current.spawnGuardDistance(), current.waves(), boss);
        write();
        return true;
    }

    private static void write() {
        try {
            Path path = configFile();
            Files.createDirectories(path.getParent());
            Files.writeString(path, toJsonString(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Failure is only logged; the new config already in current stays in effect.
            MagicZoneMod.LOGGER.error("写 magiczone_invasion.json 失败（内存里已生效，重启前文件可能未更新）", e);
        }
    }

    private static InvasionRuntime parse(JsonRoot root) {
        if (root == null) {
            return InvasionRuntime.EMPTY;
        }
        List<Wave> waves = new ArrayList<>();
        if (root.waves != null) {
            for (JsonWave jw : root.waves) {
                Wave wave = parseWave(jw);
                if (wave != null) {
                    waves.add(wave);
                }
                // Checked after the add, so at most 32 waves are kept; entries rejected by
                // parseWave do not count toward the cap.
                if (waves.size() >= 32) {
                    break;
                }
            }
        }
        BossRaid boss = parseBoss(root.boss);
        // An absent guard flag means on, while an absent root enabled flag means off.
        boolean guard = root.spawn_guard_enabled == null || root.spawn_guard_enabled;
        // A missing distance defaults to 100, the same as EMPTY; the range is 0..512.
        int guardDist = clamp(root.spawn_guard_distance == null ? 100 : root.spawn_guard_distance, 0, 512);
        return new InvasionRuntime(Boolean.TRUE.equals(root.enabled), guard, guardDist, List.copyOf(waves), boss);
    }

    private static Wave parseWave(JsonWave jw) {
        if (jw == null) {
            return null;
        }
        List<SpawnDef> mobs = parseSpawns(jw.mobs, 64);
        if (mobs.isEmpty()) {
            MagicZoneMod.LOGGER.warn("入侵预设 \"{}\" 没有有效生物，整条已跳过", jw.name);
            return null;
        }
        // Intervals are clamped to 5 .. 2,592,000 seconds (30 days) before the swap, so a reversed
        // pair such as 1800/600 becomes 600/1800.
        int min = clamp(jw.min_interval_seconds == null ? 600 : jw.min_interval_seconds, 5, 30 * 24 * 3600);
        int max = clamp(jw.max_interval_seconds == null ? 1800 : jw.max_interval_seconds, 5, 30 * 24 * 3600);
        if (max < min) {
            int t = min;
            min = max;
            max = t;
        }
        // A blank or missing name falls back to the first mob's id string.
        String name = (jw.name == null || jw.name.isBlank()) ? mobs.get(0).id().toString() : jw.name;
        return new Wave(
                name,
                List.copyOf(mobs),
                min,
                max,
                jw.warn_message == null ? "" : jw.warn_message,
                clamp(jw.countdown_seconds == null ? 10 : jw.countdown_seconds, 0, 300),
                clamp(jw.radius == null ? 32 : jw.radius, 4, 128),
                jw.keep_aggro == null || jw.keep_aggro,
                parseDimensions(jw.dimensions),
                parseBannedEnchants(jw.banned_enchantments),
                parseEffects(jw.player_effects));
    }

    /** 解析维度限定列表；坏 ID 跳过。 */
    private static List<String> parseDimensions(List<String> list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        for (String s : list) {
            if (s == null || s.isBlank()) continue;
            // Trim and lowercase come before the duplicate check, so " Minecraft:Overworld " and
            // "minecraft:overworld" collapse into one entry. At most 32 are kept.
            String t = s.trim().toLowerCase(Locale.ROOT);
            if (ResourceLocation.m_135820_(t) == null) {
                MagicZoneMod.LOGGER.warn("生效维度 ID \"{}\" 不合法，已忽略", s);
                continue;
            }
            if (!out.contains(t)) out.add(t);
            if (out.size() >= 32) break;
        }
        return out;
    }

    /** 解析封禁附魔列表：用 TagSeal.canonicalEnchantId 归一化，重复和无效项跳过。 */
    private static List<String> parseBannedEnchants(List<String> list) {
        List<String> out = new ArrayList<>();
        if (list == null) return out;
        List<String> warnings = new ArrayList<>();
        for (String s : list) {
            if (s == null || s.isBlank()) continue;
            // Warnings are collected through the loop and logged afterwards; entries past the
            // 64-item cap are never examined.
            String canon = TagSeal.canonicalEnchantId(s, warnings);
            if (canon != null && !out.contains(canon)) out.add(canon);
            if (out.size() >= 64) break;
        }
        for (String w : warnings) MagicZoneMod.LOGGER.warn("入侵封禁附魔: {}", w);
        return out;
    }

    /** 解析玩家 Buff 列表：坏 ID 跳过；amplifier/duration 强制范围。 */
    private static List<EffectDef> parseEffects(List<JsonEffect> list) {
        List<EffectDef> out = new ArrayList<>();
        if (list == null) return out;
        for (JsonEffect je : list) {
            if (je == null || je.id == null || je.id.isBlank()) continue;
            ResourceLocation rl = canonical(je.id, "玩家Buff");
            if (rl == null) continue;
            if (BuiltInRegistries.f_256974_.m_7745_(rl) == null) {
                MagicZoneMod.LOGGER.warn("玩家Buff {} 不存在，已忽略", rl);
                continue;
            }
            boolean dup = false;
            // The first occurrence of an effect id wins, and later duplicates are ignored with
            // their amplifier and duration.
            for (EffectDef e : out) if (e.id().equals(rl)) { dup = true; break; }
            if (dup) continue;
            // The amplifier is kept in 0..127 and the duration in 0..7200 seconds. A missing
            // duration becomes 0, as the sample's strength entry shows.
            out.add(new EffectDef(rl,
                    clamp(je.amplifier == null ? 0 : je.amplifier, 0, 127),
                    clamp(je.duration_seconds == null ? 0 : je.duration_seconds, 0, 7200)));
            if (out.size() >= 32) break;
        }
        return out;
    }

    /** 默认封禁附魔：注册表里路径含 "void" 且含 walk/step/strid 之一的附魔。 */
    public static List<String> defaultVoidwalkerBans() {
        List<String> out = new ArrayList<>();
        // The result depends on the registry contents at call time, and it is recomputed for every
        // preset that takes the default.
        for (ResourceLocation rl : BuiltInRegistries.f_256876_.m_6566_()) {
            String path = rl.m_135815_().toLowerCase(Locale.ROOT);
            if (path.contains("void") && (path.contains("walk") || path.contains("step") || path.contains("strid"))) {
                out.add(rl.toString());
            }
        }
        return out;
    }

    /** 默认玩家 Buff：缓降 15 秒；注册表里没有该效果时返回空列表。 */
    public static List<EffectDef> defaultBossEffects() {
        ResourceLocation rl = ResourceLocation.m_135820_("minecraft:slow_falling");
        // If the lookup returns null, no default Buff is added rather than failing.
        if (rl != null && BuiltInRegistries.f_256974_.m_7745_(rl) != null) {
            return List.of(new EffectDef(rl, 0, 15));
        }
        return List.of();
    }

    private static BossRaid parseBoss(JsonBoss jb) {
        if (jb == null) return BossRaid.disabled();
        List<ResourceLocation> types = new ArrayList<>();
        if (jb.boss_types != null) {
            for (String s : jb.boss_types) {
                ResourceLocation rl = mobId(s, "Boss类型");
                if (rl != null && !types.contains(rl)) types.add(rl);
            }
        }
        List<BossPreset> raids = new ArrayList<>();
        // 新版 raids[]
        if (jb.raids != null) {
            for (JsonBossRaid jr : jb.raids) {
                BossPreset preset = parseBossPreset(jr);
                if (preset != null) raids.add(preset);
                if (raids.size() >= 32) break;
            }
        }
        // 没有有效 raids 但有旧版 pool[]：把每条 pool 条目迁移成一场独立 Boss 入侵，
        // 旧单场 boss.* 字段作为每场的参数
        if (raids.isEmpty() && jb.pool != null && !jb.pool.isEmpty()) {
            migrateLegacyPool(jb, raids);
        }
        int min = clamp(jb.min_interval_seconds == null ? 3600 : jb.min_interval_seconds, 5, 30 * 24 * 3600);
        int max = clamp(jb.max_interval_seconds == null ? 7200 : jb.max_interval_seconds, 5, 30 * 24 * 3600);
        // A reversed min/max pair is swapped after clamping, the same as in parseWave.
        if (max < min) { int t = min; min = max; max = t; }
        return new BossRaid(
                Boolean.TRUE.equals(jb.enabled),
                List.copyOf(types),
                List.copyOf(raids),
                min, max,
                clamp(jb.cooldown_seconds == null ? 1800 : jb.cooldown_seconds, 5, 30 * 24 * 3600));
    }

    /** 旧版 boss JSON（pool[] + 单场 boss.* 字段）→ 迁移成 N 场独立 Boss 入侵。
     *  pool 条目的 chance 不再使用，每场权重为 0。 */
    private static void migrateLegacyPool(JsonBoss jb, List<BossPreset> out) {
        // 旧版单场 boss.* 字段（可能为空 → parseDrops 返回空列表，无碍）
        List<DropDef> legacyDrops = parseDrops(jb.extra_drops);
        // These legacy defaults of 15 s and 24 blocks match the raids[] defaults in
        // parseBossPreset.
        int legacyCountdown = clamp(jb.countdown_seconds == null ? 15 : jb.countdown_seconds, 0, 300);
        int legacyRadius = clamp(jb.radius == null ? 24 : jb.radius, 4, 128);
        String legacyWarn = jb.warn_message == null ? "" : jb.warn_message;
        for (JsonBossEntry je : jb.pool) {
            // Once 32 presets exist, the remaining pool entries are skipped without parsing or
            // warnings.
            if (je == null || out.size() >= 32) continue;
            ResourceLocation rl = mobId(je.id, "复仇Boss（旧轮换池迁移）");
            if (rl == null) continue;
            // Counts are kept in 1..10, the same cap parseSpawns uses for Boss raids.
            int count = clamp(je.count == null ? 1 : je.count, 1, 10);
            out.add(new BossPreset(
                    rl.m_135815_() + " 复仇",          // 名字取 entity id 的路径部分
                    List.of(new SpawnDef(rl, count)),
                    legacyWarn, legacyCountdown, legacyRadius, legacyDrops,
                    List.of(),               // 不限定维度
                    defaultVoidwalkerBans(), defaultBossEffects(),
                    0));                                // 权重 0
        }
        // out is empty on entry, since this only runs when raids is empty, so its size equals the
        // number of migrated presets.
        MagicZoneMod.LOGGER.info("旧版Boss轮换池已自动迁移为 {} 场独立 Boss 入侵配置", out.size());
    }

    /** 解析 raids[] 中的一场 Boss 入侵。 */
    private static BossPreset parseBossPreset(JsonBossRaid jr) {
        if (jr == null) return null;
        // Boss raids cap each mob count at 10, while waves allow 64.
        List<SpawnDef> mobs = parseSpawns(jr.mobs, 10);
        if (mobs.isEmpty()) {
            MagicZoneMod.LOGGER.warn("Boss入侵预设 \"{}\" 没有有效Boss，整场已跳过", jr.name);
            return null;
        }
        String name = (jr.name == null || jr.name.isBlank()) ? mobs.get(0).id().toString() : jr.name;
        // 字段缺省时使用 defaultVoidwalkerBans + defaultBossEffects
        List<String> bans = (jr.banned_enchantments == null)
                ? defaultVoidwalkerBans()
                : parseBannedEnchants(jr.banned_enchantments);
        List<EffectDef> buffs = (jr.player_effects == null)
                ? defaultBossEffects()
                : parseEffects(jr.player_effects);
        return new BossPreset(
                name,
                List.copyOf(mobs),
                jr.warn_message == null ? "" : jr.warn_message,
                clamp(jr.countdown_seconds == null ? 15 : jr.countdown_seconds, 0, 300),
                clamp(jr.radius == null ? 24 : jr.radius, 4, 128),
                parseDrops(jr.extra_drops),
                parseDimensions(jr.dimensions),
                bans, buffs,
                clamp(jr.chance_weight == null ? 0 : jr.chance_weight, 0, 100));
    }

    private static List<SpawnDef> parseSpawns(List<JsonSpawn> list, int maxCount) {
        List<SpawnDef> mobs = new ArrayList<>();
        if (list == null) return mobs;
        for (JsonSpawn js : list) {
            ResourceLocation rl = mobId(js == null ? null : js.id, "入侵生物");
            if (rl == null) continue;
            // js is non-null here: a null entry gives a null id, and mobId then returns null.
            int count = clamp(js.count == null ? 1 : js.count, 1, maxCount);
            // Repeated ids are merged by summing counts and clamping again. With maxCount 10,
            // zombie 2 + zombie 3 gives zombie 5, and 8 + 8 gives 10.
            boolean merged = false;
            for (int i = 0; i < mobs.size(); i++) {
                if (mobs.get(i).id().equals(rl)) {
                    mobs.set(i, new SpawnDef(rl, clamp(mobs.get(i).count() + count, 1, maxCount)));
                    merged = true;
                    break;
                }
            }
            if (!merged) mobs.add(new SpawnDef(rl, count));
        }
        return mobs;
    }

    private static List<DropDef> parseDrops(List<JsonDrop> list) {
        List<DropDef> drops = new ArrayList<>();
        // Both return paths give an immutable list.
        if (list == null) return List.of();
        for (JsonDrop jd : list) {
            if (jd == null || jd.id == null || jd.id.isBlank()) continue;
            ResourceLocation rl = itemId(jd.id.trim().toLowerCase(Locale.ROOT));
            if (rl == null) continue;
            drops.add(new DropDef(rl,
                    clamp(jd.count == null ? 1 : jd.count, 1, 64),
                    clamp(jd.chance == null ? 100 : jd.chance, 0, 100)));
            // At most 32 drops are kept; the chance is a 0..100 percent, defaulting to 100, and
            // the count is 1..64.
            if (drops.size() >= 32) break;
        }
        return List.copyOf(drops);
    }

    /** 已注册的生物 ID→ResourceLocation，未知 ID 记警告跳过。 */
    private static ResourceLocation mobId(String raw, String kind) {
        ResourceLocation rl = canonical(raw, kind);
        if (rl == null) return null;
        if (!spawnable(rl)) {
            MagicZoneMod.LOGGER.warn("{} {} 不存在，已忽略", kind, rl);
            return null;
        }
        return rl;
    }

    private static ResourceLocation itemId(String raw) {
        ResourceLocation rl = canonical(raw, "掉落物品");
        if (rl == null) return null;
        if (BuiltInRegistries.f_257033_.m_6612_(rl).isEmpty()) {
            MagicZoneMod.LOGGER.warn("掉落物品 {} 不存在，已忽略", rl);
            return null;
        }
        return rl;
    }

    private static ResourceLocation canonical(String raw, String kind) {
        if (raw == null || raw.isBlank()) return null;
        // Locale.ROOT keeps lowercasing independent of the server's default locale.
        ResourceLocation rl = ResourceLocation.m_135820_(raw.trim().toLowerCase(Locale.ROOT));
        if (rl == null) {
            MagicZoneMod.LOGGER.warn("{} ID \"{}\" 不合法，已忽略", kind, raw);
        }
        return rl;
    }

    private static int clamp(int v, int lo, int hi) {
        // Requires lo <= hi; every caller passes constant bounds in that order.
        return Math.max(lo, Math.min(v, hi));
    }

    /** 生物 ID 是否已在实体类型注册表中（不实例化）。 */
    public static boolean spawnable(ResourceLocation id) {
        // This only checks registration, and unlike probeSpawnable it creates no entity.
        return BuiltInRegistries.f_256780_.m_6612_(id).isPresent();
    }

    /** 把 EntityType 实际实例化一次，判断结果是否为 Mob；实例化出错时返回 false。 */
    public static boolean probeSpawnable(EntityType<?> type, ServerLevel level) {
        try {
            // Throwable is caught because building an arbitrary entity type may throw errors as
            // well as exceptions; any failure counts as not spawnable.
            return type.m_20615_(level) instanceof Mob;
        } catch (Throwable t) {
            return false;
        }
    }

    /** 配置文件不存在时写出的示例配置。 */
    private static final String SAMPLE =
            "{\n" +
            "  \"enabled\": false,\n" +
            "  \"spawn_guard_enabled\": true,\n" +
            "  \"spawn_guard_distance\": 100,\n" +
            "  \"waves\": [\n" +
            "    {\n" +
            "      \"name\": \"亡灵先锋\",\n" +
            "      \"mobs\": [\n" +
            "        { \"id\": \"minecraft:zombie\", \"count\": 2 },\n" +
            "        { \"id\": \"minecraft:skeleton\", \"count\": 1 }\n" +
            "      ],\n" +
            "      \"min_interval_seconds\": 600,\n" +
            "      \"max_interval_seconds\": 1800,\n" +
            "      \"warn_message\": \"☠ 你感到一阵恶寒，亡灵正在逼近…（{player}）\",\n" +
            "      \"countdown_seconds\": 10,\n" +
            "      \"radius\": 32,\n" +
            "      \"keep_aggro\": true,\n" +
            "      \"dimensions\": [\"minecraft:overworld\"],\n" +
            "      \"banned_enchantments\": [\"minecraft:sharpness\"],\n" +
            "      \"player_effects\": [\n" +
            "        { \"id\": \"minecraft:strength\", \"amplifier\": 0 }\n" +
            "      ]\n" +
            "    }\n" +
            "  ],\n" +
            "  \"boss\": {\n" +
            "    \"enabled\": false,\n" +
            "    \"boss_types\": [\"minecraft:wither\", \"minecraft:ender_dragon\"],\n" +
            "    \"min_interval_seconds\": 3600,\n" +
            "    \"max_interval_seconds\": 7200,\n" +
            "    \"cooldown_seconds\": 1800,\n" +
            "    \"raids\": [\n" +
            "      {\n" +
            "        \"name\": \"凋零复仇\",\n" +
            "        \"mobs\": [\n" +
            "          { \"id\": \"minecraft:wither\", \"count\": 1 }\n" +
            "        ],\n" +
            "        \"warn_message\": \"☠ 凋零之王记住了你！\",\n" +
            "        \"countdown_seconds\": 15,\n" +
            "        \"radius\": 24,\n" +
            "        \"extra_drops\": [\n" +
            "          { \"id\": \"minecraft:diamond\", \"count\": 1, \"chance\": 30 }\n" +
            "        ],\n" +
            "        \"dimensions\": [],\n" +
            "        \"chance_weight\": 0\n" +
            "      }\n" +
            "    ]\n" +
            "  }\n" +
            "}\n";
}
