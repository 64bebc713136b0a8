/*
 * Runs boss raids end to end with the bosstest command. The first test follows one raid from the
 * countdown to the spawned, glowing and tagged wither, then to the kill, the rigged extra drop and
 * settling, and checks that the two game rules are flipped while the boss is present. The second
 * test covers choosing a raid by name or by 1-based index, and the refusals: a raid already in
 * progress, an index out of range, a non-OP caller, and an empty raid list.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import cn.ixvemex.magiczone.client.ClientBossRed;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameRules;

class BossRaidTest extends BossHostTest {

    @Test
    void bosstestBringsRedGlowingWitherAndKillingItSettlesTheRaid() throws Exception {
        // 示例配置只把 Boss 线打开，why 才显示冷却
        useConfig(sample.replace("\"boss\": {\n    \"enabled\": false", "\"boss\": {\n    \"enabled\": true"));
        GameRules rules = host.server.m_129900_();
        assertEquals("[禁魔结界] 已对 Dev 发起Boss入侵「凋零复仇」（这场已记为出动过，概率缩到 1%）",
                last(run("/magiczone invasion bosstest")));
        host.tick(1);
        // The countdown is 15 seconds. Counting the 1 tick above, the 298 here and the 1 below
        // gives 300 ticks, so the wither appears on exactly the 15th second.
        assertEquals(List.of("☠ 「凋零复仇」入侵倒计时 15 秒"), host.hud());
        host.tick(298);
        assertEquals(List.of(), mobs("wither"));
        // Before the boss spawns the first rule is off. From the spawn until the raid settles, the
        // two rules are the reverse of their idle values.
        assertFalse(rules.m_46207_(GameRules.f_46133_));

        host.tick(1);
        Mob wither = mobs("wither").get(0);
        assertTrue(wither.hasGlowingTag());
        assertTrue(wither.getPersistentData().m_128471_("MZ_INV_BOSS"));
        // The raid started was the first preset, index 0.
        assertEquals(0, wither.getPersistentData().m_128451_("MZ_INV_BOSS_PRESET"));
        // 客户端一直把它的受伤计时顶着（没受过伤也是红的）
        for (int i = 0; i < 12; i++) {
            host.tick(1);
            assertTrue(wither.f_20916_ > 0);
        }
        assertTrue(rules.m_46207_(GameRules.f_46133_));
        assertFalse(rules.m_46207_(GameRules.f_46132_));

        // 掷出 29 < 30：额外掉一颗钻石
        wither.m_9236_().setRandom(rigged(29));
        wither.hurt(new DamageSource(host.player), 1000);
        ItemEntity drop = (ItemEntity) host.nearest("minecraft:item");
        assertEquals(Items.DIAMOND, drop.getItem().getItem());
        // The client-side MARKED set is read by reflection and must be empty right after the kill.
        var marked = ClientBossRed.class.getDeclaredField("MARKED");
        marked.setAccessible(true);
        assertEquals(Set.of(), marked.get(null));
        // One more tick is needed before the raid counts as settled: status shows idle, both rules
        // are back, and why reports the cooldown.
        host.tick(1);
        assertTrue(status().contains("当前：空闲"));
        assertFalse(rules.m_46207_(GameRules.f_46133_));
        assertTrue(rules.m_46207_(GameRules.f_46132_));
        assertTrue(run("/magiczone invasion why").stream().anyMatch(l -> l.contains("Boss入侵线") && l.contains("冷却保护中")));
    }

    @Test
    void bosstestPicksByNameOrIndexAndRefusesWhatItCannotStart() throws Exception {
        // Both raids get a 15-second countdown, so the first one is still running when the second
        // command arrives.
        useConfig(bossConfig(false, raid("凋零复仇", "wither", 1, ",\"countdown_seconds\":15"),
                raid("僵尸王", "zombie", 1, ",\"countdown_seconds\":15")));
        assertTrue(last(run("/magiczone invasion bosstest 僵尸王")).contains("发起Boss入侵「僵尸王」"));
        assertEquals("[禁魔结界] 场上已有一场入侵在进行（同时只允许一场），等它结束后再触发",
                last(run("/magiczone invasion bosstest 1")));
        dieAndRespawn();
        assertTrue(last(run("/magiczone invasion bosstest 1")).contains("发起Boss入侵「凋零复仇」"));
        dieAndRespawn();
        // With 2 raids, index 3 is out of range.
        assertEquals("[禁魔结界] 找不到对应Boss入侵预设（当前共 2 场）", last(run("/magiczone invasion bosstest 3")));

        // 非 OP 看不到这条命令
        host.player.setPermissionLevel(0);
        assertFalse(last(run("/magiczone invasion bosstest 1")).contains("发起"));
        host.player.setPermissionLevel(4);
        assertTrue(status().contains("当前：空闲"));

        // With no raids, bosstest without an argument gets the "nothing configured" reply.
        useConfig(bossConfig(false));
        assertEquals("[禁魔结界] 还没有配置Boss入侵：先在面板「☠BOSS」页点“＋新建”", last(run("/magiczone invasion bosstest")));
    }
}
