/*
 * Checks how boss raids are chosen. It reads the chance column from status as raids are marked as
 * having gone out, and checks that a raid whose boss type came recently is skipped while any other
 * raid is left. bosstest always follows the command with dieAndRespawn, so the next command is not
 * refused as a second raid in progress.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.world.damagesource.DamageSource;

class BossWeightTest extends BossHostTest {

    /** status 里每场 Boss 入侵的“概率=”一栏。 */
    static List<String> chances() {
        // Takes the text after "概率=" (3 characters) up to the two spaces before "倒计时". For
        // example, "概率=40%（权重40）  倒计时" gives "40%（权重40）".
        return run("/magiczone invasion status").stream().filter(l -> l.contains("概率="))
                .map(l -> l.substring(l.indexOf("概率=") + 3, l.indexOf("  倒计时"))).toList();
    }

    static void bosstest(String raid) {
        run("/magiczone invasion bosstest " + raid);
        dieAndRespawn();
    }

    @Test
    void statusSplitsChancesKeepsOwnWeightsAndResetsOnceMoreThanHalfWentOut() throws Exception {
        useConfig(bossConfig(false, raid("甲", "wither", 1, ""), raid("乙", "zombie", 1, ",\"chance_weight\":40"),
                raid("丙", "skeleton", 1, ""), raid("丁", "iron_golem", 1, "")));
        // 乙 keeps its own weight of 40. The other 60% is split evenly over the three unweighted
        // raids, 20% each.
        List<String> fresh = List.of("20%", "40%（权重40）", "20%", "20%");
        assertEquals(fresh, chances());
        bosstest("1");
        // A raid that has gone out drops to 1%. The remaining 100 − 40 − 1 = 59 is split over two
        // raids, 29.5 each, which shows as 30%.
        assertEquals(List.of("1%（已出动过）", "40%（权重40）", "30%", "30%"), chances());
        // 出动一半还不复位
        bosstest("3");
        // With two raids at 1%, the one unweighted raid left gets 100 − 40 − 1 − 1 = 58%.
        assertEquals(List.of("1%（已出动过）", "40%（权重40）", "1%（已出动过）", "58%"), chances());
        bosstest("4");
        // The fourth raid going out makes 3 of 4 that have gone out, more than half, so every
        // chance resets to the fresh split.
        assertEquals(fresh, chances());
    }

    @Test
    void raidsWhoseBossesCameRecentlyAreSkippedUnlessNothingElseIsLeft() throws Exception {
        // 乙与甲同是凋零，权重压倒性地高；甲出过场后乙也得跳过
        useConfig(bossConfig(false, raid("甲", "wither", 1, ""), raid("乙", "wither", 1, ",\"chance_weight\":99"),
                raid("丙", "zombie", 1, ",\"chance_weight\":1")));
        run("/magiczone invasion bosstest 甲");
        host.tick(1);
        mobs("wither").get(0).hurt(new DamageSource(host.player), 1000);
        host.tick(1);
        // Without an argument the command picks 丙, despite its weight of 1, because both wither
        // raids came recently.
        assertTrue(last(run("/magiczone invasion bosstest")).contains("「丙」"));
        dieAndRespawn();

        // 只剩近期出过场的甲：排期照样让它出动
        useConfig(bossConfig(true, raid("甲", "wither", 1, ",\"countdown_seconds\":15")));
        int before = host.player.chat.size();
        host.tick(250);
        // Only the chat lines added during the 250 ticks are searched for 甲's warning.
        assertTrue(host.player.chat.subList(before, host.player.chat.size()).contains("§c§l☠ 「甲」即将入侵！"));
        dieAndRespawn();
    }
}
