/*
 * Checks that when a boss raid's mob kills Dev twice, the whole group fades out. After the first
 * kill the HUD shows 1/2, and the bosses keep glowing, keep their AI and keep the hurt timer.
 * After the second kill both stop, lose their marks and are removed three seconds later, which
 * leaves the raid idle and the boss rule off.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;

class BossVanishTest extends BossHostTest {

    @Test
    void bossKillingThePlayerTwiceSmokesItsWholeGroupAway() throws Exception {
        // Two withers in one raid, so the test can check that the whole group vanishes, not only
        // the killer.
        useConfig(bossConfig(false, raid("双凋零", "wither", 2, "")));
        run("/magiczone invasion bosstest");
        host.tick(1);
        List<Mob> withers = mobs("wither");
        assertEquals(2, withers.size());
        Mob killer = withers.get(0);

        host.player.hurt(new DamageSource(killer), 1000);
        assertEquals(List.of("☠ 你被Boss击杀（1/2），它还在猎杀你"), host.hud());
        host.player.respawn();
        host.tick(20);
        // The 20 ticks after respawn show that the first kill ends nothing: both withers still
        // glow, keep their AI and have the hurt timer set.
        assertTrue(withers.stream().allMatch(w -> w.hasGlowingTag() && !w.isNoAi() && w.f_20916_ > 0));

        host.player.hurt(new DamageSource(killer), 1000);
        host.player.respawn();
        // 两只都化烟：停 AI、灭光、红标撤掉，3 秒后消失
        host.tick(59);
        for (Mob w : withers) {
            assertTrue(w.isNoAi() && !w.m_213877_());
            assertFalse(w.hasGlowingTag());
            assertEquals(0, w.f_20916_);
        }
        host.tick(1);
        assertTrue(withers.stream().allMatch(Mob::m_213877_));
        assertTrue(status().contains("当前：空闲"));
        assertFalse(host.server.m_129900_().m_46207_(GameRules.f_46133_));
    }
}
