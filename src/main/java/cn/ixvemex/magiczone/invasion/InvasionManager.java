/*
 * Schedules, launches and tears down server-side mob invasions, and keeps at most one in play at a
 * time. The server tick handler drives the rest. It keeps an effective clock that skips ticks with
 * no live, non-spectating player, and picks one due preset or boss raid. It then runs that
 * invasion's countdown, spawns tagged mobs into CARETAKERS, and settles the invasion once no
 * countdown, caretaker or smoking boss of the active group is left. Settling resets every
 * interval, and after a boss raid it also starts the boss cooldown. Forge event handlers keep
 * tagged mobs consistent across deaths, reloads and restarts, and the panel and diagnostic methods
 * read the shared static state.
 */
package cn.ixvemex.magiczone.invasion;

import cn.ixvemex.magiczone.MagicZoneMod;
import cn.ixvemex.magiczone.ModNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 入侵总管（服务端）：预设入侵与Boss入侵共用一套排期，同时只允许一场在场，
 * 一场结算后所有间隔从头重算。
 */
public final class InvasionManager {

    /**
     * Holds only static state and static handlers, so it is never instantiated.
     */
    private InvasionManager() {
    }

    /**
     * Persistent-data keys written onto every spawned invader. TAG_WAVE holds the group id,
     * TAG_BOSS and TAG_BOSS_PRESET mark a boss and its raid index, and TAG_BOSS_KILLS counts the
     * players that boss has killed.
     */
    private static final String TAG_WAVE = "MZ_INV_WAVE";
    private static final String TAG_BOSS = "MZ_INV_BOSS";
    private static final String TAG_BOSS_PRESET = "MZ_INV_BOSS_PRESET";
    private static final String TAG_BOSS_KILLS = "MZ_INV_BOSS_KILLS";
    /** 周围多近以内有玩家时，Boss不再瞬移追杀。 */
    private static final int BOSS_NEAR_RANGE = 48;
    /** 在册Boss的照料条目找不到实体多久（tick）后移出照料表；其余条目找不到实体当即移出。 */
    private static final int BOSS_MISS_GRACE = 1800;
    /** 入侵打响后的最长存续时间（tick），到时强制消散。 */
    private static final long INVASION_MAX_TICKS = 18000L; // 15分钟
    /**
     * One shared generator for scheduling choices: interval lengths, which due entry wins and
     * which player is targeted. Spawn and teleport offsets use the level's own random source
     * instead.
     */
    private static final Random RANDOM = new Random();

    /**
     * A pending invasion between its announcement and its spawn. Exactly one of waveIndex and
     * bossIndex is a real index and the other is -1. runCountdowns uses bossIndex >= 0 to decide
     * which config list to read when the countdown ends.
     */
    private static final class Countdown {
        final String group;
        final String label;
        final int waveIndex;
        final int bossIndex;
        final UUID player;
        final int radius;
        final long endTick;
        /**
         * Set when a command forced the target player. runCountdowns then skips the dimension
         * check at spawn time, while scheduled countdowns are dropped if the target has left the
         * allowed dimensions.
         */
        final boolean manual;

        Countdown(String group, String label, int waveIndex, int bossIndex, UUID player, int radius, long endTick,
                  boolean manual) {
            this.group = group;
            this.label = label;
            this.waveIndex = waveIndex;
            this.bossIndex = bossIndex;
            this.player = player;
            this.radius = radius;
            this.endTick = endTick;
            this.manual = manual;
        }
    }

    /** 照料表条目：入侵生物的跟踪信息。 */
    private static final class Caretaker {
        /**
         * UUID looked up in `dimension` on every tick. The dimension is not final because
         * relocateBoss can move a boss into another level and must update it.
         */
        final UUID uuid;
        ResourceKey<Level> dimension;
        final String group;
        final boolean keepAggro;
        final boolean boss;
        /**
         * -1 means no teleport warning is running. chasePlayer sets it to 100 and lowers it by 20
         * on each of its once-per-second calls.
         */
        int relocateTicks = -1;
        UUID relocateAnchor;
        /**
         * Consecutive ticks in which a tracked boss could not be found. It goes back to 0 whenever
         * the entity is seen, and reaching BOSS_MISS_GRACE retires the boss.
         */
        int missTicks;
        double lastX;
        double lastY;
        double lastZ;
        boolean hasLastPos;
        /** Boss掉进未加载区块时被强制加载的区块；null = 未强制加载。 */
        ChunkPos pullChunk;

        Caretaker(UUID uuid, ResourceKey<Level> dimension, String group, boolean keepAggro, boolean boss) {
            this.uuid = uuid;
            this.dimension = dimension;
            this.group = group;
            this.keepAggro = keepAggro;
            this.boss = boss;
        }

        /** 记下最后已知位置：Boss丢失时据此强制加载所在区块。 */
        void rememberPos(Mob mob) {
            this.lastX = mob.m_20185_();
            this.lastY = mob.m_20186_();
            this.lastZ = mob.m_20189_();
            this.hasLastPos = true;
        }
    }

    /**
     * Countdowns in start order. runCountdowns removes each one when it fires, or earlier when its
     * target is offline or dead.
     */
    private static final List<Countdown> COUNTDOWNS = new ArrayList<>();
    /**
     * Every tracked invader. An entry keeps its group counted as ongoing, so an entry must be
     * removed once its mob is gone, or the invasion never settles.
     */
    private static final List<Caretaker> CARETAKERS = new ArrayList<>();
    /**
     * Boss UUID mapped to its level key, kept in insertion order so a joining player gets marks in
     * registration order. This map and SMOKING_BOSS both being empty is the condition for
     * restoring the game rules.
     */
    private static final Map<UUID, ResourceKey<Level>> ACTIVE_BOSSES = new LinkedHashMap<>();

    // ===== 定时自动入侵 =====

    /** 上次排期处理的配置；null表示尚未初始化。 */
    private static InvasionConfig.InvasionRuntime trackedConfig = null;
    /** 每场预设的下次触发时间（有效时间，tick）。 */
    private static long[] waveNext = new long[0];
    /** 下次检定Boss入侵的时间（tick）；-1 = 冷却中或待重新排期。 */
    private static long bossNext = 0L;
    /** Boss冷却结束的有效时间点。 */
    private static long bossCooldownUntil = 0L;
    /**
     * Increasing suffix that makes group ids unique. For example, if the counter stood at 2, the
     * next countdown for preset 2 becomes "w2-3". The same counter also numbers the "boss-reload-"
     * ids.
     */
    private static int counter = 0;

    /**
     * 本次会话累计空转tick：无一在线玩家的时段不计入间隔、也不消耗冷却——
     * 排期统一用"有效时间"（游戏时间扣除空转）算账。
     */
    private static long idleTicks = 0L;
    /** 上一次处理tick时的服务器：换了世界（加入另一存档）就把时钟重置。 */
    private static MinecraftServer clockServer = null;

    /** 排期用的有效当前时间：游戏时间扣掉累计空转。 */
    private static long schedNow(MinecraftServer server) {
        // Can dip below zero until onServerTick raises idleTicks. Every stored due time and
        // cooldown end is compared on this effective scale, never against raw game time.
        return server.m_129921_() - idleTicks;
    }

    /** 当前占场入侵的分组ID；null = 空闲。 */
    private static String activeGroup = null;
    /**
     * Display name of the occupying invasion, used in HUD text, logs and status lines; empty while
     * idle.
     */
    private static String activeLabel = "";
    /** 当前占场入侵打响（首只出生）的游戏时间；-1=仍在倒计时/集结。 */
    private static long activeSpawnTick = -1;
    /** 当前占场入侵封禁的附魔ID。 */
    private static Set<String> activeBans = Set.of();
    /** 当前占场入侵附加给玩家的Buff（时长≤0 为常驻，>0 为限时）。 */
    private static List<InvasionConfig.EffectDef> activeEffects = List.of();
    /** 占场开始的游戏时间。 */
    private static long occupyTick = -1;
    /** 各Boss入侵的当前出场权重（百分比）；1%即为已出动过的下限。 */
    private static double[] bossWeights = new double[0];
    /** 各Boss入侵是否已出动过（已出动的权重降到1%）。 */
    private static boolean[] bossSettled = new boolean[0];
    /** 近期已移除的Boss UUID→过期时间：期间同UUID实体再加入世界时不再接管。 */
    private static final Map<UUID, Long> DISPOSED_RECENTLY = new HashMap<>();
    /** 已结算的分组（最多保留128个）：其Boss再加入世界时直接拦下。 */
    private static final LinkedHashSet<String> SETTLED_GROUPS = new LinkedHashSet<>();

    /**
     * Keeps the group ids of settled invasions so onEntityJoin can refuse their bosses later. Null
     * or empty ids are ignored, so a boss with no group tag is never refused this way.
     */
    private static void rememberSettled(String group) {
        if (group == null || group.isEmpty()) {
            return;
        }
        SETTLED_GROUPS.add(group);
        // A LinkedHashSet keeps insertion order, so iterator().next() is the oldest id, and
        // re-adding an existing id does not move it. When a 129th id arrives, the oldest one is
        // evicted to get back to 128.
        while (SETTLED_GROUPS.size() > 128) {
            SETTLED_GROUPS.remove(SETTLED_GROUPS.iterator().next());
        }
    }

    /** 配置变化或重启后：按新配置重建计时并清空倒计时。 */
    private static void resync(MinecraftServer server, InvasionConfig.InvasionRuntime cfg) {
        // Storing the instance makes onServerTick's identity check fail only when
        // InvasionConfig.get() returns a different object.
        trackedConfig = cfg;
        // A fresh array sized to the current preset list, filled by resetAllTimers below, so due
        // times from an old list never carry over by index.
        waveNext = new long[cfg.waves().size()];
        ensureBossWeights(cfg.boss().raids());
        resetAllTimers(server, cfg);
        // Pending countdowns hold preset indexes into the old config, so they are dropped rather
        // than fired against a list that may have changed.
        COUNTDOWNS.clear();
        MagicZoneMod.LOGGER.info("入侵调度已重排：{} 个预设 + {} 场Boss入侵（同时只允许一场在场）",
                waveNext.length, cfg.boss().raids().size());
    }

    private static void resetAllTimers(MinecraftServer server, InvasionConfig.InvasionRuntime cfg) {
        resetAllTimers(server, cfg, false);
    }

    /** 所有间隔从头重算；刚结算的是Boss入侵时，Boss线先走完冷却再排期。 */
    private static void resetAllTimers(MinecraftServer server, InvasionConfig.InvasionRuntime cfg,
                                       boolean bossJustSettled) {
        // All due times are stored in effective ticks, the same scale tickScheduler compares
        // against.
        long now = schedNow(server);
        // Bounded by both lengths, so a config list longer than waveNext cannot index past the
        // array.
        for (int i = 0; i < cfg.waves().size() && i < waveNext.length; i++) {
            InvasionConfig.Wave wave = cfg.waves().get(i);
            waveNext[i] = now + intervalTicks(wave.minIntervalSeconds(), wave.maxIntervalSeconds());
        }
        InvasionConfig.BossRaid boss = cfg.boss();
        // After a boss raid, bossNext becomes -1 and a cooldown end is stored. tickScheduler
        // schedules the next boss interval only once effective time passes bossCooldownUntil. For
        // example, cooldownSeconds 600 at effective tick 10000 ends the cooldown at 22000, and a
        // negative cooldown is clamped to 0.
        if (bossJustSettled) {
            bossCooldownUntil = now + Math.max(0, boss.cooldownSeconds()) * 20L;
            bossNext = -1L;
        } else {
            scheduleBossNext(boss, now);
        }
    }

    /**
     * While still cooling down, bossNext stays -1 so tickScheduler keeps retrying each tick.
     * Otherwise a fresh random interval is counted from now.
     */
    private static void scheduleBossNext(InvasionConfig.BossRaid boss, long now) {
        if (now < bossCooldownUntil) {
            bossNext = -1L;
            return;
        }
        bossNext = now + intervalTicks(boss.minIntervalSeconds(), boss.maxIntervalSeconds());
    }

    /** 在 [min, max] 秒之间随机取一个间隔，换算成tick。 */
    private static long intervalTicks(int minSeconds, int maxSeconds) {
        int lo = Math.min(minSeconds, maxSeconds);
        int hi = Math.max(minSeconds, maxSeconds);
        // Accepts min and max in either order, and the bound hi - lo + 1 makes both ends
        // reachable. For example, 600 and 300 give lo 300 and nextInt(301), so 300..600 s, or
        // 6000..12000 ticks. Equal values give nextInt(1) = 0, a fixed interval, and Math.max(1,
        // ...) keeps the bound positive.
        return (lo + RANDOM.nextInt(Math.max(1, hi - lo + 1))) * 20L;
    }

