/*
 * On each tick that falls on the configured interval, finds the zones containing a real server
 * player, seals enchantments on every inventory stack through TagSeal, applies the zones' potion
 * effects, and sends messages when the set of zones changes. STATES remembers per player which
 * zones and effects were in force at the previous check, so effects can be removed and exit
 * messages sent; logging out drops that state. tick obtains zones through the replaceable
 * zoneLookup hook, which defaults to findActiveZones and its dimension, biome, then structure
 * tests.
 */
package cn.ixvemex.magiczone;

import cn.ixvemex.magiczone.invasion.InvasionManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * 禁魔结界的运行期引擎：按配置定时检查玩家位置，身处结界区就对其背包物品施加封印
 * （复用 {@link TagSeal}）、施加区域药水效果，并在出入区边界时发提示。
 *
 * <p>检测只在 {@code checkIntervalTicks} 的节奏上跑。状态按玩家存在 {@link #STATES} 里，下线即清。
 */
public final class ZoneManager {

    /** 每个玩家的结界状态：当前身处的区名 + 上次施加的效果 id（换区/出区时精确移除）。 */
    private static final class PlayerState {
        /**
         * Holds zone names, not Zone objects, so entry and exit are detected by name across config
         * reloads.
         */
        final Set<String> insideZones = new LinkedHashSet<>();
        /**
         * Effect ids applied at the last check; leaving a zone removes only these types.
         */
        final Set<ResourceLocation> appliedEffects = new LinkedHashSet<>();
    }

    /**
     * ConcurrentHashMap keyed by player UUID; entries are created lazily by tick.
     */
    private static final Map<UUID, PlayerState> STATES = new ConcurrentHashMap<>();

    /** 已告警的坏配置项（结构/效果不存在），每项只警一次，免得控制台刷屏。 */
    private static final Set<String> WARNED = new HashSet<>();

    /** 区域查询入口（可替换）：默认按玩家所在位置查找命中的结界区。 */
    static Function<ServerPlayer, List<ZoneConfig.Zone>> zoneLookup = ZoneManager::findActiveZones;

    /**
     * Static-only holder.
     */
    private ZoneManager() {}

    /**
     * Skips the START phase, non-server players and FakePlayer instances, so only real players are
     * checked.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.player instanceof ServerPlayer sp)
                || sp instanceof FakePlayer) {
            return;
        }
        // The floor of 1 prevents a modulo by zero even though parse already clamps the interval.
        int interval = Math.max(1, ZoneConfig.get().checkIntervalTicks());
        // With interval 10 the check runs when the player's f_19797_ counter is 0, 10, 20 and so
        // on, which spreads players across different ticks.
        if (sp.f_19797_ % interval != 0) {
            return;
        }
        tick(sp);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Without this the map would keep state for every player who ever joined.
        STATES.remove(event.getEntity().m_20148_());
    }

    /** 单个玩家的一次结界检测：封印背包 → 施效果 → 发进出通告。 */
    private static void tick(ServerPlayer sp) {
        // Read once so the exit-message lookup uses a single snapshot; if a reload removed or
        // renamed a zone, zoneByName returns null and no exit message is sent.
        ZoneConfig.RuntimeConfig cfg = ZoneConfig.get();
        List<ZoneConfig.Zone> active = zoneLookup.apply(sp);

        // 1. 封印：区内封禁附魔 + 活动入侵的封禁附魔取并集。
        Set<String> seals = new LinkedHashSet<>(InvasionManager.activeBannedEnchantments());
        for (ZoneConfig.Zone z : active) {
            seals.addAll(z.sealedEnchantIds());
        }
        // |= does not short-circuit, so every stack is processed even after one has already
        // changed.
        boolean changed = false;
        for (ItemStack stack : sp.m_150109_().f_35974_) {
            changed |= TagSeal.applyToStack(stack, seals);
        }
        for (ItemStack stack : sp.m_150109_().f_35975_) {
            changed |= TagSeal.applyToStack(stack, seals);
        }
        for (ItemStack stack : sp.m_150109_().f_35976_) {
            changed |= TagSeal.applyToStack(stack, seals);
        }
        if (changed) {
            // 物品有改动时主动把菜单同步给客户端。
            sp.f_36095_.m_38946_();
            sp.f_36096_.m_38946_();
        }

        // 2. 效果：多区重叠时只取第一条区域对此效果的 amplifier/duration/particles。
        Map<ResourceLocation, ZoneConfig.EffectDef> desired = new LinkedHashMap<>();
        for (ZoneConfig.Zone z : active) {
            for (ZoneConfig.EffectDef e : z.effects()) {
                desired.putIfAbsent(e.id(), e);
            }
        }
        // First check for a player creates empty state, so every active zone counts as newly
        // entered.
        PlayerState state = STATES.computeIfAbsent(sp.m_20148_(), k -> new PlayerState());
        // Iterates over a copy because entries are removed from appliedEffects inside the loop.
        for (ResourceLocation id : new ArrayList<>(state.appliedEffects)) {
            if (!desired.containsKey(id)) {
                // An id that no longer resolves is simply dropped from the state.
                MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(id);
                if (effect != null) {
                    sp.m_21195_(effect);
                }
                state.appliedEffects.remove(id);
            }
        }
        for (ZoneConfig.EffectDef e : desired.values()) {
            MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(e.id());
            if (effect == null) {
                // The key is prefixed by kind so an effect and a structure with the same id warn
                // separately.
                warnOnce("effect:" + e.id(), "药水效果 {} 不存在，已忽略", e.id());
                continue;
            }
            // 每次检测都重新施加以刷新持续时间；离区后由上面的移除逻辑清掉。
            sp.m_7292_(new MobEffectInstance(effect, e.durationTicks(), e.amplifier(), false, e.particles()));
            // Recorded only after a successful apply, so unknown effects never enter the removal
            // list.
            state.appliedEffects.add(e.id());
        }

        // 3. 进出通告：按区名比对变化，非空提示才发（exitMessage 留空=静默出区）。
        Set<String> activeNames = new LinkedHashSet<>();
        for (ZoneConfig.Zone z : active) {
            activeNames.add(z.name());
            if (!state.insideZones.contains(z.name()) && !z.enterMessage().isEmpty()) {
                sp.m_5661_(Component.m_237113_(z.enterMessage()), true);
            }
        }
        for (String name : state.insideZones) {
            if (!activeNames.contains(name)) {
                ZoneConfig.Zone zone = zoneByName(cfg, name);
                if (zone != null && !zone.exitMessage().isEmpty()) {
                    sp.m_5661_(Component.m_237113_(zone.exitMessage()), true);
                }
            }
        }
        // Replacing the set after both loops means each transition produces one message, not one
        // per check.
        state.insideZones.clear();
        state.insideZones.addAll(activeNames);
    }

    /** 列出玩家当前身处的全部结界区（维度、所在群系或结构任一命中即算）。 */
    public static List<ZoneConfig.Zone> findActiveZones(ServerPlayer sp) {
        List<ZoneConfig.Zone> out = new ArrayList<>();
        ServerLevel level = sp.m_284548_();
        BlockPos pos = sp.m_20183_();
        for (ZoneConfig.Zone zone : ZoneConfig.get().zones()) {
            if (zoneContains(level, zone, pos)) {
                out.add(zone);
            }
        }
        return out;
    }

    /**
     * 单区命中判定：三类条件命中任一即算在区内。
     * <ul>
     *   <li>{@code dimensions} 命中当前维度，或含 {@code "*"}；</li>
     *   <li>{@code biomes} 命中当前群系；</li>
     *   <li>{@code structures} 中任一结构在该位置有有效的结构实例。</li>
     * </ul>
     * 三类条件一条都没有的区不命中。结构在当前服务器里不存在时跳过并发一次 WARN。
     */
    private static boolean zoneContains(ServerLevel level, ZoneConfig.Zone zone, BlockPos pos) {
        // parse already drops such zones; this keeps the test self-contained for any zone list.
        if (zone.dimensions().isEmpty() && zone.biomes().isEmpty() && zone.structures().isEmpty()) {
            return false;
        }
        // Compared as a lowercase string, matching the normalized ids parse stores.
        String dim = level.m_46472_().m_135782_().toString();
        for (String d : zone.dimensions()) {
            if (d.equals("*") || d.equals(dim)) {
                return true;
            }
        }
        if (!zone.biomes().isEmpty()) {
            Registry<Biome> biomes = level.m_9598_().m_175515_(Registries.f_256952_);
            // The key can be null, and that case is treated as no biome match.
            ResourceLocation biomeKey = biomes.m_7981_(level.m_204166_(pos).m_203334_());
            if (biomeKey != null && zone.biomes().contains(biomeKey)) {
                return true;
            }
        }
        // Structures are tested last, only after dimension and biome did not match.
        Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
        for (ResourceLocation rl : zone.structures()) {
            Structure structure = registry.m_7745_(rl);
            // Structure ids are only known once a level exists, so a missing one is reported here,
            // once per id.
            if (structure == null) {
                warnOnce("structure:" + rl, "结构 {} 不存在，已忽略", rl);
                continue;
            }
            StructureStart start = level.m_215010_().m_220524_(pos, structure);
            // Requires a non-null start for which m_73603_ returns true; otherwise the next listed
            // structure is tried.
            if (start != null && start.m_73603_()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Linear search returning the first zone with that name, or null when it is gone from the
     * snapshot.
     */
    private static ZoneConfig.Zone zoneByName(ZoneConfig.RuntimeConfig cfg, String name) {
        for (ZoneConfig.Zone zone : cfg.zones()) {
            if (zone.name().equals(name)) {
                return zone;
            }
        }
        return null;
    }

    /**
     * add returns true only the first time a key is seen, so each message is logged once per
     * server run.
     */
    private static void warnOnce(String key, String message, Object arg) {
        if (WARNED.add(key)) {
            MagicZoneMod.LOGGER.warn(message, arg);
        }
    }
}
