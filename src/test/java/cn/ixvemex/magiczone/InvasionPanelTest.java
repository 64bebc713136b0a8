/*
 * Drives the invasion config screen through the example host as an OP would. The first test adds a
 * wave and a boss raid by clicking, checks the saved JSON and the status output, and then checks
 * the panel's links, the switch between panels, and how non-OP players are refused. The other
 * tests check the catalog JSON the panel lists from, and InvasionDraft's normalize and clamp
 * repairs on bad panel data. Clicks find widgets by their visible text, so renaming a label breaks
 * these tests.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import cn.ixvemex.magiczone.client.InvasionDraft;
import cn.ixvemex.magiczone.invasion.InvasionCatalog;
import cn.ixvemex.magiczone.invasion.InvasionConfig;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.ChatScreen;

class InvasionPanelTest extends HostTest {

    @BeforeEach
    void asOp() {
        // An earlier test may have left Dev without OP and a screen open, so each test starts from
        // OP and no screen.
        host.player.setPermissionLevel(4);
        host.client.m_91152_(null);
    }

    /** 数字框都叫「数字」，只能按先后找：点第 n 个（0 起，先滚进可视区）再打字。 */
    static void typeNumber(int n, String value) {
        AbstractWidget box = host.client.screen.renderables().stream()
                .filter(r -> r instanceof EditBox b && b.getMessage().getString().equals("数字"))
                .map(r -> (AbstractWidget) r).toList().get(n);
        host.click(box);
        host.type(value);
    }

    @Test
    void opAddsWaveAndBossRaidOnPanelAndSaves() throws Exception {
        run("/magiczone invasion gui");
        assertEquals("自定义入侵 · 配置面板", title());
        assertTrue(texts().containsAll(List.of("▶亡灵先锋", "·☠BOSS")));
        // "＋预设" adds a new, empty wave that the following clicks fill in.
        host.click("＋预设");
        host.click("入侵名称");
        host.type("苦力怕突袭");
        // 还没选生物：面板当场拦下，不发包
        int bar = host.player.actionBar.size();
        host.click("保存并生效");
        assertTrue(texts().contains("⚠ 入侵预设「苦力怕突袭」还没选任何生物"));
        assertEquals(bar, host.player.actionBar.size());

        host.click("选择生物");
        host.clickRow("minecraft:creeper");
        host.click("确定");
        // This click is what makes the saved creeper count 2 instead of 1.
        host.click("+");
        // Number boxes 1 and 2 hold the minimum and maximum interval; the saved file shows 60 and
        // 120.
        typeNumber(1, "60");
        typeNumber(2, "120");
        // This toggle clears keep_aggro, which is saved as false.
        host.click("不丢失玩家仇恨");
        host.click("生效维度");
        host.clickRow("minecraft:the_nether");
        host.click("确定");

        host.click("☠BOSS");
        // Clicking the switch while it shows 关 turns the boss line on, saved as enabled: true.
        host.click("BOSS复仇入侵: 关");
        host.click("＋ 新建Boss入侵");
        // Focus stays on the boss name box after scrolling, so the typing below goes into it.
        assertWheelScrollsAwayFromFocus("Boss入侵名称");
        host.type("铁傀儡复仇");
        host.click("选择Boss生物");
        host.clickRow("minecraft:iron_golem");
        host.click("确定");
        host.click("额外掉落");
        host.clickRow("minecraft:emerald");
        host.click("确定");
        // Clicking the 100% chance button changes it to 5%, which is saved as chance 5.
        host.click("100%");
        assertTrue(texts().contains("5%"));
        host.click("保存并生效");

        // A successful save closes the panel. The message reports 2 presets.
        assertNull(host.client.screen);
        assertEquals("[禁魔结界] 入侵配置已保存到 config/magiczone_invasion.json，2 个入侵预设立即生效", last(host.player.actionBar));
        JsonObject file = JsonParser.parseString(Files.readString(config("magiczone_invasion.json"))).getAsJsonObject();
        assertEquals(2, file.getAsJsonArray("waves").size());
        JsonObject wave = file.getAsJsonArray("waves").get(1).getAsJsonObject();
        assertEquals("苦力怕突袭", wave.get("name").getAsString());
        assertEquals("[{\"id\":\"minecraft:creeper\",\"count\":2}]", wave.get("mobs").toString());
        assertEquals(60, wave.get("min_interval_seconds").getAsInt());
        assertEquals(120, wave.get("max_interval_seconds").getAsInt());
        assertFalse(wave.get("keep_aggro").getAsBoolean());
        assertEquals("[\"minecraft:the_nether\"]", wave.get("dimensions").toString());
        JsonObject boss = file.getAsJsonObject("boss");
        assertTrue(boss.get("enabled").getAsBoolean());
        assertEquals(2, boss.getAsJsonArray("raids").size());
        JsonObject raid = boss.getAsJsonArray("raids").get(1).getAsJsonObject();
        assertEquals("铁傀儡复仇", raid.get("name").getAsString());
        assertEquals("[{\"id\":\"minecraft:iron_golem\",\"count\":1}]", raid.get("mobs").toString());
        // A new drop is saved with count 1.
        assertEquals("[{\"id\":\"minecraft:emerald\",\"count\":1,\"chance\":5}]", raid.get("extra_drops").toString());
        String status = String.join("\n", run("/magiczone invasion status"));
        assertTrue(status.contains("2. 苦力怕突袭  生物=1 种  间隔=60~120秒"), status);
        assertTrue(status.contains("维度=[minecraft:the_nether]"), status);
        assertTrue(status.contains("2. 铁傀儡复仇  Boss=1 种/1 只"), status);

        // 「为什么没触发」把命令预填进聊天框
        run("/magiczone invasion gui");
        host.click("为什么没触发");
        assertInstanceOf(ChatScreen.class, host.client.screen);
        assertTrue(texts().contains("/magiczone invasion why"));
        // 两个面板来回切
        run("/magiczone invasion gui");
        host.click("← 结界配置");
        assertEquals("禁魔结界 · 配置面板", title());
        host.click("☠ 入侵配置");
        assertEquals("自定义入侵 · 配置面板", title());

        // 非 OP：开着的面板保存被拒、文件不动；命令看不见
        String saved = Files.readString(config("magiczone_invasion.json"));
        host.player.setPermissionLevel(0);
        // The panel is still open from the switch above, so the save is sent while Dev lacks OP.
        // The file must stay byte-for-byte the same.
        host.click("保存并生效");
        assertEquals("[禁魔结界] 你没有权限修改入侵配置（需要 OP）", last(host.player.actionBar));
        assertEquals(saved, Files.readString(config("magiczone_invasion.json")));
        assertTrue(last(run("/magiczone invasion gui")).contains("Unknown or incomplete command"));
        assertNull(host.client.screen);
    }

    /** 目录：只列 create 出来是 Mob 的实体、不含空气的物品、三个维度、附魔与效果、每场 Boss 的概率、现场状态。 */
    @Test
    void catalogListsMobsRealItemsDimensionsAndWeights() {
        // The catalog is parsed from the JSON string that the panel receives.
        JsonObject catalog = JsonParser.parseString(InvasionCatalog.build(host.player)).getAsJsonObject();
        List<String> entities = strings(catalog, "entities");
        assertTrue(entities.containsAll(List.of("minecraft:zombie", "minecraft:creeper", "minecraft:wither")));
        assertFalse(entities.contains("minecraft:armor_stand") || entities.contains("minecraft:item") || entities.contains("minecraft:player"));
        assertTrue(strings(catalog, "items").contains("minecraft:diamond"));
        assertFalse(strings(catalog, "items").contains("minecraft:air"));
        assertEquals(List.of("minecraft:overworld", "minecraft:the_end", "minecraft:the_nether"), strings(catalog, "dimensions"));
        assertTrue(strings(catalog, "enchantments").contains("minecraft:sharpness"));
        assertTrue(strings(catalog, "effects").contains("minecraft:strength"));
        List<String> weights = strings(catalog, "bossWeights");
        assertEquals(InvasionConfig.get().boss().raids().size(), weights.size());
        // There is one weight per boss raid, each a whole number followed by %, for example
        // "100%".
        assertTrue(weights.stream().allMatch(w -> w.matches("\\d+%")), weights.toString());
        assertTrue(catalog.get("live").getAsString().startsWith("现场："));
    }

    static List<String> strings(JsonObject catalog, String list) {
        return catalog.getAsJsonArray(list).asList().stream().map(JsonElement::getAsString).toList();
    }

    /** 草稿归一：null 补齐；空生物、空掉落、空效果丢掉；同 id 效果只留一条；数量、概率夹紧；最小/最大间隔对调。 */
    @Test
    void draftNormalizeAndClampRepairPanelData() {
        InvasionDraft draft = new Gson().fromJson("""
                {"waves": [null,
                  {"name": null, "mobs": null, "warn_message": null, "dimensions": null, "banned_enchantments": null, "player_effects": null},
                  {"name": "w", "mobs": [{"id": " ", "count": 3}, {"id": "minecraft:zombie", "count": 0}],
                   "min_interval_seconds": 900, "max_interval_seconds": 60, "countdown_seconds": 999, "radius": 1,
                   "player_effects": [{"id": "minecraft:speed", "amplifier": 200}, {"id": " MINECRAFT:SPEED"}, {"id": ""}]}],
                 "boss": {"boss_types": [null, "", "minecraft:wither"], "raids": [null,
                  {"mobs": [{"id": "minecraft:wither", "count": 50}], "chance_weight": -3,
                   "extra_drops": [{"id": "minecraft:diamond", "count": 99, "chance": 250}, {"id": null}, {"id": "minecraft:emerald", "count": 0, "chance": -5}]}]}}
                """, InvasionDraft.class);
        // normalize runs before clamp. Null lists are filled first, so clamp works on present
        // values.
        draft.normalize();
        draft.clamp();

        // The null wave is dropped, which leaves 2 waves. The wave of all-null fields gets empty
        // strings and empty lists.
        assertEquals(2, draft.waves.size());
        InvasionDraft.WaveDraft empty = draft.waves.get(0);
        assertEquals(List.of("", "", List.of(), List.of(), List.of(), List.of()),
                List.of(empty.name, empty.warnMessage, empty.mobs, empty.dimensions, empty.bannedEnchantments, empty.playerEffects));
        InvasionDraft.WaveDraft wave = draft.waves.get(1);
        // The mob with a blank id is dropped, and the zombie's count of 0 becomes 1.
        assertEquals(1, wave.mobs.size());
        assertEquals(1, wave.mobs.get(0).count);
        // 900 and 60 are swapped to 60 and 900. The countdown 999 becomes 300 and the radius 1
        // becomes 4.
        assertEquals(List.of(60, 900, 300, 4), List.of(wave.minInterval, wave.maxInterval, wave.countdown, wave.radius));
        // " MINECRAFT:SPEED" counts as the same id as the first speed entry, and the empty id is
        // dropped. Only the first entry remains, with its amplifier of 200 clamped to 127.
        assertEquals(1, wave.playerEffects.size());
        assertEquals(127, wave.playerEffects.get(0).amplifier);

        InvasionDraft.BossDraft boss = draft.boss;
        // The null and empty boss types are dropped.
        assertEquals(List.of("minecraft:wither"), boss.bossTypes);
        assertEquals(1, boss.raids.size());
        InvasionDraft.BossPresetDraft raid = boss.raids.get(0);
        // A boss mob count of 50 is clamped to 10, and the weight -3 becomes 0. The null raid was
        // dropped, which leaves one raid.
        assertEquals(10, raid.mobs.get(0).count);
        assertEquals(0, raid.chanceWeight);
        // Diamond's count 99 becomes 64 and its chance 250 becomes 100. The drop with a null id is
        // removed. Emerald's count 0 becomes 1 and its chance -5 becomes 0.
        assertEquals(List.of("minecraft:diamond:64:100", "minecraft:emerald:1:0"),
                raid.extraDrops.stream().map(d -> d.id + ":" + d.count + ":" + d.chance).toList());
    }
}
