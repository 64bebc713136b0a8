/*
 * Drives the OP config screen through the host's simulated client. It adds a zone with the
 * structure, enchantment and effect pickers and saves it, then checks that saves are refused once
 * permission drops and that unparsable JSON is rejected. It also covers the picker's search, sort
 * and selection rules, and the option catalog's dimension marks. Saved zones are checked both in
 * config/magiczone.json and by walking the player into the stronghold.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;

class ZonePanelTest extends HostTest {

    /**
     * Tests change permission, leave screens open and teleport, so each one starts at level 4,
     * with no screen, at 0.5 64 0.5.
     */
    @BeforeEach
    void backHome() {
        host.player.setPermissionLevel(4);
        host.client.m_91152_(null);
        host.handle("tp 0.5 64 0.5");
    }

    /** 选择器里画出的行（☐/☑ + 名称），不含两个「非原版」快捷按钮。 */
    static List<String> rows() {
        return texts().stream().filter(t -> (t.startsWith("☐ ") || t.startsWith("☑ ")) && !t.endsWith("非原版")).toList();
    }

    @Test
    void opAddsZoneOnPanelAndItSealsInStrongholdAtOnce() throws Exception {
        run("/magiczone gui");
        assertEquals("禁魔结界 · 配置面板", title());
        // The first zone is marked ▶ as the current one, the others ·, and the long third name is
        // cut with an ellipsis.
        assertTrue(texts().containsAll(List.of("▶要塞禁武", "·远古城市", "·海洋结界（…")));
        host.click("＋");
        assertWheelScrollsAwayFromFocus("结界区名称");
        host.type("测试区");
        host.click("选择结构");
        assertTrue(texts().contains("维度: Overworld"));
        // clickRow reports whether a matching row was found, so a missing stronghold row fails
        // here and not later at save.
        assertTrue(host.clickRow("minecraft:stronghold"));
        host.click("确定 (1)");
        assertTrue(texts().contains("选择结构 ▾  已选 1"));
        host.click("选择封印附魔");
        host.clickRow("minecraft:sharpness");
        host.click("确定");
        host.click("添加药水效果");
        host.clickRow("minecraft:strength");
        host.click("确定");
        // Saving closes the screen, reports 4 live zones, and appends the new zone as the fourth
        // entry with its id lists written as plain JSON arrays.
        host.click("保存并生效");

        assertNull(host.client.screen);
        assertEquals("[禁魔结界] 已保存到 config/magiczone.json，4 个结界区立即生效", last(host.player.actionBar));
        JsonArray zones = JsonParser.parseString(Files.readString(config("magiczone.json"))).getAsJsonObject().getAsJsonArray("zones");
        assertEquals(4, zones.size());
        JsonObject zone = zones.get(3).getAsJsonObject();
        assertEquals("测试区", zone.get("name").getAsString());
        assertEquals("[\"minecraft:stronghold\"]", zone.get("structures").toString());
        assertEquals("[\"minecraft:sharpness\"]", zone.get("disabled_enchantments").toString());
        assertEquals("minecraft:strength", zone.getAsJsonArray("effects").get(0).getAsJsonObject().get("id").getAsString());

        // 进要塞：新区当场生效（封锋利、给力量）
        host.handle("tp 230 64 0");
        // Twenty ticks at 230 64 0 let the zone check run inside the stronghold; sharpness then
        // sits under MagicZoneSealed and status lists both matching zones.
        host.tick(20);
        assertTrue(host.player.m_150109_().f_35974_.get(0).m_41783_().m_128437_("MagicZoneSealed", 10).toString().contains("minecraft:sharpness"));
        assertNotNull(host.player.getEffect(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("strength"))));
        assertTrue(last(run("/magiczone status")).contains("[要塞禁武, 测试区]"));

        // 非 OP：命令看不见；面板开着时被降权，保存包被拒，文件不动
        String saved = Files.readString(config("magiczone.json"));
        run("/magiczone gui");
        // Permission drops while the panel is still open, so the refusal has to come from the
        // server when the save arrives; the gui command is afterwards unknown to the player and no
        // screen is left open.
        host.player.setPermissionLevel(0);
        host.click("保存并生效");
        assertEquals("[禁魔结界] 你没有权限修改配置（需要 OP）", last(host.player.actionBar));
        assertTrue(last(run("/magiczone gui")).contains("Unknown or incomplete command"));
        assertNull(host.client.screen);

        // 服务端解析不了的 JSON：报失败，旧配置照用
        host.player.setPermissionLevel(4);
        // Sends the raw save packet without the screen, so the server's own parsing rejects the
        // truncated JSON; the file text and the 4 live zones stay as they were.
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SaveZoneConfigPacket("{ \"zones\": [ oops"));
        assertTrue(last(host.player.actionBar).startsWith("[禁魔结界] 保存失败："));
        assertEquals(saved, Files.readString(config("magiczone.json")));
        assertEquals(4, ZoneConfig.get().zones().size());
    }

    /** 选择器：搜索命中 id / 名称 / 来源 / 维度 / 组；排序切换；☑ 选非原版只勾显示着的；勾选跨过滤保留；取消不改结界区。 */
    @Test
    void pickerSearchesSortsKeepsPicksAndCancelLeavesZone() {
        modStructure("magiczone:sky_castle");
        modStructure("othermod:deep_tower");
        run("/magiczone gui");
        host.click("选择结构");  // 第一个区「要塞禁武」已选要塞
        // After sorting, vanilla structures come first by display name and the two added ones
        // follow, also by name.
        host.click("排序");
        assertEquals(List.of("☐ Ancient City", "☐ End City", "☐ Fortress", "☐ Monument", "☑ Stronghold",
                "☐ Village Plains", "☐ Deep Tower", "☐ Sky Castle"), rows());
        host.click("搜索");
        // Each row is a query followed by the rows it must show, in order; 禁魔, which is in no id
        // or English name, still finds Sky Castle.
        for (String[] hit : new String[][] {{"village_plains", "☐ Village Plains"}, {"village plains", "☐ Village Plains"},
                {"禁魔", "☐ Sky Castle"}, {"overworld", "☑ Stronghold", "☐ Village Plains"}, {"strongholds", "☑ Stronghold"},
                {"ancient", "☐ Ancient City"}}) {
            host.type(hit[0]);
            assertEquals(List.of(hit).subList(1, hit.length), rows(), hit[0]);
        }
        // Ancient City is picked while the query ancient filters the list, and the pick must
        // survive the later filter changes.
        host.clickRow("ancient_city");
        host.click("搜索");
        host.type("sky");
        // With sky as the filter only Sky Castle is shown, so only it gets checked and Deep Tower
        // stays unchecked.
        host.click("☑ 选非原版");
        host.click("搜索");
        host.type("");
        assertEquals(List.of("☑ Ancient City", "☐ End City", "☐ Fortress", "☐ Monument", "☑ Stronghold",
                "☐ Village Plains", "☐ Deep Tower", "☑ Sky Castle"), rows());
        // Three picks in total: the zone's Stronghold plus Ancient City and Sky Castle.
        assertTrue(texts().contains("✔ 确定 (3)"));
        // Cancel returns to the panel, and the zone still holds only Stronghold.
        host.click("Cancel");
        assertEquals("禁魔结界 · 配置面板", title());
        assertTrue(texts().containsAll(List.of("选择结构 ▾  已选 1", "Stronghold")));
    }

    /** 别的模组加的结构（只在森林生成）。 */
    static void modStructure(String id) {
        ServerLevel level = host.player.m_284548_();
        Holder<Biome> forest = level.m_9598_().m_175515_(Registries.f_256952_).getHolder(new ResourceLocation("forest"));
        // Registered into the live structure registry, so pickers opened afterwards list it among
        // the structures.
        level.m_9598_().m_175515_(Registries.f_256944_).register(new ResourceLocation(id), new Structure(HolderSet.direct(List.of(forest))));
    }

    /** 目录：已加载区块里见到的群系标出维度；见到起点的结构标所在维度；没见到的结构按其群系标维度。 */
    @Test
    void catalogMarksDimensionsFromLoadedChunks() {
        JsonObject catalog = catalogAround(5000, 5000);
        assertEquals("[\"minecraft:overworld\"]", dims(catalog, "biomes", "minecraft:desert"));
        // Forest is only painted 4000 blocks off, so it gets no dimension, unlike the desert next
        // to the player.
        assertEquals("[]", dims(catalog, "biomes", "minecraft:forest"));
        assertEquals("[\"minecraft:overworld\"]", dims(catalog, "structures", "minecraft:monument"));
        assertEquals("[\"minecraft:overworld\"]", dims(catalog, "structures", "minecraft:village_plains"));
        // Neither ancient city nor fortress gets a dimension mark, while monument and village
        // plains are marked overworld.
        assertEquals("[]", dims(catalog, "structures", "minecraft:ancient_city"));
        assertEquals("[]", dims(catalog, "structures", "minecraft:fortress"));
        // 代表方块取地表那一格
        assertEquals("minecraft:grass_block", entry(catalog, "biomes", "minecraft:plains").get("rep_block").getAsString());
        assertEquals("minecraft:sand", entry(catalog, "biomes", "minecraft:desert").get("rep_block").getAsString());
    }

    /** 站到 (x, z)：旁边一个区块是沙漠、再旁边一座海底神殿的起点；森林远在视距外。 */
    static JsonObject catalogAround(int x, int z) {
        ServerLevel level = host.player.m_284548_();
        host.handle("tp " + x + " 64 " + z);
        level.setBiome(x + 16, z + 16, x + 31, z + 31, new ResourceLocation("desert"));
        level.setBiome(x + 4000, z, x + 4100, z + 100, new ResourceLocation("forest"));
        level.placeStructure(new ResourceLocation("monument"), new BlockPos(x + 40, 40, z + 40), new BlockPos(x + 60, 62, z + 60));
        return JsonParser.parseString(OptionCatalog.build(host.player)).getAsJsonObject();
    }

    static JsonObject entry(JsonObject catalog, String list, String id) {
        for (JsonElement e : catalog.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        // A missing id fails the test with the id and list named instead of returning null.
        throw new AssertionError(id + " 不在 " + list);
    }

    /**
     * Returns the dimensions array as compact JSON text, so expectations are strings such as [] or
     * ["minecraft:overworld"].
     */
    static String dims(JsonObject catalog, String list, String id) {
        return entry(catalog, list, id).get("dimensions").toString();
    }
}
