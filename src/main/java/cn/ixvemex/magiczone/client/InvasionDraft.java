/*
 * Mirrors the invasion configuration as Gson-mapped fields: global flags, a list of wave entries,
 * and one boss section with weighted presets, plus shared mob, drop and effect records. normalize
 * repairs shape after parsing by replacing null lists and strings and dropping null or blank-id
 * entries. It also trims, lowercases and de-duplicates dimension and enchantment lists. clamp then
 * forces numbers into fixed ranges. clamp dereferences waves, boss and their lists without null
 * checks, so normalize must run first on a freshly parsed draft.
 */
package cn.ixvemex.magiczone.client;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

/**
 * 入侵配置草稿（客户端 Gson 镜像）。
 */
public final class InvasionDraft {

    // ===== 全局 =====
    @SerializedName("enabled") public boolean enabled;
    @SerializedName("spawn_guard_enabled") public boolean spawnGuardEnabled;
    @SerializedName("spawn_guard_distance") public int spawnGuardDistance;

    @SerializedName("waves") public List<WaveDraft> waves = new ArrayList<>();
    @SerializedName("boss") public BossDraft boss = new BossDraft();

    /**
     * Gson calls a no-argument constructor when one exists, so these defaults remain for keys
     * absent from the JSON.
     */
    public InvasionDraft() {
        spawnGuardEnabled = true;
        spawnGuardDistance = 100;
    }

    public void normalize() {
        if (waves == null) waves = new ArrayList<>();
        // Null wave entries are removed before each remaining wave is normalized.
        waves.removeIf(w -> w == null);
        for (WaveDraft w : waves) w.normalize();
        if (boss == null) boss = new BossDraft();
        boss.normalize();
    }

    /**
     * Walks the whole tree, so it needs the non-null waves, boss and lists that normalize
     * guarantees; values are kept within 0..512 for the guard distance.
     */
    public void clamp() {
        spawnGuardDistance = Math.max(0, Math.min(spawnGuardDistance, 512));
        for (WaveDraft w : waves) w.clamp();
        boss.clamp();
    }

    // ===== 区域怪物入侵条目 =====
    public static final class WaveDraft {
        @SerializedName("name") public String name;
        @SerializedName("mobs") public List<MobDraft> mobs = new ArrayList<>();
        @SerializedName("min_interval_seconds") public int minInterval;
        @SerializedName("max_interval_seconds") public int maxInterval;
        @SerializedName("warn_message") public String warnMessage;
        @SerializedName("countdown_seconds") public int countdown;
        @SerializedName("radius") public int radius;
        @SerializedName("keep_aggro") public boolean keepAggro;
        @SerializedName("dimensions") public List<String> dimensions = new ArrayList<>();
        @SerializedName("banned_enchantments") public List<String> bannedEnchantments = new ArrayList<>();
        @SerializedName("player_effects") public List<EffectDraft> playerEffects = new ArrayList<>();

        public WaveDraft() {
            this.name = "";
            this.warnMessage = "";
            minInterval = 600;
            maxInterval = 1800;
            countdown = 10;
            radius = 32;
            keepAggro = true;
        }

        public void normalize() {
            if (name == null) name = "";
            // normalizeMobs returns early on null, and the next line then supplies an empty list.
            // For a non-null list, it removes mobs with a null or blank id and raises counts below
            // 1 to 1.
            InvasionDraft.normalizeMobs(mobs);
            if (mobs == null) mobs = new ArrayList<>();
            if (warnMessage == null) warnMessage = "";
            if (dimensions == null) dimensions = new ArrayList<>();
            if (bannedEnchantments == null) bannedEnchantments = new ArrayList<>();
            if (playerEffects == null) playerEffects = new ArrayList<>();
            // Runs after the null replacements, so the helper always edits a real list. For
            // example, [" Minecraft:Overworld", "minecraft:overworld", ""] becomes
            // ["minecraft:overworld"].
            InvasionDraft.normalizeStrings(dimensions);
            InvasionDraft.normalizeStrings(bannedEnchantments);
            InvasionDraft.normalizeEffects(playerEffects);
        }