    /** 最近出场过的Boss预设记录（每场一组召唤单位id，保留3场）：再摇中则跳过。 */
    private static final ArrayDeque<Set<ResourceLocation>> BOSS_RECENT = new ArrayDeque<>();
    private static final int HUD_GOLD = 0xFFD54A;
    private static final int HUD_RED = 0xFF5555;
    private static final int HUD_DARK_RED = 0xAA0000;

    /** 把权重数组铺到当前场次数（数量变了就重建并重置）。 */
    private static void ensureBossWeights(List<InvasionConfig.BossPreset> raids) {
        // Only the raid count is compared. If raids are edited without changing their count, the
        // settled flags stay on their old indexes and only the weights are recomputed.
        int n = raids.size();
        if (bossWeights.length != n) {
            bossWeights = new double[n];
            bossSettled = new boolean[n];
            resetBossWeights(raids);
        } else {
            recomputeBossWeights(raids);
        }
    }

    /** 清空出动记录后重算权重。 */
    private static void resetBossWeights(List<InvasionConfig.BossPreset> raids) {
        for (int i = 0; i < bossSettled.length; i++) {
            bossSettled[i] = false;
        }
        recomputeBossWeights(raids);
    }

    /** 按当前出动/自设情况重算：已出动的为1%，有自设权重的按自设，其余无自设的瓜分剩余百分比。 */
    private static void recomputeBossWeights(List<InvasionConfig.BossPreset> raids) {
        int n = bossWeights.length;
        if (n == 0) {
            return;
        }
        // First pass: count settled raids, sum the positive custom weights of unsettled raids, and
        // count unsettled raids without a custom weight.
        int settled = 0;
        double customSum = 0.0;
        int autoCount = 0;
        for (int i = 0; i < n; i++) {
            if (bossSettled[i]) {
                settled++;
            } else {
                int cw = i < raids.size() ? raids.get(i).chanceWeight() : 0;
                if (cw > 0) {
                    customSum += cw;
                } else {
                    autoCount++;
                }
            }
        }
        // Each settled raid reserves 1%. For example, with four raids (one settled, one with
        // custom weight 30, two automatic), pool = 100 - 30 - 1 = 69, so each automatic raid gets
        // 34.5. If custom weights already reach 100 the pool is not positive, and automatic raids
        // fall back to 0.5.
        double pool = 100.0 - customSum - settled;
        for (int i = 0; i < n; i++) {
            if (bossSettled[i]) {
                bossWeights[i] = 1.0;
            } else {
                int cw = i < raids.size() ? raids.get(i).chanceWeight() : 0;
                if (cw > 0) {
                    bossWeights[i] = cw;
                } else {
                    // Indexes past raids.size() count as chanceWeight 0 and take an automatic
                    // share.
                    bossWeights[i] = autoCount > 0 && pool > 0 ? pool / autoCount : 0.5;
                }
            }
        }
    }

    /** 按当前百分比权重摇一场Boss入侵；召唤单位近3场出过的场次先排除。 */
    private static int pickBossRaidIndex(List<InvasionConfig.BossPreset> raids) {
        // Recomputes first so the weights match this list even if the config changed since the
        // last pass.
        ensureBossWeights(raids);
        int n = bossWeights.length;
        if (n == 0) {
            return -1;
        }
        // Union of the mob ids from the last three recorded appearances. A raid sharing even one
        // mob id with them is excluded from the draw.
        Set<ResourceLocation> recent = recentBossIds();
        List<Integer> pool = new ArrayList<>();
        for (int i = 0; i < n && i < raids.size(); i++) {
            if (!appearedRecently(raids.get(i), recent)) {
                pool.add(i);
            }
        }
        // When every raid was excluded, all of them come back into the pool so the draw can still
        // pick one.
        if (pool.isEmpty()) {
            // 全部都近期出过：不再排除
            for (int i = 0; i < n && i < raids.size(); i++) {
                pool.add(i);
            }
        }
        if (pool.isEmpty()) {
            return -1;
        }
        // Negative weights count as zero. If all candidates weigh zero, a uniform pick is made
        // instead.
        double total = 0.0;
        for (int i : pool) {
            total += Math.max(0.0, bossWeights[i]);
        }
        if (total <= 0) {
            return pool.get(RANDOM.nextInt(pool.size()));
        }
        // Cumulative subtraction in pool order. For example, candidate weights 40, 30 and 1 give a
        // total of 71. A roll of 50 becomes 10 after the first candidate and -20 after the second,
        // so the second candidate is returned.
        double roll = RANDOM.nextDouble() * total;
        for (int i : pool) {
            roll -= Math.max(0.0, bossWeights[i]);
            if (roll <= 0) {
                return i;
            }
        }
        // Reached only when floating-point rounding leaves the roll slightly above zero; the last
        // candidate takes it.
        return pool.get(pool.size() - 1);
    }

    /** 预设的召唤单位里是否有任一只近几场出动过。 */
    private static boolean appearedRecently(InvasionConfig.BossPreset raid, Set<ResourceLocation> recent) {
        if (recent.isEmpty()) {
            return false;
        }
        for (InvasionConfig.SpawnDef def : raid.mobs()) {
            if (recent.contains(def.id())) {
                return true;
            }
        }
        return false;
    }

    /** 记下这场出动过的召唤单位集合（预设未配置单位时不占记录位）。 */
    private static void recordBossAppearance(InvasionConfig.BossPreset raid) {
        // Mob ids are deduplicated, so a raid listing the same mob twice uses one set entry.
        LinkedHashSet<ResourceLocation> ids = new LinkedHashSet<>();
        for (InvasionConfig.SpawnDef def : raid.mobs()) {
            ids.add(def.id());
        }
        if (ids.isEmpty()) {
            return;
        }
        // Newest set at the front. Trimming from the back keeps only the three latest appearances,
        // which is what the "last three" exclusion reads.
        BOSS_RECENT.addFirst(Collections.unmodifiableSet(ids));
        while (BOSS_RECENT.size() > 3) {
            BOSS_RECENT.removeLast();
        }
    }

    /** 这场出动后记为已出动，权重降到1%；已出动的过多时全部复位。 */
    private static void markBossSettled(int index, List<InvasionConfig.BossPreset> raids) {
        // Ignores bad indexes and raids already marked, so a second call for the same raid changes
        // nothing.
        int n = bossWeights.length;
        if (index < 0 || index >= n || bossSettled[index]) {
            return;
        }
        bossSettled[index] = true;
        recomputeBossWeights(raids);
        // Counts settled raids including this one. All flags reset when the others already settled
        // outnumber half of the other raids. With five raids, four settled gives 3 > 2.0 and
        // resets, while three settled gives 2 > 2.0, so no reset. A single raid gives 0 > 0.0 and
        // stays settled.
        int settled = 0;
        for (boolean b : bossSettled) {
            if (b) {
                settled++;
            }
        }
        // 除本场外的已出动数超过其余场次的一半时复位
        if ((settled - 1) > (n - 1) / 2.0) {
            resetBossWeights(raids);
            MagicZoneMod.LOGGER.info("超过一半的Boss入侵已出动过，出场概率恢复初始权重");
        }
    }

    /** 面板与诊断取用：该场次当前出场概率的展示文案（已出动显示下限1%）。 */
    public static String describeBossWeight(int index, List<InvasionConfig.BossPreset> raids) {
        // Weights are rounded to whole percent for display, and raids with a custom weight also
        // show that configured number.
        ensureBossWeights(raids);
        if (index < 0 || index >= bossWeights.length) {
            return "-";
        }
        if (bossSettled[index]) {
            return "1%（已出动过）";
        }
        int cw = index < raids.size() ? raids.get(index).chanceWeight() : 0;
        String base = Math.round(bossWeights[index]) + "%";
        return cw > 0 ? base + "（权重" + cw + "）" : base;
    }

