/*
 * Checks what survives a server restart. A boss still in the world is taken back into its raid,
 * and its later death restores the game rules. If the boss is gone, the rules come back on
 * restart. Leftover wave mobs from another group are removed on level load, and all leftovers are
 * removed on restart. Each restart replaces the static host, so the helpers after it act on the
 * new game.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

class BossRestartTest extends BossHostTest {

    static Mob summonSampleWither() {
        // Uses the sample config from the fresh game directory. 301 ticks is the 15-second
        // countdown (300 ticks) plus one, so the wither exists when mobs is called.
        run("/magiczone invasion bosstest 凋零复仇");
        host.tick(301);
        return mobs("wither").get(0);
    }

    static void assertBossRules(boolean on) {
        GameRules rules = host.server.m_129900_();
        // The two rules always have opposite values: on selects the values used while a boss is
        // present.
        assertEquals(on, rules.m_46207_(GameRules.f_46133_));
        assertEquals(!on, rules.m_46207_(GameRules.f_46132_));
    }

    @Test
    void bossLeftInTheWorldIsTakenBackAfterRestartAndItsDeathRestoresTheRules() {
        summonSampleWither();
        // restart() returns a new host. It must be stored back in the static field, or run, mobs
        // and status would keep using the stopped game.
        host = host.restart();
        // After 20 ticks the restarted game reports the raid in progress again, and the boss rules
        // are back in force.
        host.tick(20);
        assertTrue(status().contains("当前：「凋零复仇」在场"));
        Mob wither = mobs("wither").get(0);
        assertTrue(wither.hasGlowingTag());
        assertBossRules(true);

        // 掷出 30：不在 30% 之内，不掉钻石
        wither.m_9236_().setRandom(rigged(30));
        // The wither is saved before the kill so that a copy of the settled group's boss can be
        // loaded again below.
        CompoundTag saved = wither.save(new CompoundTag());
        wither.hurt(new DamageSource(host.player), 1000);
        assertNull(host.nearest("minecraft:item"));
        host.tick(1);
        assertTrue(status().contains("当前：空闲"));
        assertBossRules(false);

        // 已结算分组的 Boss 再进世界：拦下
        ServerLevel level = host.server.m_129783_();
        // Loading the saved copy back into the world is refused, because its group has already
        // settled.
        assertFalse(level.m_7967_(Entity.load(saved, level)));
    }

    @Test
    void rulesComeBackOnRestartWhenTheBossIsGone() {
        // The wither leaves play without dying, so no death settles the raid. The rules stay on
        // until the restart restores them.
        summonSampleWither().m_146870_();
        assertBossRules(true);
        host = host.restart();
        assertBossRules(false);
        assertTrue(status().contains("当前：空闲"));
    }

    @Test
    void leftoverWaveMobsAreClearedOnLevelLoadAndRestart() {
        run("/magiczone invasion trigger 亡灵先锋");
        host.tick(201);
        // The sample wave spawns 3 mobs in total, split between zombies and skeletons.
        assertEquals(3, mobs("zombie").size() + mobs("skeleton").size());
        // 读进来的别组入侵生物（不发加入事件）
        ServerLevel level = host.server.m_129783_();
        Mob stray = EntityType.ZOMBIE.m_20615_(level);
        // The stray carries a wave tag, w0-999, that does not match the running wave.
        // addEntityDirect puts it in the world without a join event, so only the posted
        // LevelEvent.Load can remove it.
        stray.getPersistentData().m_128359_("MZ_INV_WAVE", "w0-999");
        level.addEntityDirect(stray);
        MinecraftForge.EVENT_BUS.post(new LevelEvent.Load(level));
        assertTrue(stray.m_213877_());
        // The load event removes only the stray; the 3 mobs of the current wave stay.
        assertEquals(3, mobs("zombie").size() + mobs("skeleton").size());

        // The restart clears all 3 mobs of the current wave and logs that count.
        host = host.restart();
        assertEquals(List.of(), mobs("zombie"));
        assertEquals(List.of(), mobs("skeleton"));
        assertTrue(LOG.contains("INFO 重启时清掉了 3 只残留的入侵生物"));
    }
}