        public void clamp() {
            // Both bounds are kept in 5..2,592,000 seconds (30 days) and then swapped if inverted;
            // min 2000 with max 100 becomes min 100 with max 2000.
            minInterval = Math.max(5, Math.min(minInterval, 2_592_000));
            maxInterval = Math.max(5, Math.min(maxInterval, 2_592_000));
            if (maxInterval < minInterval) { int t = minInterval; minInterval = maxInterval; maxInterval = t; }
            countdown = Math.max(0, Math.min(countdown, 300));
            // Countdown is kept in 0..300 seconds and radius in 4..128.
            radius = Math.max(4, Math.min(radius, 128));
        }

        public String displayName() { return name != null && !name.isBlank() ? name : "(未命名入侵)"; }
    }

    // ===== Boss 入侵条目 =====
    public static final class BossDraft {
        @SerializedName("enabled") public boolean enabled;
        @SerializedName("boss_types") public List<String> bossTypes = new ArrayList<>();
        @SerializedName("raids") public List<BossPresetDraft> raids = new ArrayList<>();
        @SerializedName("min_interval_seconds") public int minInterval;
        @SerializedName("max_interval_seconds") public int maxInterval;
        @SerializedName("cooldown_seconds") public int cooldown;

        public BossDraft() {
            enabled = false;
            minInterval = 3600;
            maxInterval = 7200;
            cooldown = 1800;
        }

        public void normalize() {
            if (bossTypes == null) bossTypes = new ArrayList<>();
            // Blank boss types are removed, but, unlike the dimension lists, they are not trimmed,
            // lowercased or de-duplicated.
            bossTypes.removeIf(s -> s == null || s.isBlank());
            if (raids == null) raids = new ArrayList<>();
            raids.removeIf(r -> r == null);
            for (BossPresetDraft r : raids) r.normalize();
        }

        public void clamp() {
            minInterval = Math.max(5, Math.min(minInterval, 2_592_000));
            maxInterval = Math.max(5, Math.min(maxInterval, 2_592_000));
            if (maxInterval < minInterval) { int t = minInterval; minInterval = maxInterval; maxInterval = t; }
            // Cooldown has the same 5..2,592,000 range as the intervals, but is never swapped with
            // them.
            cooldown = Math.max(5, Math.min(cooldown, 2_592_000));
            for (BossPresetDraft r : raids) r.clamp();
        }
    }

    // ===== Boss 入侵预设 =====
    public static final class BossPresetDraft {
        @SerializedName("name") public String name;
        @SerializedName("mobs") public List<MobDraft> mobs = new ArrayList<>();
        @SerializedName("warn_message") public String warnMessage;
        @SerializedName("countdown_seconds") public int countdown;
        @SerializedName("radius") public int radius;
        @SerializedName("extra_drops") public List<DropDraft> extraDrops = new ArrayList<>();
        @SerializedName("dimensions") public List<String> dimensions = new ArrayList<>();
        @SerializedName("banned_enchantments") public List<String> bannedEnchantments = new ArrayList<>();
        @SerializedName("player_effects") public List<EffectDraft> playerEffects = new ArrayList<>();
        @SerializedName("chance_weight") public int chanceWeight;

        public BossPresetDraft() {
            this.name = "";
            this.warnMessage = "";
            countdown = 15;
            radius = 24;
            chanceWeight = 0;
        }

        public void normalize() {
            if (name == null) name = "";
            InvasionDraft.normalizeMobs(mobs);
            if (mobs == null) mobs = new ArrayList<>();
            if (warnMessage == null) warnMessage = "";
            if (extraDrops == null) extraDrops = new ArrayList<>();
            // Drops without an id are removed, and the rest are bounded here in normalize rather
            // than in clamp: count 1..64, chance 0..100.
            extraDrops.removeIf(d -> d == null || d.id == null || d.id.isBlank());
            for (DropDraft d : extraDrops) { d.count = Math.max(1, Math.min(d.count, 64)); d.chance = Math.max(0, Math.min(d.chance, 100)); }
            if (dimensions == null) dimensions = new ArrayList<>();
            if (bannedEnchantments == null) bannedEnchantments = new ArrayList<>();
            if (playerEffects == null) playerEffects = new ArrayList<>();
            InvasionDraft.normalizeStrings(dimensions);
            InvasionDraft.normalizeStrings(bannedEnchantments);
            InvasionDraft.normalizeEffects(playerEffects);
        }

