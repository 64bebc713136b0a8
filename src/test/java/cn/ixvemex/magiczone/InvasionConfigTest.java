/*
 * Checks that InvasionConfig parses invasion JSON. It clamps out-of-range numbers, merges
 * duplicate mobs, drops unknown ids, skips waves left with no valid mob, and caps the number of
 * waves. Broken JSON is reported with -1 and leaves the last good config in place. The second test
 * checks that the old single boss pool is turned into one boss raid and the file is rewritten in
 * the new form.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.ixvemex.magiczone.invasion.InvasionConfig;
import net.minecraft.resources.ResourceLocation;

class InvasionConfigTest extends HostTest {

    /**
     * Builds n pig waves named w0 to w(n-1), separated by commas, to fill the waves array past its
     * limit.
     */
    static String waves(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(i == 0 ? "" : ",").append("{\"name\": \"w").append(i).append("\", \"mobs\": [{\"id\": \"minecraft:pig\"}]}");
        }
        return sb.toString();
    }

    @Test
    void parsingClampsMergesAndSkipsUnknownIds() {
        int count = InvasionConfig.save("""
                {"spawn_guard_distance": 9999, "waves": [
                  {"name": "夹紧", "mobs": [{"id": "minecraft:zombie", "count": 40}, {"id": "minecraft:zombie", "count": 40},
                                           {"id": "minecraft:no_such"}],
                   "min_interval_seconds": 99999999, "max_interval_seconds": 1, "countdown_seconds": 999, "radius": 1,
                   "player_effects": [{"id": "minecraft:no_such"}, {"id": "minecraft:speed", "amplifier": 300}]},
                  {"name": "全是未知", "mobs": [{"id": "minecraft:no_such"}]},
                  %s],
                 "boss": {"raids": [{"name": "掉落", "mobs": [{"id": "minecraft:wither"}],
                                     "extra_drops": [{"id": "minecraft:no_such"}, {"id": "minecraft:diamond", "chance": 150}]}]}}"""
                .formatted(waves(40)));
        // There are 1 + 1 + 40 = 42 waves. The all-unknown one is skipped, which leaves 41, and
        // the count is capped at 32.
        assertEquals(32, count);
        InvasionConfig.InvasionRuntime cfg = InvasionConfig.get();
        // 9999 is clamped down to 512.
        assertEquals(512, cfg.spawnGuardDistance());
        InvasionConfig.Wave wave = cfg.waves().get(0);
        // The two zombie entries of 40 merge into 80, which is clamped to 64. The unknown id is
        // dropped.
        assertEquals(List.of(new InvasionConfig.SpawnDef(new ResourceLocation("zombie"), 64)), wave.mobs());
        // The minimum of 99999999 and the maximum of 1 are swapped, then clamped to the range 5 to
        // 30 * 24 * 3600 = 2592000 seconds.
        assertEquals(5, wave.minIntervalSeconds());
        assertEquals(30 * 24 * 3600, wave.maxIntervalSeconds());
        // The countdown 999 is clamped to 300 and the radius 1 to 4.
        assertEquals(300, wave.countdownSeconds());
        assertEquals(4, wave.radius());
        // The unknown effect is dropped, and an amplifier of 300 is clamped to 127.
        assertEquals(List.of(new InvasionConfig.EffectDef(new ResourceLocation("speed"), 127, 0)), wave.effects());
        // Index 1 is w0, because the all-unknown wave was skipped entirely.
        assertEquals("w0", cfg.waves().get(1).name());
        // The unknown drop is dropped, and a chance of 150 is clamped to 100.
        assertEquals(List.of(new InvasionConfig.DropDef(new ResourceLocation("diamond"), 1, 100)),
                cfg.boss().raids().get(0).extraDrops());
        assertTrue(LOG.contains("WARN 入侵预设 \"全是未知\" 没有有效生物，整条已跳过"));

        // A minimum above the maximum is swapped. A wave with no name takes its first mob's id as
        // its name.
        InvasionConfig.save("{\"waves\": [{\"mobs\": [{\"id\": \"minecraft:pig\"}], \"min_interval_seconds\": 100, \"max_interval_seconds\": 50}]}");
        assertEquals(50, InvasionConfig.get().waves().get(0).minIntervalSeconds());
        assertEquals(100, InvasionConfig.get().waves().get(0).maxIntervalSeconds());
        assertEquals("minecraft:pig", InvasionConfig.get().waves().get(0).name());

        // Broken JSON returns -1 and keeps the one-wave config saved just before.
        assertEquals(-1, InvasionConfig.save("{ broken"));
        assertEquals(1, InvasionConfig.get().waves().size());
    }

    @Test
    void legacyBossPoolIsMigratedAndWrittenBack() throws Exception {
        // The old format has a single pool under boss with no raids. Each known pool entry becomes
        // a raid, and the unknown id is dropped.
        writeConfig("magiczone_invasion.json", """
                {"boss": {"enabled": true, "countdown_seconds": 20, "radius": 30,
                          "pool": [{"id": "minecraft:iron_golem", "count": 2, "chance": 40}, {"id": "minecraft:no_such"}]}}""");
        InvasionConfig.load();
        InvasionConfig.BossPreset raid = InvasionConfig.get().boss().raids().get(0);
        assertEquals(1, InvasionConfig.get().boss().raids().size());
        // The migrated raid is named after the mob's path plus " 复仇". It keeps count 2, the
        // countdown of 20 and the radius of 30, and gets the default bans and a 15-second
        // slow_falling effect.
        assertEquals("iron_golem 复仇", raid.name());
        assertEquals(List.of(new InvasionConfig.SpawnDef(new ResourceLocation("iron_golem"), 2)), raid.mobs());
        assertEquals(20, raid.countdownSeconds());
        assertEquals(30, raid.radius());
        assertEquals(InvasionConfig.defaultVoidwalkerBans(), raid.bannedEnchantIds());
        assertEquals(List.of(new InvasionConfig.EffectDef(new ResourceLocation("slow_falling"), 0, 15)), raid.effects());
        // The migration writes the file back: the pool key is gone and the new raid is present.
        String written = Files.readString(config("magiczone_invasion.json"));
        assertFalse(written.contains("\"pool\""));
        assertTrue(written.contains("iron_golem 复仇"));
    }
}
