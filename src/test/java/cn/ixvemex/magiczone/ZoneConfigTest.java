/*
 * Feeds JSON through ZoneConfig.save and checks the parse rules. A zone with no valid structure,
 * biome or dimension is dropped with a warning. Bad ids and unknown enchantments or effects are
 * skipped, and names, dimensions, effect values and the check interval are normalised.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class ZoneConfigTest extends HostTest {

    @Test
    void parsingSkipsBadEntriesAndNormalises() {
        int count = ZoneConfig.save("""
                {"check_interval_ticks": 500, "zones": [
                  {"name": "坏条件", "structures": ["Bad Id!"], "biomes": [" "]},
                  {"name": " ", "biomes": ["minecraft:desert"], "dimensions": ["minecraft:the_end", "MINECRAFT:THE_END"],
                   "disabled_enchantments": ["minecraft:sharpness", "minecraft:no_such", "Bad!"],
                   "effects": [{"id": "minecraft:no_such"}, {"id": "minecraft:speed", "amplifier": -3, "duration": 0}]}
                ]}""");
        // Only the second zone survives: its blank name falls back to its first biome, the
        // upper-case duplicate dimension collapses into one, and speed's amplifier -3 and duration
        // 0 become 0 and 1.
        assertEquals(1, count);
        ZoneConfig.Zone zone = ZoneConfig.get().zones().get(0);
        assertEquals("minecraft:desert", zone.name());
        assertEquals(List.of("minecraft:the_end"), zone.dimensions());
        assertEquals(Set.of("minecraft:sharpness"), zone.sealedEnchantIds());
        assertEquals(List.of(new ZoneConfig.EffectDef(zone.effects().get(0).id(), 0, 1, false)), zone.effects());
        // A check interval of 500 is read as 100, and 0 below is read as 1.
        assertEquals(100, ZoneConfig.get().checkIntervalTicks());
        assertTrue(LOG.contains("WARN 结构 ID \"Bad Id!\" 不合法，已忽略"));
        assertTrue(LOG.contains("WARN 结界区 \"坏条件\" 没有有效的结构/群系/维度，整条已跳过"));
        assertTrue(LOG.contains("WARN 结界区 \" \": 附魔不存在（模组未装？名字打错？）: minecraft:no_such"));
        assertTrue(LOG.contains("WARN 结界区 \" \": 药水效果不存在（名字打错？）: minecraft:no_such"));

        ZoneConfig.save("{\"check_interval_ticks\": 0, \"zones\": [{\"dimensions\": [\"*\"]}]}");
        assertEquals(1, ZoneConfig.get().checkIntervalTicks());
        // With no name and only a dimension, the wildcard itself becomes the zone name.
        assertEquals("*", ZoneConfig.get().zones().get(0).name());
    }
}