        public void clamp() {
            countdown = Math.max(0, Math.min(countdown, 300));
            radius = Math.max(4, Math.min(radius, 128));
            // Weight is kept in 0..100; a new preset starts at 0.
            chanceWeight = Math.max(0, Math.min(chanceWeight, 100));
            // Preset mob counts are capped at 10 here, while wave mobs only get the lower bound of
            // 1 from normalizeMobs.
            for (MobDraft m : mobs) m.count = Math.max(1, Math.min(m.count, 10));
        }

        public String displayName() { return name != null && !name.isBlank() ? name : "(未命名Boss入侵)"; }
    }

    // ===== 内嵌类型 =====
    public static final class MobDraft {
        @SerializedName("id") public String id;
        @SerializedName("count") public int count;
        public MobDraft() { count = 1; }
        public MobDraft(String id, int count) { this.id = id; this.count = count; }
    }

    public static final class DropDraft {
        @SerializedName("id") public String id;
        @SerializedName("count") public int count;
        @SerializedName("chance") public int chance;
        /**
         * A drop built by Gson without count or chance keys gets one item at chance 100.
         */
        public DropDraft() { count = 1; chance = 100; }
        public DropDraft(String id, int count, int chance) { this.id = id; this.count = count; this.chance = chance; }
    }

    public static final class EffectDraft {
        @SerializedName("id") public String id;
        @SerializedName("amplifier") public int amplifier;
        @SerializedName("duration_seconds") public int durationSeconds;
        public EffectDraft() { amplifier = 0; durationSeconds = 0; }
        public EffectDraft(String id, int amplifier) { this.id = id; this.amplifier = amplifier; this.durationSeconds = 0; }
        public EffectDraft(String id, int amplifier, int durationSeconds) { this.id = id; this.amplifier = amplifier; this.durationSeconds = durationSeconds; }
    }

    // ===== 归一化工具 =====
    private static void normalizeStrings(List<String> list) {
        if (list == null) return;
        LinkedHashSet<String> uniq = new LinkedHashSet<>();
        // Null and blank strings are dropped, and the rest are trimmed and lowercased. The
        // LinkedHashSet keeps the first occurrence in its original order, and the list is refilled
        // in place, so the caller's reference stays valid.
        for (String s : list) if (s != null && !s.isBlank()) uniq.add(s.trim().toLowerCase(Locale.ROOT));
        list.clear(); list.addAll(uniq);
    }

    private static void normalizeEffects(List<EffectDraft> list) {
        if (list == null) return;
        list.removeIf(e -> e == null || e.id == null || e.id.isBlank());
        // 按 id 去重
        LinkedHashSet<String> seen = new LinkedHashSet<>();
        // seen.add returns false for a repeated trimmed, lowercased id, so later duplicates are
        // removed and the first is kept; the stored ids are not rewritten.
        list.removeIf(e -> !seen.add(e.id.trim().toLowerCase(Locale.ROOT)));
        // Amplifier is kept in 0..127 and duration in 0..7200 seconds, where 0 is the constructor
        // default.
        for (EffectDraft e : list) { e.amplifier = Math.max(0, Math.min(e.amplifier, 127)); e.durationSeconds = Math.max(0, Math.min(e.durationSeconds, 7200)); }
    }

    private static void normalizeMobs(List<MobDraft> mobs) {
        if (mobs == null) return;
        mobs.removeIf(m -> m == null || m.id == null || m.id.isBlank());
        for (MobDraft m : mobs) if (m.count < 1) m.count = 1;
    }
}
