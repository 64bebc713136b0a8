/*
 * Tests the boss marker item and the kill hook that turns a boss-type kill into a new boss raid.
 * boss() reads the boss section back from the config file on disk, so every check is against what
 * was written to the file. summon spawns a mob at a fixed spot near Dev, and mark makes Dev
 * interact with that mob using the main hand.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import cn.ixvemex.magiczone.invasion.InvasionConfig;
import host.ExampleHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.CreativeModeTabs;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;

class BossMarkerTest extends BossHostTest {

    static JsonObject boss() throws Exception {
        // The file is re-read on every call, so each assertion sees the latest write made by the
        // marker or the kill hook.
        return JsonParser.parseString(Files.readString(config("magiczone_invasion.json"))).getAsJsonObject()
                .getAsJsonObject("boss");
    }

    static List<String> bossTypes() throws Exception {
        List<String> out = new ArrayList<>();
        boss().getAsJsonArray("boss_types").forEach(e -> out.add(e.getAsString()));
        return out;
    }

    /** 在 Dev 身边刷一只 type。 */
    static Mob summon(String type) {
        ServerLevel level = host.player.m_284548_();
        Mob mob = (Mob) BuiltInRegistries.f_256780_.m_7745_(new ResourceLocation(type)).m_20615_(level);
        // The mob is placed at (3.5, 64, 0.5) in Dev's own level before it is added.
        mob.m_6034_(3.5, 64, 0.5);
        level.m_7967_(mob);
        return mob;
    }

    /** Dev 手持 Boss 标记杖右键一只新刷的 type。 */
    static InteractionResult mark(String type) {
        // The result depends on what Dev holds in the selected hotbar slot; the marker test
        // selects slot 1 first.
        return host.player.interactOn(summon(type), InteractionHand.MAIN_HAND);
    }

    @Test
    void markerIsAToolThatLetsOpsRecordMobTypesAsBosses() throws Exception {
        useConfig(sample);
        Item marker = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation("magiczone:boss_marker"));
        assertEquals(1, marker.getMaxStackSize());
        assertEquals(Rarity.UNCOMMON, marker.getRarity());
        assertTrue(ExampleHost.CREATIVE_TABS.get(CreativeModeTabs.f_256869_).stream().anyMatch(s -> s.getItem() == marker));
        List<Component> tooltip = new ArrayList<>();
        marker.m_7373_(new ItemStack(marker), null, tooltip, TooltipFlag.NORMAL);
        assertEquals(List.of("右键一只生物：把它记进「哪些算 Boss」清单", "然后到入侵面板 ☠BOSS 页，点「＋入侵」就能开一场", "需要 OP 权限"),
                tooltip.stream().map(Component::getString).toList());

        // The SUCCESS results below depend on slot 1 holding the marker in Dev's starting
        // inventory.
        host.player.m_150109_().selected = 1;
        assertEquals(InteractionResult.SUCCESS, mark("zombie"));
        assertTrue(last(host.player.chat).startsWith("§a已把 Zombie 记为 Boss。"));
        // The new type is appended after the two sample types.
        assertEquals(List.of("minecraft:wither", "minecraft:ender_dragon", "minecraft:zombie"), bossTypes());
        // Marking the same type again still returns SUCCESS. The reply goes to the action bar
        // instead of chat, and the list stays at 3 entries.
        assertEquals(InteractionResult.SUCCESS, mark("zombie"));
        assertTrue(last(host.player.actionBar).startsWith("§6Zombie 已经是 Boss 了"));
        assertEquals(3, bossTypes().size());

        host.player.setPermissionLevel(0);
        // Without OP the interaction returns FAIL and the list is not changed.
        assertEquals(InteractionResult.FAIL, mark("skeleton"));
        assertEquals("§c只有管理员（OP）能用 Boss 标记杖", last(host.player.actionBar));
        host.player.setPermissionLevel(4);
        assertEquals(3, bossTypes().size());

        ServerPlayer alex = new ServerPlayer(host.server, host.player.m_284548_(), "Alex");
        // A player as the target gets PASS, so the marker only acts on mobs.
        assertEquals(InteractionResult.PASS, host.player.interactOn(alex, InteractionHand.MAIN_HAND));
    }

    @Test
    void killingABossTypeAddsOneRaidForIt() throws Exception {
        // The replace depends on the exact text of the sample's boss_types array. It leaves zombie
        // as the only boss type.
        useConfig(sample.replace("[\"minecraft:wither\", \"minecraft:ender_dragon\"]", "[\"minecraft:zombie\"]"));
        // The action-bar count taken here is the baseline for the checks below: no message from
        // the first two kills, and exactly one across the last two.
        int bar = host.player.actionBar.size();
        // 不是玩家杀的、或是入侵生物：都不算
        summon("zombie").hurt(new DamageSource(null), 1000);
        run("/magiczone invasion trigger 亡灵先锋");
        // 201 ticks lets the wave's countdown finish so its zombies exist. The MZ_INV_WAVE tag is
        // what marks a zombie as an invader.
        host.tick(201);
        Mob invader = mobs("zombie").stream().filter(z -> z.getPersistentData().m_128441_("MZ_INV_WAVE")).findFirst().get();
        invader.hurt(new DamageSource(host.player), 1000);
        // The sample's one raid is all that remains, so neither kill added a raid.
        assertEquals(1, boss().getAsJsonArray("raids").size());
        assertEquals(bar, host.player.actionBar.size());

        // A player killing a non-invasion zombie adds exactly one raid, at index 1.
        summon("zombie").hurt(new DamageSource(host.player), 1000);
        assertEquals("§d☠ 你击败了Boss，已新建一场以 Zombie 为主角的Boss入侵（在入侵面板里可改配置）", last(host.player.actionBar));
        JsonObject raid = boss().getAsJsonArray("raids").get(1).getAsJsonObject();
        // The new raid takes its name from the type's path plus " 复仇", a 15-second countdown,
        // radius 24, the default voidwalker bans and a 15-second slow_falling effect.
        assertEquals(JsonParser.parseString("{\"name\":\"zombie 复仇\",\"mobs\":[{\"id\":\"minecraft:zombie\",\"count\":1}],"
                + "\"warn_message\":\"\",\"countdown_seconds\":15,\"radius\":24,\"extra_drops\":[],\"dimensions\":[],"
                + "\"banned_enchantments\":" + new Gson().toJson(InvasionConfig.defaultVoidwalkerBans())
                + ",\"player_effects\":[{\"id\":\"minecraft:slow_falling\",\"amplifier\":0,\"duration_seconds\":15}],"
                + "\"chance_weight\":0}"), raid);

        // Killing a second zombie of a type that already has a raid adds nothing: there are still
        // 2 raids and only one new action-bar message.
        summon("zombie").hurt(new DamageSource(host.player), 1000);
        assertEquals(2, boss().getAsJsonArray("raids").size());
        assertEquals(bar + 1, host.player.actionBar.size());
    }
}
