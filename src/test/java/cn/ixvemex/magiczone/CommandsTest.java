/*
 * Checks the zone commands. status lists each zone on its own line and ends with where Dev stands.
 * reload picks up zone and invasion files edited on disk and reports the new counts, and the
 * command is hidden from players without OP.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class CommandsTest extends HostTest {

    @Test
    void statusListsZonesAndWhereThePlayerStands() {
        List<String> lines = run("/magiczone status");
        // The sample config has 3 zones and checks every 10 ticks.
        assertEquals("[禁魔结界] 共 3 个结界区，检查间隔 10 tick", lines.get(0));
        assertEquals("  1. 要塞禁武  结构=[minecraft:stronghold]  封印附魔=3 个  效果=1 个", lines.get(1));
        assertEquals("  3. 海洋结界（群系列子）  结构=[]  群系=[minecraft:ocean, minecraft:deep_cold_ocean]  封印附魔=1 个  效果=1 个",
                lines.get(3));
        assertEquals("你当前不在任何结界区内。", lines.get(4));
    }

    @Test
    void reloadPicksUpEditedFilesAndNeedsOp() throws Exception {
        String zones = Files.readString(config("magiczone.json"));
        // Emptying the ancient_city zone's structure list takes the zone count from 3 to 2 after
        // reload.
        writeConfig("magiczone.json", zones.replace("\"structures\": [\"minecraft:ancient_city\"]", "\"structures\": []"));
        String invasion = Files.readString(config("magiczone_invasion.json"));
        // A spider wave is added before the existing waves, which gives the 2 presets in the
        // reload message.
        writeConfig("magiczone_invasion.json", invasion.replace("\"waves\": [",
                "\"waves\": [ { \"name\": \"第二波\", \"mobs\": [ { \"id\": \"minecraft:spider\" } ] },"));

        assertEquals("§a[禁魔结界] 配置已重载，当前 2 个结界区，入侵预设 2 个", last(run("/magiczone reload")));

        host.player.setPermissionLevel(0);
        // At permission level 0, reload is reported as an unknown command. The level is set back
        // to 4 afterwards for later tests.
        assertTrue(last(run("/magiczone reload")).startsWith("§cUnknown or incomplete command"));
        host.player.setPermissionLevel(4);
    }
}
