/*
 * Checks how the two JSON config files behave on first start and on reload, using the shared host
 * fixture. Samples are written and loaded, and an existing file is read but not rewritten. Broken
 * invasion JSON empties only that feature, while zones and ticking carry on.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

import cn.ixvemex.magiczone.invasion.InvasionConfig;

class LoadTest extends HostTest {

    @Test
    void firstStartWritesSamplesThenReadsThemAndSurvivesBrokenJson() throws Exception {
        // 第一次启动：两份示例配置写出来并生效
        assertTrue(LOG.stream().anyMatch(l -> l.startsWith("INFO 已生成示例配置")));
        assertTrue(LOG.stream().anyMatch(l -> l.startsWith("INFO 已生成入侵示例配置")));
        assertEquals(List.of("要塞禁武", "远古城市", "海洋结界（群系列子）"),
                ZoneConfig.get().zones().stream().map(ZoneConfig.Zone::name).toList());
        assertEquals("亡灵先锋", InvasionConfig.get().waves().get(0).name());
        assertEquals("凋零复仇", InvasionConfig.get().boss().raids().get(0).name());

        // 已有的文件只读不覆盖
        String edited = Files.readString(config("magiczone.json")).replace("要塞禁武", "改过的名字");
        writeConfig("magiczone.json", edited);
        // After the edit, load() must pick up the new first zone name and leave the file text
        // exactly as written.
        ZoneConfig.load();
        assertEquals(edited, Files.readString(config("magiczone.json")));
        assertEquals("改过的名字", ZoneConfig.get().zones().get(0).name());

        // 坏 JSON：该功能清空、记错误，服务器照常运转
        writeConfig("magiczone_invasion.json", "{ \"waves\": [ oops");
        run("/magiczone reload");
        assertTrue(InvasionConfig.get().waves().isEmpty());
        assertTrue(LOG.contains("ERROR 读取 magiczone_invasion.json 失败，本次不启用任何入侵"));
        assertEquals(3, ZoneConfig.get().zones().size());
        // Ticking after the failed reload shows the server loop still runs and the status command
        // still answers.
        host.tick(20);
        assertTrue(last(run("/magiczone status")).contains("你当前不在任何结界区内"));
    }
}
