/*
 * Checks the invasion status and why commands against the sample config. The assertions look at
 * lines by position, so status must keep its order: switch, current state, schedule, spawn guard,
 * waves, then the boss line and its raids. why must put its verdict on the first line.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

class InvasionCommandsTest extends HostTest {

    @Test
    void statusShowsSwitchScheduleGuardWavesAndBossChances() {
        // One tick runs before each query; both tests do this before reading the output.
        host.tick(1);
        List<String> lines = run("/magiczone invasion status");
        assertEquals("[禁魔结界] 入侵系统总开关：§c关，共 1 个入侵预设", lines.get(0));
        assertTrue(lines.get(1).startsWith("[禁魔结界] 当前：空闲（同时只允许一场入侵在场）；"));
        assertTrue(lines.get(2).startsWith("[禁魔结界] 排期表：§r§c总开关关着，永远不会自动触发"));
        assertTrue(lines.get(3).startsWith("[禁魔结界] 重生点保护：§a开§r（玩家在自己重生点 100 格内时不发起入侵）"));
        // The sample's one wave must match this line exactly, including the two spaces between
        // fields.
        assertEquals("  1. 亡灵先锋  生物=2 种  间隔=600~1800秒  倒计时=10秒  半径=32格  锁仇恨"
                + "  维度=[minecraft:overworld]  封印附魔=1  玩家Buff=1", lines.get(4));
        // The boss line is checked only by prefix, so any text after the raid count can change.
        assertTrue(lines.get(5).startsWith("[禁魔结界] BOSS复仇：§c关，Boss定义 2 种，Boss入侵 1 场"));
        assertTrue(lines.get(6).startsWith("  1. 凋零复仇  Boss=1 种/1 只  概率=100%  倒计时=15秒"));
    }

    @Test
    void whyGivesTheVerdictFirst() {
        host.tick(1);
        List<String> lines = run("/magiczone invasion why");
        // The verdict must be the first line, and it gives the switch being off as the reason.
        assertEquals("§b【结论】§c现在不会触发：入侵总开关是关的", lines.get(0));
        assertTrue(lines.contains("§a✓ 可当目标的在线玩家：1 名"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("§7· §f「亡灵先锋」 §a还有 ") && l.contains("（间隔 600~1800 秒，倒计时 10 秒）")));
        assertTrue(lines.contains("§c✗ BOSS复仇开关：关（面板「☠BOSS」页最上面勾上启用）"));
        assertTrue(lines.stream().anyMatch(l -> l.startsWith("§e● 你就站在自己重生点 ")));
    }
}
