/*
 * Checks that a boss left far from every player is pulled back to one: the HUD shows a five-second
 * warning, and then the boss appears beside the player, even across dimensions.
 * walkAwayAndAwaitWarning moves Dev and ticks until the warning appears. The test then counts
 * ticks from that point, so it can pin down the exact tick of the teleport.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

class BossChaseTest extends BossHostTest {

    /** Dev 走到 level 的 (x, 64, 0)，等到 HUD 出现 5 秒预警。 */
    static void walkAwayAndAwaitWarning(ServerLevel level, double x) {
        host.player.m_264318_(level, x, 64, 0.5, Set.of(), 0, 0);
        // The wait is capped at 20 ticks, so a warning that never appears fails the assertion
        // below instead of looping forever.
        for (int i = 0; i < 20 && !host.hud().contains("☠ Wither 在猎杀你，5 秒后出现在你身边…"); i++) {
            host.tick(1);
        }
        assertTrue(host.hud().contains("☠ Wither 在猎杀你，5 秒后出现在你身边…"));
    }

    @Test
    void bossWithNobodyNearTeleportsToAPlayerAfterFiveSecondsEvenAcrossDimensions() throws Exception {
        useConfig(bossConfig(false, raid("凋零复仇", "wither", 1, "")));
        run("/magiczone invasion bosstest");
        host.tick(1);
        Mob wither = mobs("wither").get(0);
        assertTrue(wither.m_20280_(host.player) < 48 * 48);

        walkAwayAndAwaitWarning(host.server.m_129783_(), 500.5);
        // Ticks are counted from the tick the warning first appeared. After 99 more ticks the boss
        // must still be past the 400 * 400 threshold, and the 100th tick (5 seconds at 20 ticks
        // per second) must bring it inside 8 * 8.
        host.tick(99);
        assertTrue(wither.m_20280_(host.player) > 400 * 400);
        host.tick(1);
        assertTrue(wither.m_20280_(host.player) < 8 * 8);

        ServerLevel nether = host.server.m_129880_(Level.NETHER);
        // The second chase moves Dev to the nether while the boss stays in the first level, so the
        // same 100-tick wait must also work across levels.
        walkAwayAndAwaitWarning(nether, 0.5);
        host.tick(100);
        // 原版跨维度传送会换一个同 UUID 的新实体，所以重新找
        wither = mobs("wither").get(0);
        assertSame(nether, wither.m_9236_());
        assertTrue(wither.m_20280_(host.player) < 8 * 8);
        assertTrue(host.hud().contains("☠ Wither 瞬移到你身边了！"));
    }
}
