/*
 * Each test rewrites the invasion config with one preset and reloads it. It then checks whether
 * the wave announcement reached the player's chat, and what the why command gives as the reason
 * when it did not.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** 自动排期：5 秒一场的预设，按维度、重生点保护与在线情况决定发不发起。 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SchedulerTest extends HostTest {

    /**
     * Min and max interval are both 5 seconds, so a wave falls due every 100 ticks at 20 ticks per
     * second; the single tick after reload lets the rewritten config take hold before timing
     * starts.
     */
    static void configure(boolean guard, String dimension) throws Exception {
        writeConfig("magiczone_invasion.json", """
                {"enabled": true, "spawn_guard_enabled": %s,
                 "waves": [{"name": "快攻", "mobs": [{"id": "minecraft:zombie"}], "min_interval_seconds": 5,
                            "max_interval_seconds": 5, "countdown_seconds": 30, "dimensions": ["%s"]}]}"""
                .formatted(guard, dimension));
        run("/magiczone reload");
        host.tick(1);
    }

    static boolean started() {
        return host.player.chat.contains("§c§l☠ 「快攻」即将入侵！");
    }

    static boolean whySays(String text) {
        List<String> lines = run("/magiczone invasion why");
        return lines.stream().anyMatch(l -> l.contains(text));
    }

    @Test
    @Order(1)
    void waveLimitedToAnotherDimensionNeverPicksThePlayer() throws Exception {
        configure(false, "minecraft:the_nether");
        // 300 ticks cover three full intervals, so no start here is down to the filter and not to
        // timing.
        host.tick(300);
        assertFalse(started());
        assertTrue(whySays("在线的 1 名玩家都不在这场的生效维度 [minecraft:the_nether]"));
    }

    @Test
    @Order(2)
    void spawnGuardHoldsWhileThePlayerStandsOnSpawn() throws Exception {
        configure(true, "minecraft:overworld");
        host.tick(300);
        assertFalse(started());
        assertTrue(whySays("在线玩家都站在自己重生点 100 格保护圈内"));
    }

    @Test
    @Order(3)
    void waveStartsByItselfAndTheClockStopsWhileNobodyIsOnline() throws Exception {
        configure(false, "minecraft:overworld");
        // The 200 offline ticks alone would cover two intervals. Online time is 1 + 50 = 51 ticks
        // at the first check and 111 at the second, so the wave firing only in that second window
        // shows the clock counts only while someone is online.
        host.server.m_6846_().remove(host.player);
        host.tick(200);
        host.server.m_6846_().placeNewPlayer(host.player);
        host.tick(50);
        assertFalse(started());
        host.tick(60);
        assertTrue(started());
    }
}
