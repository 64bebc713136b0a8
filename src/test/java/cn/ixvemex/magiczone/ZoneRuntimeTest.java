/*
 * Walks the host player between places and dimensions and checks zone effects at runtime. These
 * are sealing and restoring enchantments on inventory stacks, hidden effects, action-bar enter and
 * exit messages, and the status text. Later tests cover overlapping zones, re-entry after logging
 * back in, and fake players being left alone.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import host.ExampleHost;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;

/** 按顺序跑：后两个测试换了结界配置（会写回文件）。 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ZoneRuntimeTest extends HostTest {

    /**
     * Teleports to one block above ground in the given dimension, then ticks 10 times so the zone
     * check can run before any assertion.
     */
    static void moveTo(Level dimension, double x, double z) {
        host.player.m_264318_(host.server.m_129880_(dimension.m_46472_()), x, ServerLevel.GROUND_Y + 1, z, Set.of(), 0, 0);
        host.tick(10);
    }

    static void moveTo(double x, double z) {
        moveTo(host.server.m_129783_(), x, z);
    }

    /**
     * Reads the id of each compound (type 10) under key; the stack must already carry a tag, as no
     * null check is made.
     */
    static List<String> ids(ItemStack stack, String key) {
        CompoundTag tag = stack.m_41783_();
        return tag.m_128437_(key, 10).stream().map(t -> ((CompoundTag) t).m_128461_("id")).toList();
    }

    static MobEffectInstance effect(String id) {
        MobEffect effect = BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation(id));
        return host.player.getEffect(effect);
    }

    static String lastActionBar() {
        return last(host.player.actionBar);
    }

    @Test
    @Order(1)
    void structureZoneSealsAppliesAndRestores() {
        // The stacks are fetched once and asserted on later, so the zone logic must change them in
        // place.
        ItemStack sword = host.player.m_150109_().f_35974_.get(0);
        ItemStack chest = host.player.m_150109_().f_35975_.get(2);
        moveTo(230, 0);
        assertEquals(List.of("minecraft:sharpness"), ids(sword, TagSeal.HIDDEN_KEY));
        assertEquals(List.of("minecraft:unbreaking"), ids(sword, "Enchantments"));
        assertEquals(List.of("minecraft:smite"), ids(chest, TagSeal.HIDDEN_KEY));
        MobEffectInstance fatigue = effect("minecraft:mining_fatigue");
        assertEquals(0, fatigue.getAmplifier());
        // Amplifier 0, more than 290 ticks left and not visible.
        assertTrue(fatigue.getDuration() > 290 && !fatigue.isVisible());
        assertEquals("[禁魔结界] 攻击附魔已被封印", lastActionBar());
        assertEquals("§c你现在在结界区 [要塞禁武] 内，身上有 2 件物品被封印。", last(run("/magiczone status")));

        moveTo(0, 0);
        // Compared as a set, so the test does not depend on the order the restored entries take.
        assertEquals(Set.of("minecraft:sharpness", "minecraft:unbreaking"), Set.copyOf(ids(sword, "Enchantments")));
        assertEquals(List.of("minecraft:smite"), ids(chest, "Enchantments"));
        assertFalse(sword.m_41783_().m_128441_(TagSeal.HIDDEN_KEY));
        assertNull(effect("minecraft:mining_fatigue"));
        assertEquals("[禁魔结界] 附魔已恢复", lastActionBar());
    }

    @Test
    @Order(2)
    void biomeAndDimensionZones() {
        ItemStack boots = ExampleHost.enchanted(Items.DIAMOND_BOOTS, "depth_strider", 3);
        host.player.m_150109_().f_35975_.set(0, boots);
        // z = 250 puts the player in the sample ocean zone, as the enter message confirms, sealing
        // depth strider and granting water breathing.
        moveTo(0, 250);
        assertEquals(List.of("minecraft:depth_strider"), ids(boots, TagSeal.HIDDEN_KEY));
        assertNotNull(effect("minecraft:water_breathing"));
        assertEquals("[禁魔结界] 进入海洋结界", lastActionBar());
        int seen = host.player.actionBar.size();
        moveTo(0, 0);
        assertEquals(seen, host.player.actionBar.size()); // 出区提示为空：静默
        assertEquals(List.of("minecraft:depth_strider"), ids(boots, "Enchantments"));

        // Replaces the zones with a nether-only seal and a wildcard effect zone; save applies them
        // at once with no reload command.
        ZoneConfig.save("""
                {"zones": [
                  {"name": "下界", "dimensions": ["minecraft:the_nether"], "disabled_enchantments": ["minecraft:unbreaking"]},
                  {"name": "处处", "dimensions": ["*"], "effects": [{"id": "minecraft:speed"}]}
                ]}""");
        ItemStack sword = host.player.m_150109_().f_35974_.get(0);
        moveTo(0, 0);
        // In the overworld only the wildcard zone matches and nothing is sealed; in the nether
        // both match, so unbreaking is sealed while speed still applies.
        assertEquals("§c你现在在结界区 [处处] 内，身上有 0 件物品被封印。", last(run("/magiczone status")));
        moveTo(host.server.m_129880_(Level.NETHER), 0, 0);
        assertEquals(List.of("minecraft:unbreaking"), ids(sword, TagSeal.HIDDEN_KEY));
        assertNotNull(effect("minecraft:speed"));
    }

    @Test
    @Order(3)
    void overlappingZonesLogoutAndFakePlayers() {
        ZoneConfig.save("""
                {"zones": [
                  {"name": "A", "structures": ["minecraft:stronghold"], "enter_message": "进A",
                   "effects": [{"id": "minecraft:strength", "amplifier": 2}]},
                  {"name": "B", "dimensions": ["minecraft:overworld"],
                   "effects": [{"id": "minecraft:strength"}, {"id": "minecraft:speed"}]}
                ]}""");
        moveTo(230, 0);
        // Both zones give strength: inside the stronghold A's amplifier 2 is in force, after
        // leaving A B's amplifier 0 takes over, and speed from B stays throughout.
        assertEquals(2, effect("minecraft:strength").getAmplifier());
        assertNotNull(effect("minecraft:speed"));
        moveTo(0, 0);
        assertEquals(0, effect("minecraft:strength").getAmplifier());
        assertNotNull(effect("minecraft:speed"));

        moveTo(230, 0);
        assertEquals("进A", lastActionBar());
        // After rejoining while still in the stronghold and clearing the action bar, A's enter
        // message must be sent again within 10 ticks.
        host.server.m_6846_().remove(host.player);
        host.server.m_6846_().placeNewPlayer(host.player);
        host.player.actionBar.clear();
        host.tick(10);
        assertEquals("进A", lastActionBar());

        // 模组机器的假玩家不受结界影响
        FakePlayer machine = new FakePlayer(host.server.m_129783_(), "机器");
        ItemStack sword = ExampleHost.enchanted(Items.DIAMOND_SWORD, "sharpness", 1);
        machine.m_150109_().f_35974_.set(0, sword);
        machine.m_6034_(230, ServerLevel.GROUND_Y + 1, 0);
        host.server.m_129783_().addEntityDirect(machine);
        // The fake player stands in the stronghold where sharpness is now sealed; its sword keeps
        // sharpness while the real player's first stack has it sealed.
        ZoneConfig.save("{\"zones\": [{\"structures\": [\"minecraft:stronghold\"], \"disabled_enchantments\": [\"minecraft:sharpness\"]}]}");
        host.tick(10);
        assertEquals(List.of("minecraft:sharpness"), ids(sword, "Enchantments"));
        assertEquals(List.of("minecraft:sharpness"), ids(host.player.m_150109_().f_35974_.get(0), TagSeal.HIDDEN_KEY));
    }
}
