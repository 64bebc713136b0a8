/*
 * Registers the /magiczone command tree and implements each branch as a static handler that reads
 * ZoneConfig, InvasionConfig and InvasionManager and replies to the command source with chat
 * lines. Reload re-reads both configs, the two gui branches package catalog data for ModNetwork,
 * and trigger, bosstest and why pass the request to InvasionManager and echo its returned text.
 * The status branches only print config summaries, plus the zones and sealed-item count of the
 * calling player when there is one. Handlers return 1 on success and 0 when the source is not a
 * player or packaging fails, following Brigadier's int result convention.
 */
package cn.ixvemex.magiczone;

import cn.ixvemex.magiczone.invasion.InvasionCatalog;
import cn.ixvemex.magiczone.invasion.InvasionConfig;
import cn.ixvemex.magiczone.invasion.InvasionManager;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * {@code /magiczone reload} —— 重读配置（OP 或控制台）
 * {@code /magiczone gui} —— 打开物品附魔封印配置面板
 * {@code /magiczone status} —— 列出所有结界区 + 当前所在
 */
public final class ZoneCommands {

    /**
     * Only static members exist, so the private constructor keeps the class from being
     * instantiated.
     */
    private ZoneCommands() {}

    /**
     * The whole tree is built and registered in one call, so every branch is re-created whenever
     * this event fires. The status, invasion status and invasion why branches have no requires
     * filter, while reload, gui, trigger and bosstest only run for sources passing m_6761_(2).
     */
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(
                Commands.m_82127_("magiczone")
                        .then(Commands.m_82127_("reload")
                                .requires(src -> src.m_6761_(2))
                                .executes(ctx -> {
                                    // ZoneConfig and InvasionConfig are loaded before the reply is
                                    // built, so the zone and wave counts shown come from the
                                    // freshly loaded data.
                                    ZoneConfig.load();
                                    InvasionConfig.load();
                                    ctx.getSource().m_288197_(() -> Component.m_237113_(
                                            "[禁魔结界] 配置已重载，当前 " + ZoneConfig.get().zones().size()
                                                    + " 个结界区，入侵预设 " + InvasionConfig.get().waves().size() + " 个")
                                            .m_130940_(ChatFormatting.GREEN), false);
                                    return 1;
                                }))
                        .then(Commands.m_82127_("gui")
                                .requires(src -> src.m_6761_(2))
                                .executes(ctx -> openGui(ctx.getSource())))
                        // 入侵子命令
                        .then(Commands.m_82127_("invasion")
                                .then(Commands.m_82127_("gui")
                                        .requires(src -> src.m_6761_(2))
                                        .executes(ctx -> openInvasionGui(ctx.getSource())))
                                .then(Commands.m_82127_("status")
                                        .executes(ctx -> invasionStatus(ctx.getSource())))
                                .then(Commands.m_82127_("why")
                                        .executes(ctx -> invasionWhy(ctx.getSource())))
                                .then(Commands.m_82127_("trigger")
                                        .requires(src -> src.m_6761_(2))
                                        .then(Commands.m_82129_("wave", StringArgumentType.greedyString())
                                                .executes(ctx -> triggerInvasion(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "wave"))))
                                        .executes(ctx -> triggerInvasion(ctx.getSource(), null)))
                                // BOSS 复仇测试：立即触发一场，可指定名称
                                .then(Commands.m_82127_("bosstest")
                                        .requires(src -> src.m_6761_(2))
                                        .then(Commands.m_82129_("raid", StringArgumentType.greedyString())
                                                .executes(ctx -> bossTest(ctx.getSource(),
                                                        StringArgumentType.getString(ctx, "raid"))))
                                        .executes(ctx -> bossTest(ctx.getSource(), null)))
                        )
                        .then(Commands.m_82127_("status")
                                .executes(ctx -> status(ctx.getSource())))
        );
    }

    /**
     * The source entity must be a ServerPlayer, because the panel is sent to that player. Any
     * exception from building the catalog or sending is logged and its message is reported back,
     * returning 0 instead of failing the command.
     */
    private static int openGui(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            try {
                ModNetwork.openGui(sp, OptionCatalog.build(sp));
                return 1;
            } catch (Exception e) {
                MagicZoneMod.LOGGER.error("打开配置面板失败", e);
                src.m_81352_(Component.m_237113_("[禁魔结界] 面板数据打包失败：" + e.getMessage()));
                return 0;
            }
        }
        src.m_81352_(Component.m_237113_("[禁魔结界] 这条命令要对着聊天框、由玩家来执行"));
        return 0;
    }

    /**
     * This mirrors openGui, but sends the invasion catalog through the invasion panel channel.
     */
    private static int openInvasionGui(CommandSourceStack src) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            try {
                ModNetwork.openInvasionGui(sp, InvasionCatalog.build(sp));
                return 1;
            } catch (Exception e) {
                MagicZoneMod.LOGGER.error("打开入侵配置面板失败", e);
                src.m_81352_(Component.m_237113_("[禁魔结界] 入侵面板数据打包失败：" + e.getMessage()));
                return 0;
            }
        }
        src.m_81352_(Component.m_237113_("[禁魔结界] 这条命令要对着聊天框、由玩家来执行"));
        return 0;
    }

    /**
     * InvasionConfig.get() is read once into cfg, so every line of this report comes from the same
     * snapshot even if a reload runs meanwhile.
     */
    private static int invasionStatus(CommandSourceStack src) {
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        src.m_288197_(() -> Component.m_237113_("[禁魔结界] 入侵系统总开关：" + (cfg.enabled() ? "§a开" : "§c关")
                + "，共 " + cfg.waves().size() + " 个入侵预设"), false);
        // 串行状态 + 排期表
        src.m_288197_(() -> Component.m_237113_("[禁魔结界] 当前：" + InvasionManager.activeInvasionInfo(src.m_81377_())
                + "；同一时刻只允许一场入侵在场，期间所有间隔冻结，结算后全部从头重新计时"), false);
        src.m_288197_(() -> Component.m_237113_("[禁魔结界] 排期表：§r"
                + InvasionManager.nextDueText(src.m_81377_())
                + "§7（想知道为什么不触发就打 /magiczone invasion why）"), false);
        src.m_288197_(() -> Component.m_237113_("[禁魔结界] 重生点保护：" + (cfg.spawnGuardEnabled()
                ? "§a开§r（玩家在自己重生点 " + cfg.spawnGuardDistance() + " 格内时不发起入侵）"
                : "§c关") + "；服务器上没有玩家在线时，所有入侵间隔与Boss冷却停表，回来接着走"), false);
        int i = 1;
        // Each wave gets its own StringBuilder, which keeps sb effectively final for capture by
        // the message lambda.
        for (InvasionConfig.Wave wave : cfg.waves()) {
            StringBuilder sb = new StringBuilder();
            sb.append("  ").append(i++).append(". ").append(wave.name());
            sb.append("  生物=").append(wave.mobs().size()).append(" 种");
            sb.append("  间隔=").append(wave.minIntervalSeconds()).append("~").append(wave.maxIntervalSeconds()).append("秒");
            sb.append("  倒计时=").append(wave.countdownSeconds()).append("秒");
            sb.append("  半径=").append(wave.radius()).append("格");
            sb.append(wave.keepAggro() ? "  锁仇恨" : "");
            // An empty dimension list is printed as all dimensions rather than as an empty list.
            sb.append("  维度=").append(wave.dimensions().isEmpty() ? "全部" : wave.dimensions());
            sb.append("  封印附魔=").append(wave.bannedEnchantIds().size());
            sb.append("  玩家Buff=").append(wave.effects().size());
            src.m_288197_(() -> Component.m_237113_(sb.toString()), false);
        }
        // BOSS 复仇摘要
        InvasionConfig.BossRaid boss = cfg.boss();
        src.m_288197_(() -> Component.m_237113_("[禁魔结界] BOSS复仇：" + (boss.enabled() ? "§a开" : "§c关")
                + "，Boss定义 " + boss.bossTypes().size() + " 种，Boss入侵 " + boss.raids().size() + " 场（到点按概率抽一场：默认均分，可给某场单独配权重；出动过的缩到1%，过半出动后恢复；组合里任一Boss近3次出场过则这场跳过，除非实在没别人；出兵15分钟未打完自动消散；组合里一只满足离场条件则全部一起离场；Boss找不到你时倒数5秒随机点一名玩家（可跨维度）在其周围登场），共用间隔 "
                + boss.minIntervalSeconds() + "~" + boss.maxIntervalSeconds() + "秒，冷却保护 "
                + boss.cooldownSeconds() + " 秒（冷却期内不计 Boss 间隔，冷却走完才开始随机间隔）"), false);
        int r = 1;
        // Mob counts are summed per raid, so a raid with SpawnDefs of count 1 and 3 prints as 2
        // kinds and 4 mobs.
        for (InvasionConfig.BossPreset raid : boss.raids()) {
            int total = 0;
            for (InvasionConfig.SpawnDef s : raid.mobs()) total += s.count();
            // The copies bossTotal and raidNo exist because total and r change later and cannot be
            // captured by the lambda.
            int bossTotal = total;
            int raidNo = r;
            // describeBossWeight takes a zero-based index, so the first listed raid (raidNo 1) is
            // looked up as index 0 in the same list.
            String weight = InvasionManager.describeBossWeight(raidNo - 1, boss.raids());
            src.m_288197_(() -> Component.m_237113_("  " + raidNo + ". " + raid.name()
                    + "  Boss=" + raid.mobs().size() + " 种/" + bossTotal + " 只"
                    + "  概率=" + weight
                    + "  倒计时=" + raid.countdownSeconds() + "秒"
                    + "  半径=" + raid.radius() + "格"
                    + "  额外掉落=" + raid.extraDrops().size() + " 种"
                    + "  维度=" + (raid.dimensions().isEmpty() ? "全部" : raid.dimensions())
                    + "  封印附魔=" + raid.bannedEnchantIds().size()
                    + "  玩家Buff=" + raid.effects().size()), false);
            r++;
        }
        return 1;
    }

    private static int invasionWhy(CommandSourceStack src) {
        // sp is null when the source is not a player, and it is passed on to diagnose unchanged.
        ServerPlayer sp = src.m_230896_();
        List<String> lines = InvasionManager.diagnose(src.m_81377_(), sp);
        for (String line : lines) {
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        // The result is the number of diagnostic lines, so an empty diagnosis yields 0.
        return lines.size();
    }

    /**
     * wave is null when no argument was typed. Because the argument is a greedy string, a name
     * containing spaces arrives whole.
     */
    private static int triggerInvasion(CommandSourceStack src, String wave) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            // InvasionManager builds the outcome text, and it is echoed with the prefix. The
            // command returns 1 even when that text reports that nothing was triggered.
            String result = InvasionManager.trigger(sp.f_8924_, sp, wave);
            src.m_288197_(() -> Component.m_237113_("[禁魔结界] " + result), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("[禁魔结界] 触发入侵要由玩家执行"));
        return 0;
    }

    /**
     * raid follows the same rules as wave in triggerInvasion: it is null without an argument and
     * whole when it contains spaces.
     */
    private static int bossTest(CommandSourceStack src, String raid) {
        if (src.m_81373_() instanceof ServerPlayer sp) {
            String result = InvasionManager.triggerBoss(sp.f_8924_, sp, raid);
            src.m_288197_(() -> Component.m_237113_("[禁魔结界] " + result), false);
            return 1;
        }
        src.m_81352_(Component.m_237113_("[禁魔结界] 触发 BOSS 复仇要由玩家执行"));
        return 0;
    }

    private static int status(CommandSourceStack src) {
        // Zones are listed from the current config. Structures are always printed, while biomes
        // and dimensions only appear when non-empty.
        List<ZoneConfig.Zone> zones = ZoneConfig.get().zones();
        src.m_288197_(() -> Component.m_237113_(
                "[禁魔结界] 共 " + zones.size() + " 个结界区，检查间隔 "
                        + ZoneConfig.get().checkIntervalTicks() + " tick"), false);
        int i = 1;
        for (ZoneConfig.Zone zone : zones) {
            StringBuilder sb = new StringBuilder();
            sb.append("  ").append(i++).append(". ").append(zone.name());
            sb.append("  结构=").append(zone.structures());
            if (!zone.biomes().isEmpty()) sb.append("  群系=").append(zone.biomes());
            if (!zone.dimensions().isEmpty()) sb.append("  维度=").append(zone.dimensions());
            sb.append("  封印附魔=").append(zone.sealedEnchantIds().size()).append(" 个");
            sb.append("  效果=").append(zone.effects().size()).append(" 个");
            src.m_288197_(() -> Component.m_237113_(sb.toString()), false);
        }
        // 如果是玩家执行，标记当前所在区
        ServerPlayer sp = src.m_230896_();
        // Console and non-player sources skip the per-player part and only see the config summary.
        if (sp != null) {
            List<ZoneConfig.Zone> active = ZoneManager.findActiveZones(sp);
            if (active.isEmpty()) {
                src.m_288197_(() -> Component.m_237113_("你当前不在任何结界区内。"), false);
            } else {
                // The names are joined by List.toString, so zones A and B print as [A, B].
                String names = active.stream().map(ZoneConfig.Zone::name).toList().toString();
                int sealed = countSealed(sp);
                src.m_288197_(() -> Component.m_237113_(
                        "§c你现在在结界区 " + names + " 内，身上有 " + sealed + " 件物品被封印。"), false);
            }
        }
        return 1;
    }

    /**
     * Counts stacks whose tag contains TagSeal.HIDDEN_KEY across the three inventory lists
     * f_35974_, f_35975_ and f_35976_. A stack of 16 counts as one. The m_41782_ check runs before
     * m_41783_ is read, so stacks that fail it are skipped.
     */
    private static int countSealed(ServerPlayer sp) {
        int n = 0;
        for (ItemStack stack : sp.m_150109_().f_35974_) if (stack.m_41782_() && stack.m_41783_().m_128441_(TagSeal.HIDDEN_KEY)) n++;
        for (ItemStack stack : sp.m_150109_().f_35975_) if (stack.m_41782_() && stack.m_41783_().m_128441_(TagSeal.HIDDEN_KEY)) n++;
        for (ItemStack stack : sp.m_150109_().f_35976_) if (stack.m_41782_() && stack.m_41783_().m_128441_(TagSeal.HIDDEN_KEY)) n++;
        return n;
    }
}