    // ===== 主循环 =====

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event twice per tick. Work runs only in the END phase so each tick
        // advances timers once.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        MinecraftServer server = event.getServer();
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        // 换了世界（加入另一存档）：空转计时归零并重新排期
        if (server != clockServer) {
            // A different server instance means a different world. Idle time restarts at zero, and
            // clearing trackedConfig forces the resync below.
            clockServer = server;
            idleTicks = 0L;
            trackedConfig = null;
        }
        // Config changes are detected by object identity, so resync runs only when
        // InvasionConfig.get() returns a new instance.
        if (cfg != trackedConfig) {
            resync(server, cfg);
        }
        long now = server.m_129921_();
        // 无可当目标的玩家：本tick从排期时钟里扣掉
        if (!hasSchedulablePlayer(server)) {
            // One idle tick for each server tick without a live non-spectator player. Because
            // effective time stops, every due time and the boss cooldown freeze until someone
            // returns.
            idleTicks++;
        }
        long effNow = now - idleTicks;
        // 有效时间为负：把空转抬到当前时间并重新排期
        if (effNow < 0) {
            // If idleTicks exceeds game time, it is lowered to now so effective time becomes 0,
            // and resync rebuilds all due times from that point.
            idleTicks = now;
            resync(server, cfg);
            effNow = now - idleTicks;
        }
        // Only scheduling obeys the master switch. Countdowns, caretakers and smoking bosses keep
        // running, so an invasion already in play still finishes after the switch is turned off.
        if (cfg.enabled()) {
            tickScheduler(server, cfg, effNow);
        }
        runCountdowns(server, cfg, now);
        runCaretakers(server, now);
        runSmoking(server, now);
        // Permanent buffs are refreshed once per 20 ticks. Their 45-tick duration covers the gap.
        if (now % 20 == 0) {
            maintainPlayerEffects(server);
        }
        // 占场入侵超时强制消散
        if (activeGroup != null && activeSpawnTick >= 0 && now - activeSpawnTick >= INVASION_MAX_TICKS) {
            // activeSpawnTick stays -1 during the countdown, so the 18000-tick limit counts only
            // from the first spawn.
            expireActiveInvasion(server, now);
        }
        // 占场入侵已无倒计时、照料或烟化条目：结算
        if (activeGroup != null && !invasionOngoing()) {
            // Checked after countdowns, caretakers and smoking bosses were processed this tick, so
            // removals made this tick can settle the invasion immediately.
            endInvasion(server);
        }
        // 完全空闲时定期还原Boss期间改动的游戏规则
        if (activeGroup == null && ACTIVE_BOSSES.isEmpty() && SMOKING_BOSS.isEmpty() && now % 100 == 0) {
            // While fully idle, the restore is repeated every 100 ticks. restoreBossProtection
            // does nothing unless the saved record is marked.
            restoreBossProtection(server);
        }
        if (now % 200 == 0) {
            // Pruned every 200 ticks, so an entry can outlive its 600-tick window by up to 199
            // ticks.
            pruneDisposed(now);
        }
    }

    /** 是否有入侵占场，或Boss仍在场/离场中。 */
    private static boolean busy() {
        return activeGroup != null || !ACTIVE_BOSSES.isEmpty() || !SMOKING_BOSS.isEmpty();
    }

    /** 同时只留一场：到点的多场只取其一；Boss与预设同时到点时随机决定。 */
    private static void tickScheduler(MinecraftServer server, InvasionConfig.InvasionRuntime cfg, long effNow) {
        // Nothing is scheduled while busy, and due times are not touched. endInvasion later resets
        // them all from scratch.
        if (busy()) {
            return;
        }
        List<InvasionConfig.Wave> waves = cfg.waves();
        List<Integer> due = new ArrayList<>();
        for (int i = 0; i < waves.size(); i++) {
            // A preset is due once effective time reaches its stored time. Presets beyond waveNext
            // are skipped until the next resync.
            if (i >= waveNext.length || effNow < waveNext[i]) {
                continue;
            }
            InvasionConfig.Wave wave = waves.get(i);
            if (wave.mobs().isEmpty()) {
                // 没配生物的预设：重排间隔并提示，不进候选
                waveNext[i] = effNow + intervalTicks(wave.minIntervalSeconds(), wave.maxIntervalSeconds());
                noteHold(server, effNow, wave.name(), true,
                        "这个预设还没配任何生物，到点也出不了怪（面板里给它加生物）");
                continue;
            }
            due.add(i);
        }
        InvasionConfig.BossRaid boss = cfg.boss();
        boolean bossDue = false;
        ensureBossWeights(boss.raids());
        if (boss.enabled()) {
            // Boss line states: in cooldown (bossNext forced to -1), cooled down but unscheduled
            // (schedule now), scheduled with no raids (only reroll when due), or scheduled with
            // raids and due.
            if (effNow < bossCooldownUntil) {
                bossNext = -1L;
            } else if (bossNext < 0) {
                scheduleBossNext(boss, effNow);
            } else if (boss.raids().isEmpty()) {
                if (effNow >= bossNext) {
                    scheduleBossNext(boss, effNow);
                }
            } else if (effNow >= bossNext) {
                bossDue = true;
            }
        }
        if (due.isEmpty() && !bossDue) {
            return;
        }
        // With k presets due and the boss line due, the boss wins when nextInt(k + 1) is 0, a
        // 1-in-(k+1) chance. With two presets due that is 1 in 3. Presets not chosen keep their
        // due times for a later tick.
        if (bossDue && (due.isEmpty() || RANDOM.nextInt(due.size() + 1) == 0)) {
            int idx = pickBossRaidIndex(boss.raids());
            if (idx >= 0 && idx < boss.raids().size()) {
                InvasionConfig.BossPreset raid = boss.raids().get(idx);
                // null means the raid has no mobs or no eligible target. bossNext is left due, so
                // the same attempt repeats on the next tick, and noteHold throttles the messages.
                String group = startBossCountdown(server, raid, idx, null);
                if (group != null) {
                    occupy(server, group, raid.name(), raid.bannedEnchantIds(), raid.effects());
                    // The raid is marked settled as soon as its countdown occupies the field, so
                    // its weight drops to 1% even if the countdown is later cancelled.
                    markBossSettled(idx, boss.raids());
                } else if (raid.mobs().isEmpty()) {
                    noteHold(server, effNow, raid.name(), true,
                            "这场Boss入侵还没组合任何Boss（面板里给它加Boss）");
                } else {
                    HoldStats stats = measureHold(server, raid.dimensions());
                    // Players are notified unless every eligible player is inside their spawn
                    // guard. In that case, leaving the guard will start the invasion anyway.
                    noteHold(server, effNow, raid.name(), !stats.allGuarded(), holdReason(stats, raid.dimensions()));
                }
                return;
            }
            // 没有可出动的场次：重新排期
            scheduleBossNext(boss, effNow);
            // Reached when no raid index came back. The boss line was rescheduled just above, so
            // this message returns only when the new time comes due.
            noteHold(server, effNow, "Boss入侵排期", true,
                    "没有可出动的场次：每一场要么还没组合 Boss，要么被“近3次出场过”规则跳过");
            return;
        }
        if (!due.isEmpty()) {
            // One due preset is chosen uniformly, and the others stay due for later ticks.
            int i = due.get(RANDOM.nextInt(due.size()));
            InvasionConfig.Wave wave = waves.get(i);
            String group = startWaveCountdown(server, wave, i, null);
            if (group == null) {
                // 哪儿都没有可当目标的玩家（都死亡/观战、不在生效维度，或都在重生点保护圈内）
                HoldStats stats = measureHold(server, wave.dimensions());
                noteHold(server, effNow, wave.name(), !stats.allGuarded(), holdReason(stats, wave.dimensions()));
                return;
            }
            // Only a countdown that actually started occupies the field. From then on busy()
            // blocks the scheduler.
            occupy(server, group, wave.name(), wave.bannedEnchantIds(), wave.effects());
        }
    }

    /** 已到点却无法发起时，给后台日志留一行理由（15秒一次）；需要时再给在线玩家发 HUD 提示（2分钟一次）。 */
    private static long lastHoldLog = -100000L;
    /**
     * Both timestamps start far in the past, so the first hold is logged and shown at once.
     */
    private static long lastHoldHud = -100000L;

    private static void noteHold(MinecraftServer server, long effNow, String label, boolean notifyPlayers, String why) {
        // 300 effective ticks (15 s) between log lines and 2400 (2 minutes) between HUD notices.
        // Both are measured on the effective clock, so idle time does not count toward either.
        if (effNow - lastHoldLog >= 300) {
            lastHoldLog = effNow;
            MagicZoneMod.LOGGER.info("入侵「{}」已到点但发起不了：{}", label, why);
        }
        if (!notifyPlayers) {
            return;
        }
        if (effNow - lastHoldHud >= 2400) {
            lastHoldHud = effNow;
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_6084_() && !p.m_5833_()) {
                    hud(p, "☠ 「" + label + "」已到点：" + why, HUD_GOLD, 160);
                }
            }
        }
    }

    /** 可当目标的在线玩家中：总数、不在生效维度的、在重生点保护圈内的。 */
    private record HoldStats(int alive, int wrongDim, int guarded) {
        boolean allGuarded() {
            // True only when at least one player is guarded and every player in an allowed
            // dimension is guarded. For example, alive 3, wrongDim 1 and guarded 2 gives true.
            // With guarded 1 it is false, because one eligible player was outside the guard.
            return this.guarded > 0 && this.guarded == this.alive - this.wrongDim;
        }
    }

    /**
     * Uses the same player filters as randomPlayerForSchedule so a failed pick can be explained.
     * The dimension test comes first, so each player lands in at most one of wrongDim and guarded.
     */
    private static HoldStats measureHold(MinecraftServer server, List<String> dims) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        int alive = 0;
        int wrongDim = 0;
        int guarded = 0;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (!p.m_6084_() || p.m_5833_()) {
                continue;
            }
            alive++;
            if (!dimensionAllowed(dims, p)) {
                wrongDim++;
            } else if (cfg.spawnGuardEnabled() && withinSpawnGuard(p, cfg.spawnGuardDistance())) {
                guarded++;
            }
        }
        return new HoldStats(alive, wrongDim, guarded);
    }

    /** 诊断用：当前无法立刻发起的原因。 */
    private static String holdReason(MinecraftServer server, List<String> dims) {
        if (busy()) {
            return "场上已有一场入侵在进行（任何时刻只允许一场），它结算后所有间隔才从头重算";
        }
        return holdReason(measureHold(server, dims), dims);
    }

    /**
     * Checks in order: nobody eligible, nobody in an allowed dimension, everybody guarded.
     * Otherwise it gives a generic message for a target that vanished between the pick and this
     * count.
     */
    private static String holdReason(HoldStats stats, List<String> dims) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        if (stats.alive == 0) {
            return "服务器上没有可当目标的玩家（没人在线，或在线的都在死亡/观战），整条排期停表";
        }
        if (stats.wrongDim == stats.alive) {
            return "在线的 " + stats.alive + " 名玩家都不在这场的生效维度 " + dims
                    + "（去那个维度、或把这场的面板「生效维度」改成不限）";
        }
        if (stats.allGuarded()) {
            return "在线玩家都站在自己重生点 " + cfg.spawnGuardDistance()
                    + " 格保护圈内，走出圈立刻开始（面板里也可关掉“重生点保护”）";
        }
        return "暂时挑不到合适的目标玩家（可能刚有人下线/进圈）";
    }

    // ===== 占场与结算 =====

    /** 占场：记下分组、封禁与Buff，并下发Buff。 */
    private static void occupy(MinecraftServer server, String group, String label, List<String> bannedEnchantIds,
                               List<InvasionConfig.EffectDef> effects) {
        // Called right after a countdown starts. activeSpawnTick -1 marks the countdown phase
        // until runCountdowns records the spawn.
        activeGroup = group;
        activeLabel = label;
        activeSpawnTick = -1;
        occupyTick = server.m_129921_();
        // The bans and effects are copied into immutable collections, so the running invasion
        // keeps its own lists whatever the config later holds.
        activeBans = bannedEnchantIds == null || bannedEnchantIds.isEmpty() ? Set.of() : Set.copyOf(bannedEnchantIds);
        activeEffects = effects == null ? List.of() : List.copyOf(effects);
        // With no spawn recorded yet, applyTimedEffects hands out only the permanent (duration ≤
        // 0) buffs here; the timed ones wait for the spawn.
        applyTimedEffects(server, null);
    }

    /** 占场入侵是否仍在进行：倒计时、照料条目或烟化中的Boss任一属于该分组即算。 */
    private static boolean invasionOngoing() {
        // Linear scans of all three collections. Any entry carrying the active group id keeps the
        // invasion running.
        for (Countdown c : COUNTDOWNS) {
            if (c.group.equals(activeGroup)) {
                return true;
            }
        }
        for (Caretaker c : CARETAKERS) {
            if (c.group.equals(activeGroup)) {
                return true;
            }
        }
        for (Smoking s : SMOKING_BOSS.values()) {
            if (s.group.equals(activeGroup)) {
                return true;
            }
        }
        return false;
    }

    private static void endInvasion(MinecraftServer server) {
        String label = activeLabel;
        String group = activeGroup;
        // Boss groups are recognised by prefix. Countdown groups start with "b", and restart and
        // reload groups start with "boss-"; "boss-reload-" ids also match the "b" test.
        boolean wasBoss = activeGroup != null && (activeGroup.startsWith("b") || activeGroup.startsWith("boss-"));
        activeGroup = null;
        activeLabel = "";
        activeSpawnTick = -1;
        occupyTick = -1;
        // Recorded before the timers reset, so a boss of this group that rejoins the world later
        // is refused by onEntityJoin.
        rememberSettled(group);
        if (!activeEffects.isEmpty()) {
            // Only permanent buffs are removed; timed buffs run out by themselves.
            removeInvasionEffects(server);
        }
        activeBans = Set.of();
        activeEffects = List.of();
        resetAllTimers(server, InvasionConfig.get(), wasBoss);
        checkBossProtectionRelease(server);
        MagicZoneMod.LOGGER.info("入侵「{}」已结算：封禁与 Buff 已撤，所有入侵间隔从头开始重新计算{}", label,
                wasBoss ? "（Boss 冷却保护先走完再计间隔）" : "");
    }

    public static String activeInvasionInfo(MinecraftServer server) {
        if (activeGroup == null) {
            if (!ACTIVE_BOSSES.isEmpty() || !SMOKING_BOSS.isEmpty()) {
                return "Boss 正在离场收尾";
            }
            return "空闲（同时只允许一场入侵在场）";
        }
        if (activeSpawnTick < 0) {
            return "「" + activeLabel + "」倒计时/集结中";
        }
        long remain = INVASION_MAX_TICKS - (server.m_129921_() - activeSpawnTick);
        // Rounds the remaining ticks up to whole minutes. For example, 1201 ticks gives (1201 +
        // 1199) / 20 / 60 = 2 minutes, and exactly 1200 ticks gives 1.
        return "「" + activeLabel + "」在场，还有 " + Math.max(0, (remain + 1199) / 20 / 60) + " 分钟强制消散";
    }

    // ===== 倒计时 =====

    private static String startWaveCountdown(MinecraftServer server, InvasionConfig.Wave wave, int index,
                                             ServerPlayer forced) {
        // A forced player skips the dimension and spawn-guard filters that scheduled picks apply.
        ServerPlayer target = forced != null ? forced : randomPlayerForSchedule(server, wave.dimensions());
        if (target == null) {
            return null;
        }
        // "w", the preset index, a dash and the unique counter. keepAggroOf parses the index back
        // out of this form.
        String group = "w" + index + "-" + (++counter);
        // The end is stored in raw game ticks, not effective ticks, so the countdown keeps running
        // even when nobody is eligible.
        long end = server.m_129921_() + Math.max(0, wave.countdownSeconds()) * 20L;
        COUNTDOWNS.add(new Countdown(group, wave.name(), index, -1, target.m_20148_(), wave.radius(), end, forced != null));
        announce(target, wave.warnMessage(), wave.name());
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 2.0F, 0.9F);
        return group;
    }

    /** 开启Boss入侵的倒计时：与普通预设同一套倒计时机制。 */
    private static String startBossCountdown(MinecraftServer server, InvasionConfig.BossPreset raid, int index,
                                             ServerPlayer forced) {
        // Checked before picking a target, so an empty raid never takes a player or a counter
        // number.
        if (raid.mobs().isEmpty()) {
            return null;
        }
        ServerPlayer target = forced != null ? forced : randomPlayerForSchedule(server, raid.dimensions());
        if (target == null) {
            return null;
        }
        String group = "b" + index + "-" + (++counter);
        long end = server.m_129921_() + Math.max(0, raid.countdownSeconds()) * 20L;
        COUNTDOWNS.add(new Countdown(group, raid.name(), -1, index, target.m_20148_(), raid.radius(), end, forced != null));
        announce(target, raid.warnMessage(), raid.name());
        target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12355_.m_203334_(), SoundSource.HOSTILE, 2.5F, 0.7F);
        return group;
    }

    private static void announce(ServerPlayer target, String message, String label) {
        target.m_5661_(Component.m_237113_("§c§l☠ 「" + label + "」即将入侵！"), false);
        if (message != null && !message.isBlank()) {
            // {player} is replaced with the target's display string and {wave} with the invasion
            // label before the second chat line is sent.
            String text = message.replace("{player}", target.m_7755_().getString()).replace("{wave}", label);
            target.m_5661_(Component.m_237113_("§c§l☠ " + text), false);
        }
    }

    /**
     * null players are ignored, so callers can pass lookup results straight through.
     */
    private static void hud(ServerPlayer player, String text, int color, int showTicks) {
        if (player != null) {
            ModNetwork.sendInvasionHud(player, text, color, showTicks);
        }
    }

    private static void runCountdowns(MinecraftServer server, InvasionConfig.InvasionRuntime cfg, long now) {
        Iterator<Countdown> it = COUNTDOWNS.iterator();
        while (it.hasNext()) {
            Countdown c = it.next();
            // The target is looked up by UUID every tick. If the lookup returns null or the player
            // is not alive, the countdown is cancelled without spawning.
            ServerPlayer player = server.m_6846_().m_11259_(c.player);
            // 目标已下线/死亡：取消本次
            if (player == null || !player.m_6084_()) {
                it.remove();
                continue;
            }
            if (now < c.endTick) {
                // Rounds remaining ticks up to seconds; 37 ticks gives (37 + 19) / 20 = 2. Above
                // 10 seconds only multiples of 5 are shown. Because remain holds a value for 20
                // ticks, that message is re-sent on each of those ticks with a 105-tick display,
                // and the last 10 seconds go out every tick with 25.
                long remain = (c.endTick - now + 19) / 20;
                // 超过10秒时只在整5秒推送，最后10秒每tick推送
                if (remain > 10 && remain % 5 != 0) {
                    continue;
                }
                hud(player, "☠ 「" + c.label + "」入侵倒计时 " + remain + " 秒",
                        HUD_GOLD, remain <= 10 ? 25 : 105);
                continue;
            }
            // The entry is removed before spawning. A missing level, a preset index beyond the
            // current list or a wrong dimension then drops the invasion with nothing spawned.
            it.remove();
            // Spawns go into the target's current level around their current block, not where they
            // stood when the countdown began.
            ServerLevel level = server.m_129880_(player.m_9236_().m_46472_());
            if (level == null) {
                continue;
            }
            BlockPos origin = player.m_20183_();
            if (c.bossIndex >= 0) {
                if (c.bossIndex >= cfg.boss().raids().size()) {
                    continue;
                }
                InvasionConfig.BossPreset raid = cfg.boss().raids().get(c.bossIndex);
                // 自动发起的目标离开了生效维度则放弃；手动触发不限维度
                if (!c.manual && !dimensionAllowed(raid.dimensions(), player)) {
                    continue;
                }
                spawnBossRaid(level, origin, c.radius, c.group, raid, c.bossIndex);
            } else {
                if (c.waveIndex >= cfg.waves().size()) {
                    continue;
                }
                InvasionConfig.Wave wave = cfg.waves().get(c.waveIndex);
                if (!c.manual && !dimensionAllowed(wave.dimensions(), player)) {
                    continue;
                }
                spawnWave(level, origin, c.radius, c.group, wave);
            }
            // 打响：记下开场时间并下发限时Buff
            if (c.group.equals(activeGroup)) {
                // Only the occupying group records the spawn time. That starts the 18000-tick
                // limit and lets timed buffs go out with their full duration.
                activeSpawnTick = now;
                applyTimedEffects(server, null);
            }
            hud(player, "☠ 「" + c.label + "」入侵开始！", HUD_RED, 60);
        }
    }

    private static void spawnWave(ServerLevel level, BlockPos origin, int radius, String group, InvasionConfig.Wave wave) {
        for (InvasionConfig.SpawnDef def : wave.mobs()) {
            for (int i = 0; i < def.count(); i++) {
                // Preset spawns are never bosses and carry raid index -1.
                spawnOne(level, origin, radius, group, def.id(), false, wave.keepAggro(), -1);
            }
        }
    }

    /** 按Boss预设逐只刷出；一只都没刷出时不计入近期出场记录。 */
    private static void spawnBossRaid(ServerLevel level, BlockPos origin, int radius, String group,
                                      InvasionConfig.BossPreset raid, int raidIndex) {
        // Counts only successful spawns. A raid that spawned nothing is not added to BOSS_RECENT,
        // so the next draws do not exclude it.
        int spawned = 0;
        for (InvasionConfig.SpawnDef def : raid.mobs()) {
            for (int i = 0; i < def.count(); i++) {
                if (spawnOne(level, origin, radius, group, def.id(), true, true, raidIndex) != null) {
                    spawned++;
                }
            }
        }
        if (spawned == 0) {
            MagicZoneMod.LOGGER.info("Boss入侵「{}」：附近没有落脚点，这次一只都没出来", raid.name());
        } else {
            recordBossAppearance(raid);
        }
    }

    /** 在圈内找一处地面刷出一只怪，写入入侵标记并加入照料表。 */
    private static Mob spawnOne(ServerLevel level, BlockPos origin, int radius, String group,
                                ResourceLocation id, boolean boss, boolean keepAggro, int raidIndex) {
        // An unregistered id yields null and the spawn is skipped without a log line.
        EntityType<?> type = BuiltInRegistries.f_256780_.m_6612_(id).orElse(null);
        if (type == null) {
            return null;
        }
        Mob mob = null;
        BlockPos ground = null;
        RandomSource rnd = level.m_213780_();
        // Up to 6 random points on a ring between 0.6 and 1.0 of the radius around the origin. For
        // example, radius 20 gives distances of 12..20 blocks. If no attempt finds ground, nothing
        // spawns.
        for (int attempt = 0; attempt < 6; attempt++) {
            double angle = rnd.m_188500_() * Math.PI * 2;
            double dist = radius * (0.6 + rnd.m_188500_() * 0.4);
            int x = origin.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int z = origin.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            ground = findGround(level, x, origin.m_123342_(), z);
            if (ground == null) {
                continue;
            }
            Entity created = type.m_20615_(level);
            // A type that is not a Mob is logged and abandoned at once rather than retried, since
            // every attempt would create the same type.
            if (!(created instanceof Mob typed)) {
                MagicZoneMod.LOGGER.warn("入侵生物 {} 不是可生成的生物，已跳过", id);
                return null;
            }
            mob = typed;
            break;
        }
        if (mob == null || ground == null) {
            return null;
        }
        mob.m_6034_(ground.m_123341_() + 0.5, ground.m_123342_(), ground.m_123343_() + 0.5);
        // Tags go both into the extra compound passed to m_6518_ and into persistent data. The
        // persistent copy is what every handler here reads back.
        CompoundTag extra = new CompoundTag();
        extra.m_128359_(TAG_WAVE, group);
        if (boss) {
            extra.m_128379_(TAG_BOSS, true);
            extra.m_128405_(TAG_BOSS_PRESET, raidIndex);
        }
        mob.m_6518_(level, level.m_6436_(ground), MobSpawnType.EVENT, null, extra);
        mob.m_21530_();
        mob.getPersistentData().m_128359_(TAG_WAVE, group);
        if (boss) {
            mob.getPersistentData().m_128379_(TAG_BOSS, true);
            mob.getPersistentData().m_128405_(TAG_BOSS_PRESET, raidIndex);
        }
        // The caretaker entry and boss registration are made before the final call on the mob.
        // When onEntityJoin sees this mob, caretakerTracked and ACTIVE_BOSSES already hold it, so
        // no second entry is created.
        CARETAKERS.add(new Caretaker(mob.m_20148_(), level.m_46472_(), group, keepAggro, boss));
        if (boss) {
            registerBoss(level, mob);
        }
        level.m_7967_(mob);
        return mob;
    }

    /** 在给定XZ列从 y-32 到 y+64 寻找可站立的位置。 */
    private static BlockPos findGround(ServerLevel level, int x, int y, int z) {
        // Scans upward from 32 below to 64 above and returns the first height where the blocks
        // below, here and above pass all five state checks, so the lowest fitting spot wins.
        // Heights outside the level's min and max bounds are skipped.
        for (int dy = -32; dy <= 64; dy++) {
            BlockPos test = new BlockPos(x, y + dy, z);
            if (test.m_123342_() < level.m_141937_() || test.m_123342_() >= level.m_151558_()) {
                continue;
            }
            BlockState below = level.m_8055_(test.m_7495_());
            BlockState here = level.m_8055_(test);
            BlockState above = level.m_8055_(test.m_7494_());
            if (below.m_280555_()
                    && !below.m_60819_().m_192917_(Fluids.f_76195_)
                    && !here.m_60796_(level, test)
                    && above.m_60795_()
                    && here.m_60819_().m_76178_()) {
                return test;
            }
        }
        return null;
    }

    /** 登记Boss：开启发光、通知客户端；第一只Boss出场时改游戏规则。 */
    private static void registerBoss(ServerLevel level, Mob mob) {
        mob.m_146915_(true);
        // Only the first boss applies rule protection; later bosses just add their registry entry
        // and client mark.
        boolean first = ACTIVE_BOSSES.isEmpty();
        ACTIVE_BOSSES.put(mob.m_20148_(), level.m_46472_());
        ModNetwork.sendBossMark(mob.m_20148_(), true);
        if (first) {
            applyBossProtection(level.m_7654_());
        }
    }

    /** Boss离场的统一收口：摘除登记与照料条目、撤下客户端标记，必要时还原游戏规则。 */
    private static void deactivateBoss(MinecraftServer server, UUID id) {
        retireBoss(id);
        Iterator<Caretaker> it = CARETAKERS.iterator();
        while (it.hasNext()) {
            Caretaker c = it.next();
            if (c.uuid.equals(id)) {
                // Forced loading is released before the entry is dropped, because the caretaker is
                // the only record of pullChunk.
                releaseBossPull(server.m_129880_(c.dimension), c);
                it.remove();
            }
        }
        ModNetwork.sendBossMark(id, false);
        checkBossProtectionRelease(server);
    }

    /** 摘除在场登记；返回是否确实在册。 */
    private static boolean retireBoss(UUID id) {
        return ACTIVE_BOSSES.remove(id) != null;
    }

    /** Boss全部离场后还原游戏规则。 */
    private static void checkBossProtectionRelease(MinecraftServer server) {
        if (ACTIVE_BOSSES.isEmpty() && SMOKING_BOSS.isEmpty()) {
            restoreBossProtection(server);
        }
    }

    // ===== Boss在场期间的游戏规则 =====

    /** Boss在场期间开启死亡不掉落、关闭生物破坏；原值存档以便还原。 */
    private static void applyBossProtection(MinecraftServer server) {
        BossRuleRecord rec = record(server);
        // A marked record already holds the original values. Remembering again would overwrite
        // them with the changed values.
        if (rec.marked()) {
            return;                                // 已改过，不覆盖原始记录
        }
        rec.remember(server.m_129900_().m_46207_(GameRules.f_46133_),
                server.m_129900_().m_46207_(GameRules.f_46132_));
        setBooleanRule(server, GameRules.f_46133_, true);
        setBooleanRule(server, GameRules.f_46132_, false);
        MagicZoneMod.LOGGER.info("Boss入侵开始：已悄悄开启死亡不掉落、关闭生物破坏（Boss离场后自动改回）");
    }

    /** 还原Boss出场前的游戏规则，原值来自存档。 */
    private static void restoreBossProtection(MinecraftServer server) {
        BossRuleRecord rec = record(server);
        if (!rec.marked()) {
            return;
        }
        setBooleanRule(server, GameRules.f_46133_, rec.prevKeep());
        setBooleanRule(server, GameRules.f_46132_, rec.prevGrief());
        rec.clearMark();
        MagicZoneMod.LOGGER.info("Boss入侵结束：死亡不掉落与生物破坏已改回原设置");
    }

    private static void setBooleanRule(MinecraftServer server, GameRules.Key<GameRules.BooleanValue> key, boolean value) {
        server.m_129900_().m_46170_(key).m_46246_(value, server);
    }

    private static BossRuleRecord record(MinecraftServer server) {
        // Loads or creates the record in the data storage of the level returned by m_129783_,
        // under NAME. When nothing is saved yet, a blank unmarked record is made.
        return server.m_129783_().m_8895_().m_164861_(BossRuleRecord::load, BossRuleRecord::new,
                BossRuleRecord.NAME);
    }

    /** 存档数据：记下改动前的游戏规则原值，有记录即表示已改动。 */
    private static final class BossRuleRecord extends SavedData {

        static final String NAME = "magiczone_boss_rules";
        private static final String KEY = "MZBossRuleMark";
        private static final String PREV_KEEP = "MZPrevKeepInventory";
        private static final String PREV_GRIEF = "MZPrevMobGriefing";

        private CompoundTag data = new CompoundTag();

        /**
         * All values sit under the nested KEY compound. A copy is taken so the record does not
         * share the loaded tag.
         */
        static BossRuleRecord load(CompoundTag full) {
            BossRuleRecord rec = new BossRuleRecord();
            rec.data = full.m_128469_(KEY).m_6426_();
            return rec;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag out) {
            out.m_128365_(KEY, this.data.m_6426_());
            return out;
        }

        /**
         * Requires both values, so a record holding only one of them counts as unmarked and is
         * neither restored nor protected from overwrite.
         */
        boolean marked() {
            return this.data.m_128441_(PREV_KEEP) && this.data.m_128441_(PREV_GRIEF);
        }

        void remember(boolean prevKeep, boolean prevGrief) {
            this.data.m_128344_(PREV_KEEP, (byte) (prevKeep ? 1 : 0));
            this.data.m_128344_(PREV_GRIEF, (byte) (prevGrief ? 1 : 0));
            m_77762_();
        }

        boolean prevKeep() {
            return this.data.m_128445_(PREV_KEEP) != 0;
        }

        boolean prevGrief() {
            return this.data.m_128445_(PREV_GRIEF) != 0;
        }

        void clearMark() {
            this.data.m_128473_(PREV_KEEP);
            this.data.m_128473_(PREV_GRIEF);
            m_77762_();
        }
    }

    /**
     * 照料表每tick推进：存活的保持仇恨、Boss追杀玩家；丢失的Boss请求强制加载所在区块，
     * 超时后移出照料表；其余找不到实体的条目当即移出。
     */
    private static void runCaretakers(MinecraftServer server, long now) {
        Iterator<Caretaker> it = CARETAKERS.iterator();
        while (it.hasNext()) {
            Caretaker c = it.next();
            ServerLevel level = server.m_129880_(c.dimension);
            Entity entity = level == null ? null : level.m_8791_(c.uuid);
            // Found and not removed: misses reset, and the position and m_146915_(true) are
            // re-applied every tick. Aggro locking and the chase check run every 20 ticks.
            if (entity instanceof Mob mob && !mob.m_213877_()) {
                c.missTicks = 0;
                // 无人在线时释放强制加载
                if (c.boss && c.pullChunk != null && !hasSchedulablePlayer(server)) {
                    // Forced loading is dropped once no eligible player is online. requestBossPull
                    // sets it again when someone returns while the boss is missing.
                    releaseBossPull(level, c);
                }
                if (c.keepAggro && now % 20 == 0) {
                    lockNearestPlayer(level, mob);
                }
                if (c.boss) {
                    c.rememberPos(mob);
                    mob.m_146915_(true);
                    if (now % 20 == 0) {
                        chasePlayer(server, level, mob, c);
                    }
                }
                continue;
            }
            // A boss counts as tracked only while it is still in ACTIVE_BOSSES. A boss already
            // deactivated is removed at once, like an ordinary mob.
            boolean trackedBoss = c.boss && ACTIVE_BOSSES.containsKey(c.uuid);
            if (trackedBoss && level != null) {
                requestBossPull(server, level, c);
            }
            // Because of the short-circuit, missTicks only grows for tracked bosses. A boss
            // missing for 1800 consecutive ticks (90 s) is retired, with its chunk released and
            // its client mark removed. Any other missing entry is removed immediately, which lets
            // its group settle.
            if (!trackedBoss || ++c.missTicks >= BOSS_MISS_GRACE) {
                if (trackedBoss) {
                    releaseBossPull(level, c);
                    retireBoss(c.uuid);
                    ModNetwork.sendBossMark(c.uuid, false);
                    it.remove();
                    checkBossProtectionRelease(server);
                    continue;
                }
                it.remove();
            }
        }
    }

    /** Boss实体不在已加载区块：强制加载它最后所在的区块（需有人在线）。 */
    private static void requestBossPull(MinecraftServer server, ServerLevel level, Caretaker c) {
        // Needs a stored position and an eligible player. Each caretaker requests one forced
        // chunk, and only once until it is released.
        if (!c.hasLastPos || !hasSchedulablePlayer(server)) {
            return;
        }
        if (c.pullChunk == null) {
            c.pullChunk = new ChunkPos(BlockPos.m_274561_(c.lastX, c.lastY, c.lastZ));
            level.m_7726_().m_6692_(c.pullChunk, true);
            MagicZoneMod.LOGGER.info("入侵 Boss 掉进未加载区块（{} 的 {}）：已挂强拉票把它拽回战场",
                    level.m_46472_().m_135782_(), c.pullChunk);
            ServerPlayer notice = randomPlayer(server);
            if (notice != null) {
                hud(notice, "☠ 入侵的 Boss 掉出了世界的边界，正在把它拽回战场…", HUD_DARK_RED, 90);
            }
        }
    }

    private static void releaseBossPull(ServerLevel level, Caretaker c) {
        if (c.pullChunk == null) {
            return;
        }
        if (level != null) {
            level.m_7726_().m_6692_(c.pullChunk, false);
        }
        c.pullChunk = null;
    }

    /** Boss附近没有玩家时，预警5秒后瞬移到一名玩家身边。 */
    private static void chasePlayer(MinecraftServer server, ServerLevel level, Mob mob, Caretaker c) {
        // A live player within 48 blocks cancels any pending teleport and releases forced loading.
        ServerPlayer near = nearestPlayer(level, mob, BOSS_NEAR_RANGE);
        if (near != null) {
            releaseBossPull(level, c);
            c.relocateTicks = -1;
            c.relocateAnchor = null;
            return;
        }
        if (c.relocateTicks < 0) {
            ServerPlayer anchor = randomPlayer(server);
            if (anchor == null) {
                return;                              // 没有在线玩家，只能等
            }
            // chasePlayer runs every 20 ticks, so 100 means five more calls: 80, 60, 40, 20, then
            // 0 triggers the teleport, about five seconds after the warning.
            c.relocateTicks = 100;
            c.relocateAnchor = anchor.m_20148_();
            hud(anchor, "☠ " + mob.m_7755_().getString() + " 在猎杀你，5 秒后出现在你身边…", HUD_DARK_RED, 25);
            return;
        }
        c.relocateTicks -= 20;
        ServerPlayer anchor = c.relocateAnchor == null ? null : server.m_6846_().m_11259_(c.relocateAnchor);
        if (anchor == null || !anchor.m_6084_() || anchor.m_5833_()) {
            anchor = randomPlayer(server);           // 原目标已离线/死亡/观战：换一个
            if (anchor == null) {
                c.relocateTicks = -1;
                c.relocateAnchor = null;
                return;
            }
            c.relocateAnchor = anchor.m_20148_();
        }
        if (c.relocateTicks <= 0) {
            if (relocateBoss(mob, anchor, c)) {
                releaseBossPull(level, c);
            }
            c.relocateTicks = -1;
            c.relocateAnchor = null;
            return;
        }
        // Rounds up, so 80 ticks left shows 4 seconds.
        int secs = (c.relocateTicks + 19) / 20;
        hud(anchor, "☠ " + mob.m_7755_().getString() + " 正在逼近，" + secs + " 秒后出现在你身边…", HUD_DARK_RED, 25);
    }

    private static boolean relocateBoss(Mob mob, ServerPlayer anchor, Caretaker c) {
        ServerLevel targetLevel = anchor.m_284548_();
        BlockPos origin = anchor.m_20183_();
        RandomSource rnd = targetLevel.m_213780_();
        // 在目标附近找落脚点，找不到就用目标身旁的默认位置
        double x = anchor.m_20185_() + 2.0;
        double y = anchor.m_20186_() + 1.0;
        double z = anchor.m_20189_() + 2.0;
        for (int attempt = 0; attempt < 12; attempt++) {
            double angle = rnd.m_188500_() * Math.PI * 2;
            double dist = 2.0 + rnd.m_188500_() * 4.0;
            int bx = origin.m_123341_() + (int) Math.round(Math.cos(angle) * dist);
            int bz = origin.m_123343_() + (int) Math.round(Math.sin(angle) * dist);
            BlockPos ground = findGround(targetLevel, bx, origin.m_123342_(), bz);
            if (ground != null) {
                x = ground.m_123341_() + 0.5;
                y = ground.m_123342_();
                z = ground.m_123343_() + 0.5;
                break;
            }
        }
        // A move to another level updates both the caretaker's dimension and ACTIVE_BOSSES, so
        // later lookups search the new level. If m_264318_ returns false nothing changes, and
        // chasePlayer clears the countdown so the warning restarts.
        if (targetLevel != mob.m_9236_()) {
            boolean moved = mob.m_264318_(targetLevel, x, y, z, Set.of(), mob.m_146908_(), mob.m_146909_());
            if (!moved) {
                return false;
            }
            c.dimension = targetLevel.m_46472_();
            ACTIVE_BOSSES.put(mob.m_20148_(), c.dimension);
        } else {
            mob.m_6021_(x, y, z);
        }
        finishRelocate(targetLevel, mob, anchor);
        return true;
    }

    private static void finishRelocate(ServerLevel level, Mob mob, ServerPlayer anchor) {
        mob.m_6710_(anchor);
        level.m_5594_(null, mob.m_20183_(), SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 0.8F);
        hud(anchor, "☠ " + mob.m_7755_().getString() + " 瞬移到你身边了！", HUD_RED, 60);
    }

    /** 当前目标不是存活玩家时，改为锁定同维度最近的玩家。 */
    private static void lockNearestPlayer(ServerLevel level, Mob mob) {
        LivingEntity target = mob.m_5448_();
        if (target instanceof ServerPlayer && target.m_6084_() && !target.m_213877_()) {
            return;
        }
        ServerPlayer nearest = nearestPlayerInDimension(level, mob);
        if (nearest != null) {
            mob.m_6710_(nearest);
        }
    }

    // ===== 烟化离场 =====

    /** 化烟离场中的Boss：到 vanishTick 时移除。 */
    private static final class Smoking {
        final ResourceKey<Level> dimension;
        final String group;
        final long vanishTick;

        Smoking(ResourceKey<Level> dimension, String group, long vanishTick) {
            this.dimension = dimension;
            this.group = group;
            this.vanishTick = vanishTick;
        }
    }

    /** 化烟离场中的Boss：UUID→离场信息（离场前仍算占场）。 */
    private static final Map<UUID, Smoking> SMOKING_BOSS = new HashMap<>();

    /**
     * Runs every tick for fading bosses: 5 particles and m_21557_(true) per tick, then a
     * 30-particle puff and discard at vanishTick. Either exit marks the UUID disposed for 600
     * ticks so a reload is not taken over again, then checks whether the rules can be restored.
     */
    private static void runSmoking(MinecraftServer server, long now) {
        Iterator<Map.Entry<UUID, Smoking>> it = SMOKING_BOSS.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, Smoking> e = it.next();
            Smoking s = e.getValue();
            ServerLevel level = server.m_129880_(s.dimension);
            Entity entity = level == null ? null : level.m_8791_(e.getKey());
            if (!(entity instanceof Mob mob)) {
                it.remove();
                markDisposed(e.getKey(), now);
                checkBossProtectionRelease(server);
                continue;
            }
            if (now >= s.vanishTick) {
                puffSmoke(level, mob, 30, 1.6, 0.2);
                mob.m_146870_();
                it.remove();
                markDisposed(e.getKey(), now);
                checkBossProtectionRelease(server);
                continue;
            }
            mob.m_21557_(true);
            puffSmoke(level, mob, 5, 1.2, 0.1);
        }
    }

    private static void puffSmoke(ServerLevel level, Mob mob, int count, double spread, double jitter) {
        RandomSource rnd = level.m_213780_();
        for (int i = 0; i < count; i++) {
            level.m_8767_(ParticleTypes.f_123755_,
                    mob.m_20185_() + (rnd.m_188500_() - 0.5) * spread,
                    mob.m_20186_() + rnd.m_188500_() * mob.m_20206_(),
                    mob.m_20189_() + (rnd.m_188500_() - 0.5) * spread,
                    1, jitter, jitter, jitter, 0.02);
        }
    }

    // ===== 超时与重启 =====

    /** 维度里全部实体的快照：遍历中 discard 会改动世界的实体表。 */
    private static List<Entity> allEntities(ServerLevel level) {
        // Entities are copied first, so discarding during a caller's loop does not change the
        // collection being iterated.
        List<Entity> out = new ArrayList<>();
        level.m_142646_().m_142273_().forEach(out::add);
        return out;
    }

    /** 占场入侵超时：每10tick扫一遍，Boss化烟离场，其余生物直接消散。 */
    private static void expireActiveInvasion(MinecraftServer server, long now) {
        if (activeGroup == null) {
            return;
        }
        // Even past the limit, the full scan runs only every 10 ticks.
        if (now % 10 != 0) {
            return;
        }
        String group = activeGroup;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : allEntities(level)) {
                if (!(entity instanceof Mob mob) || mob.m_213877_()) {
                    continue;
                }
                if (!group.equals(mob.getPersistentData().m_128461_(TAG_WAVE))) {
                    continue;
                }
                UUID id = mob.m_20148_();
                // Bosses already fading are skipped so their vanish time is not pushed back.
                if (SMOKING_BOSS.containsKey(id)) {
                    continue;
                }
                // Bosses get a 60-tick (3 s) smoking exit and lose their caretaker and registry
                // entries at once. SMOKING_BOSS still counts their group as ongoing until they
                // vanish. Other members are discarded, and their caretaker entries fall away on
                // the next runCaretakers pass.
                if (mob.getPersistentData().m_128471_(TAG_BOSS)) {
                    SMOKING_BOSS.put(id, new Smoking(level.m_46472_(), group, now + 60L));
                    mob.m_146915_(false);
                    deactivateBoss(server, id);
                } else {
                    puffSmoke(level, mob, 12, 1.2, 0.15);
                    mob.m_146870_();
                }
            }
        }
    }

    /** 服务器启动：清空上次的运行状态；残存的Boss继续照料并占场，残留的普通入侵生物清除。 */
    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        MinecraftServer server = event.getServer();
        ACTIVE_BOSSES.clear();
        long now = server.m_129921_();
        clockServer = server;                      // 重启后从零计空转
        idleTicks = 0L;
        // Static state outlives a world, so permanent buffs left by the previous occupier are
        // removed before the state is cleared.
        if (activeGroup != null && !activeEffects.isEmpty()) {
            removeInvasionEffects(server);          // 撤掉上次占场的常驻Buff
        }
        COUNTDOWNS.clear();
        CARETAKERS.clear();
        SMOKING_BOSS.clear();
        activeGroup = null;
        activeLabel = "";
        activeSpawnTick = -1;
        occupyTick = -1;
        activeBans = Set.of();
        activeEffects = List.of();
        bossCooldownUntil = 0L;
        lastHoldLog = -100000L;
        lastHoldHud = -100000L;
        int found = 0;
        int swept = 0;
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : allEntities(level)) {
                if (!(entity instanceof Mob mob) || mob.m_213877_()) {
                    continue;
                }
                if (mob.getPersistentData().m_128471_(TAG_BOSS)) {
                    // 残存的Boss：占场直到其离场
                    found++;
                    String group = mob.getPersistentData().m_128461_(TAG_WAVE);
                    if (group.isEmpty()) {
                        group = "boss-restart";             // 没有分组标签的Boss
                    }
                    ACTIVE_BOSSES.put(mob.m_20148_(), level.m_46472_());
                    if (!caretakerTracked(mob.m_20148_())) {
                        CARETAKERS.add(new Caretaker(mob.m_20148_(), level.m_46472_(), group, true, true));
                    }
                    mob.m_146915_(true);
                    // The first surviving boss found claims the field. Bosses of other groups
                    // found later are still cared for but do not become the active invasion.
                    if (activeGroup == null) {
                        activeGroup = group;
                        InvasionConfig.BossPreset raid = raidByTag(mob.getPersistentData());
                        activeLabel = raid != null ? raid.name() : mob.m_7755_().getString();
                        activeBans = raid == null ? Set.of() : Set.copyOf(raid.bannedEnchantIds());
                        activeEffects = raid == null ? List.of() : List.copyOf(raid.effects());
                        activeSpawnTick = now;         // 占场计时从重启起重算
                    }
                } else if (!waveTag(mob).isEmpty()) {
                    mob.m_146870_();                     // 残留的普通入侵生物：直接清除
                    swept++;
                }
            }
        }
        COUNTDOWNS.clear();
        // Protection is re-applied when bosses survived, and is skipped if the record is already
        // marked. With no bosses and no occupier, any leftover mark is restored.
        if (found > 0) {
            applyBossProtection(server);
            MagicZoneMod.LOGGER.info("重启后继续照料 {} 只入侵Boss（占场直到其离场，受伤红标记随玩家进服重新下发）", found);
        } else if (activeGroup == null) {
            restoreBossProtection(server);
        }
        if (swept > 0) {
            MagicZoneMod.LOGGER.info("重启时清掉了 {} 只残留的入侵生物", swept);
        }
        // Rebuilds every schedule from now. Because bossCooldownUntil was zeroed above, the boss
        // line gets a normal interval straight away.
        resync(server, InvasionConfig.get());
    }

    /** 玩家上线：补发Boss标记与当前占场的Buff。 */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        if (!ACTIVE_BOSSES.isEmpty()) {
            for (UUID id : ACTIVE_BOSSES.keySet()) {
                ModNetwork.sendBossMarkTo(player, id, true);
            }
        }
        if (activeGroup != null && !activeEffects.isEmpty()) {
            // Timed buffs go out with their remaining time, measured from activeSpawnTick.
            applyTimedEffects(player.f_8924_, player);
        }
    }

    /** 维度加载：清除不属于当前占场分组的普通入侵生物。 */
    @SubscribeEvent
    public static void onLevelLoad(LevelEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Regular invaders of any group other than the active one are discarded when their level
        // loads. Bosses are left for onEntityJoin.
        for (Entity entity : allEntities(level)) {
            if (!(entity instanceof Mob mob) || mob.m_213877_()) {
                continue;
            }
            if (mob.getPersistentData().m_128471_(TAG_BOSS)) {
                continue;
            }
            String group = mob.getPersistentData().m_128461_(TAG_WAVE);
            if (group.isEmpty() || group.equals(activeGroup)) {
                continue;
            }
            mob.m_146870_();
        }
    }

    /** 入侵生物加入世界：已结算或不属于当前分组的拦下，重新加载的Boss/生物补回照料表。 */
    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        if (mob.m_213877_()) {
            return;
        }
        CompoundTag pd = mob.getPersistentData();
        boolean boss = pd.m_128471_(TAG_BOSS);
        String group = pd.m_128461_(TAG_WAVE);
        // Mobs without either tag are not invaders and pass through untouched.
        if (!boss && group.isEmpty()) {
            return;
        }
        UUID id = mob.m_20148_();
        // Refuses entry to bosses whose group was settled, among the last 128 remembered.
        if (boss && SETTLED_GROUPS.contains(group)) {
            event.setCanceled(true);
            return;
        }
        if (boss) {
            // Bosses that are fading or were disposed within the last 600 ticks are let in but not
            // taken over again.
            if (SMOKING_BOSS.containsKey(id) || recentlyDisposed(id)) {
                return;
            }
            if (!caretakerTracked(id)) {
                // A boss without a group tag gets a unique "boss-reload-N" id so it can still
                // settle on its own.
                String g = group.isEmpty() ? "boss-reload-" + (++counter) : group;
                if (activeGroup == null) {           // 场上空闲：重新加载的Boss自行占场
                    InvasionConfig.BossPreset raid = raidByTag(pd);
                    occupy(level.m_7654_(), g, raid != null ? raid.name() : mob.m_7755_().getString(),
                            raid == null ? List.of() : raid.bannedEnchantIds(), raid == null ? List.of() : raid.effects());
                    activeSpawnTick = level.m_7654_().m_129921_();
                }
                // Added whether or not the field was free. A boss rejoining while another group
                // occupies the field is cared for under its own group and does not extend the
                // active invasion.
                CARETAKERS.add(new Caretaker(id, level.m_46472_(), g, true, true));
            }
            if (!ACTIVE_BOSSES.containsKey(id)) {
                registerBoss(level, mob);
            }
        } else if (!group.equals(activeGroup)) {
            // Regular invaders belong only to the active group; any other group is refused entry.
            event.setCanceled(true);
        } else if (!caretakerTracked(id)) {
            // Returning members of the active group get a caretaker entry again, with keepAggro
            // read back from their preset.
            CARETAKERS.add(new Caretaker(id, level.m_46472_(), group, keepAggroOf(group), false));
        }
    }

    private static boolean recentlyDisposed(UUID id) {
        return DISPOSED_RECENTLY.containsKey(id);
    }

    private static void markDisposed(UUID id, long now) {
        // 600 ticks is 30 seconds during which a rejoining entity with this UUID is left alone.
        DISPOSED_RECENTLY.put(id, now + 600L);
    }

    private static void pruneDisposed(long now) {
        DISPOSED_RECENTLY.entrySet().removeIf(e -> e.getValue() < now);
    }

    /** 普通预设分组（"w序号-计数"）按预设配置决定是否保持仇恨，其余一律保持。 */
    private static boolean keepAggroOf(String group) {
        if (!group.startsWith("w")) {
            return true;
        }
        // For example, "w3-17" gives the substring "3", so preset 3. Without a dash, indexOf
        // returns -1 and substring throws, and the catch turns that into true.
        int dash = group.indexOf('-');
        try {
            int idx = Integer.parseInt(group.substring(1, dash));
            List<InvasionConfig.Wave> waves = InvasionConfig.get().waves();
            if (idx < 0 || idx >= waves.size()) {
                return true; // 分组对不上预设：按保持仇恨处理
            }
            return waves.get(idx).keepAggro();
        } catch (RuntimeException e) {
            return true;
        }
    }

    /**
     * Linear scan, run on every invader join and on every restart scan.
     */
    private static boolean caretakerTracked(UUID id) {
        for (Caretaker c : CARETAKERS) {
            if (c.uuid.equals(id)) {
                return true;
            }
        }
        return false;
    }

    // ===== 死亡与掉落 =====

    @SubscribeEvent
    public static void onDeath(LivingDeathEvent event) {
        // 玩家被Boss击杀：第二次时该Boss与同组Boss化烟离场
        if (event.getEntity() instanceof ServerPlayer victim
                && event.getSource().m_7639_() instanceof Mob mob && isRaidBoss(mob)
                && mob.m_9236_() instanceof ServerLevel serverLevel) {
            CompoundTag pd = mob.getPersistentData();
            int kills = pd.m_128451_(TAG_BOSS_KILLS) + 1;
            pd.m_128405_(TAG_BOSS_KILLS, kills);
            // A boss's second kill starts a 60-tick exit for it and for every active boss of the
            // same group. The first kill only updates the counter stored on the mob.
            if (kills >= 2) {
                String group = pd.m_128461_(TAG_WAVE);
                long vanish = serverLevel.m_7654_().m_129921_() + 60L;
                SMOKING_BOSS.put(mob.m_20148_(), new Smoking(serverLevel.m_46472_(), group, vanish));
                mob.m_146915_(false);
                deactivateBoss(serverLevel.m_7654_(), mob.m_20148_());
                vanishGroupBosses(serverLevel.m_7654_(), group, vanish);
                hud(victim, "杀死你的Boss已两次置你于死地，它化作烟雾离场了……", HUD_RED, 80);
            } else {
                hud(victim, "☠ 你被Boss击杀（" + kills + "/2），它还在猎杀你", HUD_RED, 80);
            }
            return;
        }
        // 入侵Boss死亡：离场
        if (event.getEntity() instanceof Mob mob && isRaidBoss(mob)) {
            if (mob.m_9236_() instanceof ServerLevel serverLevel) {
                deactivateBoss(serverLevel.m_7654_(), mob.m_20148_());
            }
            return;
        }
        // 玩家亲手击败配置中的Boss类型（非入侵生物）：新建一场以它为主角的Boss入侵
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killerPlayer)) {
            return;
        }
        if (!(event.getEntity() instanceof Mob victimMob) || isInvader(victimMob)) {
            return;
        }
        ResourceLocation typeId = BuiltInRegistries.f_256780_.m_7981_(victimMob.m_6095_());
        if (typeId == null || !InvasionConfig.get().boss().bossTypes().contains(typeId)) {
            return;
        }
        // The player is told only when addDiscoveredBoss returns true.
        if (InvasionConfig.addDiscoveredBoss(typeId)) {
            killerPlayer.m_5661_(
                    Component.m_237113_("☠ 你击败了Boss，已新建一场以 ")
                            .m_7220_(Component.m_237115_(victimMob.m_6095_().m_20675_()))
                            .m_7220_(Component.m_237113_(" 为主角的Boss入侵（在入侵面板里可改配置）"))
                            .m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        }
    }

    /** Boss额外掉落：按预设清单逐项按概率掉落。 */
    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !isRaidBoss(mob)) {
            return;
        }
        if (!(mob.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag pd = mob.getPersistentData();
        if (!pd.m_128441_(TAG_BOSS_PRESET)) {
            return;
        }
        int index = pd.m_128451_(TAG_BOSS_PRESET);
        List<InvasionConfig.BossPreset> raids = InvasionConfig.get().boss().raids();
        if (index < 0 || index >= raids.size()) {
            return;
        }
        RandomSource rnd = level.m_213780_();
        for (InvasionConfig.DropDef def : raids.get(index).extraDrops()) {
            // An entry drops when the roll taken with bound 100 is not at or above chancePercent.
            // Each entry is rolled on its own, so several can drop together.
            if (rnd.m_188503_(100) >= def.chancePercent()) {
                continue;
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(def.id());
            if (item == null) {
                continue;
            }
            event.getDrops().add(new ItemEntity(level, mob.m_20185_(), mob.m_20186_() + 0.5, mob.m_20189_(),
                    new ItemStack(item, def.count())));
        }
    }

    /** 同一分组的入侵生物不互相为敌。 */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (event.getNewTarget() == null) {
            return;
        }
        if (!(event.getEntity() instanceof Mob mob)) {
            return;
        }
        String tag = waveTag(mob);
        if (tag.isEmpty()) {
            return;
        }
        // When the new target carries the same non-empty group tag as the mob, the target is
        // cleared.
        if (tag.equals(waveTag(event.getNewTarget()))) {
            event.setNewTarget(null);
        }
    }

    /** 同一分组的入侵生物互相攻击无效。 */
    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!(event.getEntity() instanceof Mob victim)) {
            return;
        }
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof Mob)) {
            return;
        }
        String tag = waveTag(attacker);
        if (tag.isEmpty()) {
            return;
        }
        if (tag.equals(waveTag(victim))) {
            event.setCanceled(true);
        }
    }

    private static boolean isRaidBoss(Mob mob) {
        return mob.getPersistentData().m_128471_(TAG_BOSS);
    }

    private static boolean isInvader(Mob mob) {
        return !waveTag(mob).isEmpty() || mob.getPersistentData().m_128471_(TAG_BOSS);
    }

    /**
     * Non-mobs get an empty tag, and a null read is also mapped to an empty string, so callers
     * only test isEmpty.
     */
    private static String waveTag(Entity entity) {
        if (!(entity instanceof Mob mob)) {
            return "";
        }
        String tag = mob.getPersistentData().m_128461_(TAG_WAVE);
        return tag == null ? "" : tag;
    }

    /** 随机一名存活且非观战的在线玩家。 */
    private static ServerPlayer randomPlayer(MinecraftServer server) {
        List<ServerPlayer> pool = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6084_() && !p.m_5833_()) {
                pool.add(p);
            }
        }
        return pool.isEmpty() ? null : pool.get(RANDOM.nextInt(pool.size()));
    }

    /** 自动发起用的目标：还须在生效维度内，且不在重生点保护圈内。 */
    private static ServerPlayer randomPlayerForSchedule(MinecraftServer server, List<String> dims) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        List<ServerPlayer> pool = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6084_() && !p.m_5833_() && dimensionAllowed(dims, p)
                    && !(cfg.spawnGuardEnabled() && withinSpawnGuard(p, cfg.spawnGuardDistance()))) {
                pool.add(p);
            }
        }
        return pool.isEmpty() ? null : pool.get(RANDOM.nextInt(pool.size()));
    }

    /** 玩家是否站在自己重生点（个人重生点或世界出生点）的保护圈内。 */
    private static boolean withinSpawnGuard(ServerPlayer p, int range) {
        // A range of 0 or below turns the guard off.
        if (range <= 0) {
            return false;
        }
        double d = distanceToRespawn(p);
        return d >= 0 && d <= range;
    }

    /** 离重生点的距离；重生点在别的维度时返回-1。 */
    private static double distanceToRespawn(ServerPlayer p) {
        ResourceKey<Level> dim = p.m_8963_();
        BlockPos respawn = p.m_8961_();
        // Without a personal respawn position, the current level's shared spawn is used and the
        // dimension becomes the player's own, so the dimension test below passes.
        if (respawn == null) {
            dim = p.m_9236_().m_46472_();
            if (!(p.m_9236_() instanceof ServerLevel level)) {
                return -1;
            }
            respawn = level.m_220360_();
        }
        if (!dim.equals(p.m_9236_().m_46472_())) {
            return -1;
        }
        // Measured from the block's horizontal centre as a full 3D distance.
        double dx = p.m_20185_() - (respawn.m_123341_() + 0.5);
        double dy = p.m_20186_() - respawn.m_123342_();
        double dz = p.m_20189_() - (respawn.m_123343_() + 0.5);
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }

    /** 是否存在可当目标的在线玩家（与重生点保护无关）：没有就整条排期的有效计时都不该进点。 */
    private static boolean hasSchedulablePlayer(MinecraftServer server) {
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6084_() && !p.m_5833_()) {
                return true;
            }
        }
        return false;
    }

    /** 玩家是否处于生效维度内；未配置维度时不限。 */
    private static boolean dimensionAllowed(List<String> dims, ServerPlayer p) {
        if (dims == null || dims.isEmpty()) {
            return true;
        }
        ResourceLocation here = p.m_9236_().m_46472_().m_135782_();
        for (String d : dims) {
            if (d == null || d.isBlank()) {
                continue;
            }
            String s = d.trim();
            if (s.equals(here.toString())) {
                return true;
            }
            ResourceLocation rl = ResourceLocation.m_135820_(s);
            if (rl != null && rl.equals(here)) {
                return true;
            }
        }
        return false;
    }

    /** 配置了却在服务器上找不到的生效维度条目（返回原文，无则null）。 */
    private static String unknownDimension(List<String> dims, MinecraftServer server) {
        if (dims == null || dims.isEmpty()) {
            return null;
        }
        for (String d : dims) {
            if (d == null || d.isBlank()) {
                continue;
            }
            ResourceLocation rl = ResourceLocation.m_135820_(d.trim());
            if (rl == null) {
                return d;
            }
            boolean exists = false;
            for (ServerLevel level : server.m_129785_()) {
                if (level.m_46472_().m_135782_().equals(rl)) {
                    exists = true;
                    break;
                }
            }
            if (!exists) {
                return d;
            }
        }
        return null;
    }

    // ===== 占场附魔封禁查询 =====

    /** 入侵期间封禁的附魔ID集合；空闲时为空集。 */
    public static Set<String> activeBannedEnchantments() {
        if (activeGroup == null || activeBans.isEmpty()) {
            return Set.of();
        }
        return activeBans;
    }

    // ===== 入侵 Buff（原版 MobEffect） =====

    /** 占场期间每秒给在线玩家续上常驻Buff。 */
    private static void maintainPlayerEffects(MinecraftServer server) {
        if (activeGroup == null || activeEffects.isEmpty()) {
            return;
        }
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6084_() && !p.m_5833_()) {
                applyInfiniteEffects(p);
            }
        }
    }

    /** 只处理常驻（时长≤0）条目。 */
    private static void applyInfiniteEffects(ServerPlayer p) {
        // 45 ticks outlasts the 20-tick refresh interval, so a permanent buff does not lapse
        // between refreshes and ends soon after refreshing stops.
        for (InvasionConfig.EffectDef def : activeEffects) {
            if (def.durationSeconds() > 0) {
                continue;
            }
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(def.id());
            if (effect == null) {
                continue;
            }
            p.m_7292_(new MobEffectInstance(effect, 45, def.amplifier(), false, false));
        }
    }

    /**
     * 下发Buff：only 为 null 时给所有在线玩家，否则只给该玩家；
     * 限时条目按打响后的剩余时长计算。
     */
    private static void applyTimedEffects(MinecraftServer server, ServerPlayer only) {
        if (activeEffects.isEmpty()) {
            return;
        }
        long now = server.m_129921_();
        List<ServerPlayer> targets = new ArrayList<>();
        if (only != null) {
            if (only.m_6084_() && !only.m_5833_()) {
                targets.add(only);
            }
        } else {
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                if (p.m_6084_() && !p.m_5833_()) {
                    targets.add(p);
                }
            }
        }
        for (InvasionConfig.EffectDef def : activeEffects) {
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(def.id());
            if (effect == null) {
                continue;
            }
            int ticks;
            if (def.durationSeconds() <= 0) {
                ticks = 45; // 常驻条目由 maintainPlayerEffects 续期，此处给个短起始值
            } else {
                if (activeSpawnTick < 0) {
                    continue; // 还没打响：限时条目暂不下发
                }
                long elapsed = now - activeSpawnTick;
                // For example, a 300-second buff is 6000 ticks. A player arriving 1000 ticks after
                // the spawn gets 5000 ticks, and after 6000 ticks it is skipped.
                ticks = (int) Math.max(0, def.durationSeconds() * 20L - elapsed);
                if (ticks <= 0) {
                    continue;
                }
            }
            for (ServerPlayer p : targets) {
                p.m_7292_(new MobEffectInstance(effect, ticks, def.amplifier(), false, false));
            }
        }
    }

    /** 同组其余Boss一并化烟离场。 */
    private static void vanishGroupBosses(MinecraftServer server, String group, long vanishTick) {
        if (group == null || group.isEmpty()) {
            return;
        }
        List<UUID> others = new ArrayList<>();
        // Matches are collected first and deactivated after the loop, because deactivateBoss
        // removes entries from ACTIVE_BOSSES.
        for (Map.Entry<UUID, ResourceKey<Level>> e : ACTIVE_BOSSES.entrySet()) {
            UUID id = e.getKey();
            if (SMOKING_BOSS.containsKey(id)) {
                continue;
            }
            ServerLevel level = server.m_129880_(e.getValue());
            Entity entity = level == null ? null : level.m_8791_(id);
            if (entity instanceof Mob mob && !mob.m_213877_()
                    && group.equals(mob.getPersistentData().m_128461_(TAG_WAVE))) {
                SMOKING_BOSS.put(id, new Smoking(e.getValue(), group, vanishTick));
                mob.m_146915_(false);
                others.add(id);
            }
        }
        for (UUID id : others) {
            deactivateBoss(server, id);
        }
    }

    /** 撤掉本次入侵的常驻Buff（时长≤0 的条目）。 */
    private static void removeInvasionEffects(MinecraftServer server) {
        for (InvasionConfig.EffectDef def : activeEffects) {
            if (def.durationSeconds() > 0) {
                continue;
            }
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(def.id());
            if (effect == null) {
                continue;
            }
            // Removed from every online player, including dead or spectating ones that
            // maintainPlayerEffects skips.
            for (ServerPlayer p : server.m_6846_().m_11314_()) {
                p.m_21195_(effect);
            }
        }
    }

    /** 从 TAG_BOSS_PRESET 取回当前配置对应的预设；索引越界（配置刚编辑过）返回null。 */
    private static InvasionConfig.BossPreset raidByTag(CompoundTag pd) {
        if (pd == null || !pd.m_128441_(TAG_BOSS_PRESET)) {
            return null;
        }
        int index = pd.m_128451_(TAG_BOSS_PRESET);
        List<InvasionConfig.BossPreset> raids = InvasionConfig.get().boss().raids();
        return index >= 0 && index < raids.size() ? raids.get(index) : null;
    }

    /** range 格以内最近的存活非观战玩家；没有则返回null。 */
    private static ServerPlayer nearestPlayer(ServerLevel level, Mob from, int range) {
        ServerPlayer best = null;
        // Compares squared distances. The box is grown by range and bestDist starts at range
        // squared, so only players inside a sphere of that radius qualify.
        double bestDist = (double) range * range;
        for (ServerPlayer p : level.m_45976_(ServerPlayer.class, from.m_20191_().m_82400_(range))) {
            if (p.m_6084_() && !p.m_5833_()) {
                double d = p.m_20280_(from);
                if (d < bestDist) {
                    bestDist = d;
                    best = p;
                }
            }
        }
        return best;
    }

    /** 同维度内最近的存活非观战玩家，不限距离。 */
    private static ServerPlayer nearestPlayerInDimension(ServerLevel level, Mob from) {
        ServerPlayer best = null;
        double bestDist = Double.MAX_VALUE;
        for (ServerPlayer p : level.m_8795_(pl -> pl.m_6084_() && !pl.m_5833_())) {
            if (p.m_9236_() != level) {
                continue;
            }
            double d = p.m_20280_(from);
            if (d < bestDist) {
                bestDist = d;
                best = p;
            }
        }
        return best;
    }

    // ===== 面板查阅与手动触发 =====

    /** 排期状态的一句话描述。 */
    public static String nextDueText(MinecraftServer server) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        long eff = schedNow(server);
        if (!cfg.enabled()) {
            return "§c总开关关着，永远不会自动触发";
        }
        if (busy()) {
            return "场上被「" + activeLabel + "」占着，其它间隔全部停表（它结算后从头重算）";
        }
        long left = nextDue(cfg, eff);
        if (left < 0) {
            return "§c没有可用排期（预设都是空的 / Boss复仇关闭）";
        }
        // Negative values returned above, so this branch means exactly zero ticks left.
        if (left <= 0) {
            return "§e已经到点，正等条件满足：" + holdReason(server, List.of());
        }
        return "最快 " + human(left / 20) + "后发起（有效计时，无人在线时段不计）";
    }

    public static String liveStatus(MinecraftServer server) {
        return "现场：" + activeInvasionInfo(server) + "\n排期：" + nextDueText(server);
    }

    /** 诊断明细：总开关、占场、在线目标、各场排期与维度、Boss线、游戏规则与照料名单。 */
    public static List<String> diagnose(MinecraftServer server, ServerPlayer viewer) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        long eff = schedNow(server);
        List<String> out = new ArrayList<>();

        String verdict;
        if (!cfg.enabled()) {
            verdict = "§c现在不会触发：入侵总开关是关的";
        } else if (busy()) {
            verdict = "§e现在不会新起：场上已有一场入侵在进行，它结束前所有间隔都停表";
        } else if (!hasSchedulablePlayer(server)) {
            verdict = "§e现在不会触发：场上没有可当目标的玩家，排期停表（人回来接着走）";
        } else {
            long left = nextDue(cfg, eff);
            verdict = left < 0 ? "§c没有任何可用排期：预设都是空的 / Boss复仇关闭"
                    : left <= 0 ? "§e已有排期到点，正等条件满足：" + holdReason(server, List.of())
                    : "§a排期正常：最快 " + human(left / 20) + "后发起";
        }
        out.add("§b【结论】" + verdict);

        out.add((cfg.enabled() ? "§a✓ " : "§c✗ ") + "入侵总开关："
                + (cfg.enabled() ? "开" : "关（面板第一页最上面勾上，或把 magiczone_invasion.json 里 \"enabled\" 改成 true）"));

        if (busy()) {
            out.add("§e● 场上：" + activeInvasionInfo(server)
                    + " §7｜任何时刻只允许一场入侵，占场期间其它间隔不计时");
        } else {
            out.add("§a✓ 场上没有入侵在场");
        }

        int alive = 0;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p.m_6084_() && !p.m_5833_()) {
                alive++;
            }
        }
        out.add((alive > 0 ? "§a✓ " : "§c✗ ") + "可当目标的在线玩家：" + alive + " 名"
                + (alive > 0 ? "" : "（都不在线，或都在死亡/观战 → 整条排期停表，人回来从停下的地方继续走）"));

        out.add("§7· 本次会话已扣除空转 " + human(idleTicks / 20) + "（没人在线的时段不计入间隔与冷却）");

        // 普通入侵逐场
        List<InvasionConfig.Wave> waves = cfg.waves();
        if (waves.isEmpty()) {
            out.add("§c✗ 一个普通入侵预设都没有：面板里点「＋新建入侵预设」");
        }
        for (int i = 0; i < waves.size(); i++) {
            InvasionConfig.Wave wave = waves.get(i);
            StringBuilder sb = new StringBuilder("§7· §f「" + wave.name() + "」 ");
            long left = i < waveNext.length ? waveNext[i] - eff : 0;
            sb.append(left > 0 ? "§a还有 " + human(left / 20) + " 到点" : "§e已到点");
            sb.append("§7（间隔 ").append(wave.minIntervalSeconds()).append("~")
                    .append(wave.maxIntervalSeconds()).append(" 秒，倒计时 ")
                    .append(wave.countdownSeconds()).append(" 秒）");
            if (wave.mobs().isEmpty()) {
                sb.append(" §c✗ 没配任何生物：到点也一只都不会出");
            }
            String bad = unknownDimension(wave.dimensions(), server);
            if (bad != null) {
                sb.append(" §c✗ 生效维度 \"" + bad + "\" 在这个服务器不存在，这场永远挑不到人");
            }
            if (left <= 0 && !wave.mobs().isEmpty()) {
                sb.append(" §7｜能不能立刻发起：").append(holdReason(server, wave.dimensions()));
            }
            out.add(sb.toString());
        }

        // Boss入侵线
        InvasionConfig.BossRaid boss = cfg.boss();
        if (!boss.enabled()) {
            out.add("§c✗ BOSS复仇开关：关（面板「☠BOSS」页最上面勾上启用）");
        } else if (boss.raids().isEmpty()) {
            out.add("§c✗ BOSS复仇已启用，但还没组合任何一场：面板「☠BOSS」页点「＋新建Boss入侵」");
        } else {
            StringBuilder sb = new StringBuilder("§7· §fBoss入侵线（共 " + boss.raids().size() + " 场，共用一条排期） ");
            if (eff < bossCooldownUntil) {
                sb.append("§e冷却保护中，还剩 ").append(human((bossCooldownUntil - eff) / 20)).append(" 才开始计间隔");
            } else if (bossNext < 0) {
                sb.append("§a冷却已走完，下一 tick 开始随机间隔");
            } else {
                long left = bossNext - eff;
                sb.append(left > 0 ? "§a还有 " + human(left / 20) + " 抽一场出动" : "§e已到点");
            }
            sb.append("§7（间隔 ").append(boss.minIntervalSeconds()).append("~")
                    .append(boss.maxIntervalSeconds()).append(" 秒，冷却 ")
                    .append(boss.cooldownSeconds()).append(" 秒）");
            out.add(sb.toString());
            int usable = 0;
            Set<ResourceLocation> recent = recentBossIds();
            for (int i = 0; i < boss.raids().size(); i++) {
                InvasionConfig.BossPreset raid = boss.raids().get(i);
                StringBuilder rb = new StringBuilder("§7   - §f「" + raid.name() + "」 概率 "
                        + describeBossWeight(i, boss.raids()));
                if (raid.mobs().isEmpty()) {
                    rb.append(" §c✗ 还没组合Boss");
                } else {
                    usable++;
                    if (appearedRecently(raid, recent)) {
                        rb.append(" §6近3次出场过，这一轮会被跳过");
                    }
                }
                String bad = unknownDimension(raid.dimensions(), server);
                if (bad != null) {
                    rb.append(" §c✗ 生效维度 \"" + bad + "\" 不存在");
                }
                out.add(rb.toString());
            }
            if (usable == 0) {
                out.add("§c✗ 每一场Boss入侵都没组合Boss：到点也抽不出能出兵的场");
            }
        }

        // 世界规则（Boss在场期间会临时改规则，此处读到的可能就是临时值）
        BossRuleRecord rec = record(server);
        boolean keep = server.m_129900_().m_46207_(GameRules.f_46133_);
        boolean grief = server.m_129900_().m_46207_(GameRules.f_46132_);
        if (rec.marked()) {
            out.add("§e● Boss在场保护生效中：死亡不掉落=" + (keep ? "开" : "关")
                    + "、生物破坏=" + (grief ? "开" : "关")
                    + "（Boss 全部离场后自动改回。生物破坏关着时僵尸踢不开门、苦力怕不炸方块，但怪照样会攻击你）");
        } else {
            out.add("§a✓ 游戏规则没被本模组改动（死亡不掉落=" + (keep ? "开" : "关")
                    + "、生物破坏=" + (grief ? "开" : "关") + "）");
        }

        // 照料名单残留
        out.add("§7· 照料名单里还剩 " + CARETAKERS.size() + " 只入侵生物（其中Boss " + ACTIVE_BOSSES.size()
                + " 只）：一场正常结算后这里应该很快归零");

        if (viewer != null) {
            out.add("§7· 你当前维度：" + viewer.m_9236_().m_46472_().m_135782_());
            if (cfg.spawnGuardEnabled() && cfg.spawnGuardDistance() > 0) {
                double d = distanceToRespawn(viewer);
                if (d < 0) {
                    out.add("§7· 你的重生点在别的维度，重生点保护管不到你现在站的地方");
                } else if (d <= cfg.spawnGuardDistance()) {
                    out.add("§e● 你就站在自己重生点 " + Math.round(d) + " 格处（保护圈 " + cfg.spawnGuardDistance() + " 格）→ §f所有排期都在等你走出去，出圈立刻开始；面板里可以关掉「重生点保护」");
                } else {
                    out.add("§a✓ 你离自己重生点 " + Math.round(d) + " 格，已出保护圈（" + cfg.spawnGuardDistance() + " 格）");
                }
            }
            out.add("§7· 想马上验证：/magiczone invasion trigger <预设> 或 bosstest <场次> —— 手动触发无视间隔、生效维度与重生点保护");
        }
        return out;
    }

    /** 离最近一场到点还剩多少tick；没有可用排期返回-1。 */
    private static long nextDue(InvasionConfig.InvasionRuntime cfg, long eff) {
        long best = -1L;
        for (int i = 0; i < cfg.waves().size() && i < waveNext.length; i++) {
            if (cfg.waves().get(i).mobs().isEmpty()) {
                continue;
            }
            // Overdue presets count as zero ticks left.
            long left = Math.max(0, waveNext[i] - eff);
            if (best < 0 || left < best) {
                best = left;
            }
        }
        InvasionConfig.BossRaid boss = cfg.boss();
        if (boss.enabled()) {
            boolean hasUsable = false;
            for (InvasionConfig.BossPreset r : boss.raids()) {
                if (!r.mobs().isEmpty()) {
                    hasUsable = true;
                    break;
                }
            }
            if (hasUsable) {
                long left;
                // Remaining cooldown counts as waiting time, and a cooled-down line without a
                // schedule counts as due now.
                if (eff < bossCooldownUntil) {
                    left = bossCooldownUntil - eff;
                } else {
                    left = bossNext < 0 ? 0 : Math.max(0, bossNext - eff);
                }
                if (best < 0 || left < best) {
                    best = left;
                }
            }
        }
        return best;
    }

    /**
     * Minutes and hours are rounded down. For example, 125 gives "2 分 5 秒" and 3725 gives "1 小时 2
     * 分".
     */
    private static String human(long seconds) {
        if (seconds < 0) {
            seconds = 0;
        }
        if (seconds < 60) {
            return seconds + " 秒";
        }
        if (seconds < 3600) {
            long m = seconds / 60;
            long s = seconds % 60;
            return s == 0 ? m + " 分" : m + " 分 " + s + " 秒";
        }
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        return m == 0 ? h + " 小时" : h + " 小时 " + m + " 分";
    }

    /** 近3场出场过的所有召唤单位id。 */
    private static Set<ResourceLocation> recentBossIds() {
        Set<ResourceLocation> recent = new HashSet<>();
        for (Set<ResourceLocation> s : BOSS_RECENT) {
            recent.addAll(s);
        }
        return recent;
    }

    /** 手动对玩家发起普通入侵：按序号（从1起）或名称选预设，留空取第一个。 */
    public static String trigger(MinecraftServer server, ServerPlayer player, String waveNameOrIndex) {
        if (busy()) {
            return "场上已有一场入侵在进行（同时只允许一场），等它结束后再触发";
        }
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        InvasionConfig.Wave wave = null;
        if (waveNameOrIndex != null && !waveNameOrIndex.isBlank()) {
            try {
                // Numbers are 1-based. A numeric string out of range yields no preset and does not
                // fall back to the name search.
                int idx = Integer.parseInt(waveNameOrIndex) - 1;
                if (idx >= 0 && idx < cfg.waves().size()) {
                    wave = cfg.waves().get(idx);
                }
            } catch (NumberFormatException notNumber) {
                for (InvasionConfig.Wave w : cfg.waves()) {
                    if (w.name().equalsIgnoreCase(waveNameOrIndex)) {
                        wave = w;
                        break;
                    }
                }
            }
        } else if (!cfg.waves().isEmpty()) {
            wave = cfg.waves().get(0);
        }
        if (wave == null) {
            return "找不到对应入侵预设（当前共 " + cfg.waves().size() + " 个）";
        }
        // indexOf returns the first equal element, so identical presets map to the first index.
        int index = cfg.waves().indexOf(wave);
        String group = startWaveCountdown(server, wave, index, player);
        if (group == null) {
            return "发起失败：这一场没有可用的目标玩家（" + wave.name() + "）";
        }
        occupy(server, group, wave.name(), wave.bannedEnchantIds(), wave.effects());
        return "已对 " + player.m_7755_().getString() + " 发起入侵「" + wave.name() + "」";
    }

    /** 手动对玩家发起Boss入侵：按序号（从1起）或名称选场次，留空按权重抽一场；发起后记为已出动。 */
    public static String triggerBoss(MinecraftServer server, ServerPlayer player, String nameOrIndex) {
        if (busy()) {
            return "场上已有一场入侵在进行（同时只允许一场），等它结束后再触发";
        }
        InvasionConfig.BossRaid boss = InvasionConfig.get().boss();
        List<InvasionConfig.BossPreset> raids = boss.raids();
        if (raids.isEmpty()) {
            return "还没有配置Boss入侵：先在面板「☠BOSS」页点“＋新建”";
        }
        InvasionConfig.BossPreset preset = null;
        if (nameOrIndex != null && !nameOrIndex.isBlank()) {
            try {
                int idx = Integer.parseInt(nameOrIndex) - 1;
                if (idx >= 0 && idx < raids.size()) {
                    preset = raids.get(idx);
                }
            } catch (NumberFormatException notNumber) {
                for (InvasionConfig.BossPreset r : raids) {
                    if (r.name().equalsIgnoreCase(nameOrIndex)) {
                        preset = r;
                        break;
                    }
                }
            }
        } else {
            ensureBossWeights(raids);
            int idx = pickBossRaidIndex(raids);
            preset = raids.get(idx >= 0 ? idx : 0);
        }
        if (preset == null) {
            return "找不到对应Boss入侵预设（当前共 " + raids.size() + " 场）";
        }
        int index = raids.indexOf(preset);
        String group = startBossCountdown(server, preset, index, player);
        if (group == null) {
            return "没有可当目标的在线玩家";
        }
        occupy(server, group, preset.name(), preset.bannedEnchantIds(), preset.effects());
        // A manual raid is marked settled too, so its weight drops to 1% just like a scheduled
        // one.
        markBossSettled(index, raids);
        return "已对 " + player.m_7755_().getString() + " 发起Boss入侵「" + preset.name()
                + "」（这场已记为出动过，概率缩到 1%）";
    }
}
