/*
 * Runs the sample invasion preset end to end on the host. It covers manual triggering and its
 * refusals, the countdown, where spawned mobs stand and whom they target, and the seal and effect
 * applied during a wave. It also covers cleanup after a win, removal of an unbeaten wave, and
 * aggro rules under a rewritten config. Tests run in order on one server, and the first two end
 * with the invasion idle so the next trigger is accepted.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WaveTest extends HostTest {

    /**
     * Invaders are told apart by a non-empty MZ_INV_WAVE value in their persistent data; every
     * other mob in the level is skipped.
     */
    static List<Mob> invaders() {
        List<Mob> out = new ArrayList<>();
        for (Entity e : host.player.m_284548_().m_142646_().m_142273_()) {
            if (e instanceof Mob mob && !mob.getPersistentData().m_128461_("MZ_INV_WAVE").isEmpty()) {
                out.add(mob);
            }
        }
        return out;
    }

    static String type(Entity e) {
        return BuiltInRegistries.f_256780_.m_7981_(e.m_6095_()).toString();
    }

    static boolean hasEffect(String id) {
        return host.player.getEffect(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id))) != null;
    }

    static boolean sharpnessSealed() {
        return host.player.m_150109_().f_35974_.get(0).m_41783_().m_128441_(TagSeal.HIDDEN_KEY);
    }

    @Test
    @Order(1)
    void manualTriggerRunsTheWholeWave() {
        // Preset numbers count from 1: with one preset, 9 is out of range, while 1 picks it in the
        // next test.
        assertEquals("[禁魔结界] 找不到对应入侵预设（当前共 1 个）", last(run("/magiczone invasion trigger 9")));
        List<String> console = new ArrayList<>();
        // The command runs from a server source whose output is collected in console, showing that
        // triggering needs a player as executor.
        host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(c -> console.add(c.getString())),
                "/magiczone invasion trigger");
        assertEquals(List.of("[禁魔结界] 触发入侵要由玩家执行"), console);

        List<String> chat = run("/magiczone invasion trigger 亡灵先锋");
        assertEquals(List.of("§c§l☠ 「亡灵先锋」即将入侵！", "§c§l☠ ☠ 你感到一阵恶寒，亡灵正在逼近…（Dev）",
                "[禁魔结界] 已对 Dev 发起入侵「亡灵先锋」"), chat);
        assertTrue(last(run("/magiczone invasion trigger")).startsWith("[禁魔结界] 场上已有一场入侵在进行"));
        // The first tick after triggering shows a 10-second countdown; 200 more ticks, 10 seconds
        // at 20 per second, start the wave.
        host.tick(1);
        assertEquals(List.of("☠ 「亡灵先锋」入侵倒计时 10 秒"), host.hud());
        host.tick(200);
        assertEquals(List.of("☠ 「亡灵先锋」入侵开始！"), host.hud());

        List<Mob> mobs = invaders();
        assertEquals(Map.of("minecraft:zombie", 2L, "minecraft:skeleton", 1L),
                mobs.stream().collect(java.util.stream.Collectors.groupingBy(WaveTest::type, java.util.stream.Collectors.counting())));
        for (Mob mob : mobs) {
            // Horizontal distance only: each mob must land 18.5 to 33 blocks from the player at
            // height 64, tagged with a w0- prefix and already targeting the player.
            double d = Math.hypot(mob.m_20185_() - host.player.m_20185_(), mob.m_20189_() - host.player.m_20189_());
            assertTrue(d >= 18.5 && d <= 33, "距离 " + d);
            assertEquals(64.0, mob.m_20186_());
            assertTrue(mob.getPersistentData().m_128461_("MZ_INV_WAVE").startsWith("w0-"));
            assertSame(host.player, mob.m_5448_());
        }
        assertTrue(sharpnessSealed());
        assertTrue(hasEffect("minecraft:strength"));

        // 同组不互相为敌、不互相伤害
        Mob a = mobs.get(0);
        Mob b = mobs.get(1);
        a.m_6710_(b);
        assertNull(a.m_5448_());
        assertFalse(b.hurt(new DamageSource(a), 5));

        // Killing all three ends the wave; 1820 ticks later the seal and strength are gone and
        // status reads idle.
        for (Mob mob : mobs) {
            assertTrue(mob.hurt(new DamageSource(host.player), 1000));
        }
        host.tick(1820);
        assertFalse(sharpnessSealed());
        assertFalse(hasEffect("minecraft:strength"));
        assertTrue(run("/magiczone invasion status").get(1).startsWith("[禁魔结界] 当前：空闲"));
    }

    @Test
    @Order(2)
    void unbeatenWaveVanishesAfterFifteenMinutes() {
        assertEquals("[禁魔结界] 已对 Dev 发起入侵「亡灵先锋」", last(run("/magiczone invasion trigger 1")));
        // 201 ticks are the one countdown-display tick plus the 200-tick countdown, after which
        // all three mobs are present.
        host.tick(201);
        assertEquals(3, invaders().size());
        // 18000 ticks are 15 minutes at 20 per second; the unkilled mobs are gone afterwards and
        // the extra 1820 ticks bring the invasion back to idle.
        host.tick(18000 + 1820);
        assertTrue(invaders().isEmpty());
        assertTrue(run("/magiczone invasion status").get(1).startsWith("[禁魔结界] 当前：空闲"));
    }

    @Test
    @Order(3)
    void aggroIsOnlyKeptWhenAskedAndOnlyWithinTheGroup() throws Exception {
        writeConfig("magiczone_invasion.json", """
                {"waves": [{"name": "散兵", "mobs": [{"id": "minecraft:zombie", "count": 2}], "countdown_seconds": 0,
                            "keep_aggro": false}]}""");
        run("/magiczone reload");
        host.tick(1); // 新配置下一刻才重排（重排会清掉倒计时）
        run("/magiczone invasion trigger");
        host.tick(40);
        List<Mob> mobs = invaders();
        assertEquals(2, mobs.size());
        assertNull(mobs.get(0).m_5448_());

        // The outsider carries another wave's tag, w7-99, so grouping follows the tag value and
        // not its mere presence: it can be targeted and can deal damage.
        Mob outsider = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation("skeleton")).m_20615_(host.player.m_284548_());
        outsider.getPersistentData().m_128359_("MZ_INV_WAVE", "w7-99");
        mobs.get(0).m_6710_(outsider);
        assertSame(outsider, mobs.get(0).m_5448_());
        assertTrue(mobs.get(1).hurt(new DamageSource(outsider), 1));
    }
}
