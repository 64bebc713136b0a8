/*
 * Unit-tests TagSeal.transform on bare enchantment tags built here, without the game host. Sealed
 * ids move from Enchantments to the hidden list, and an empty seal set moves everything back. The
 * boolean result reports whether the tag was changed.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

class TagSealTest {

    /**
     * A null id leaves the key out, so entries without an id can be built.
     */
    static CompoundTag entry(String id, int lvl) {
        CompoundTag e = new CompoundTag();
        if (id != null) {
            e.m_128359_("id", id);
        }
        e.putShort("lvl", (short) lvl);
        return e;
    }

    static CompoundTag item(String key, CompoundTag... entries) {
        ListTag list = new ListTag();
        list.addAll(List.of(entries));
        CompoundTag tag = new CompoundTag();
        tag.m_128365_(key, list);
        return tag;
    }

    static List<String> list(CompoundTag tag, String key) {
        return tag.m_128437_(key, 10).stream()
                .map(t -> ((CompoundTag) t).m_128461_("id") + "@" + ((CompoundTag) t).m_128448_("lvl")).toList();
    }

    @Test
    void duplicatesKeepHighestAndEntriesWithoutIdStay() {
        CompoundTag tag = item("Enchantments", entry("minecraft:unbreaking", 1), entry(null, 2),
                entry("minecraft:unbreaking", 3), entry("minecraft:sharpness", 5));
        // Of the duplicate unbreaking entries only level 3 remains, the id-less entry stays where
        // it was, and only sharpness moves to the hidden list.
        assertTrue(TagSeal.transform(tag, Set.of("minecraft:sharpness")));
        assertEquals(List.of("minecraft:unbreaking@3", "@2"), list(tag, "Enchantments"));
        assertEquals(List.of("minecraft:sharpness@5"), list(tag, TagSeal.HIDDEN_KEY));
    }

    @Test
    void emptySealSetBringsEverythingBack() {
        CompoundTag tag = item(TagSeal.HIDDEN_KEY, entry("minecraft:smite", 2));
        assertTrue(TagSeal.transform(tag, Set.of()));
        assertEquals(List.of("minecraft:smite@2"), list(tag, "Enchantments"));
        assertFalse(tag.m_128441_(TagSeal.HIDDEN_KEY));
    }

    @Test
    void nothingToDoLeavesTagAlone() {
        CompoundTag plain = item("Enchantments", entry("minecraft:unbreaking", 3));
        CompoundTag before = plain.m_6426_();
        // Both calls must report no change: there is no hidden list to restore and no listed
        // enchantment present to seal; the final equality shows the tag was left untouched.
        assertFalse(TagSeal.transform(plain, Set.of()));
        assertFalse(TagSeal.transform(plain, Set.of("minecraft:sharpness")));
        assertEquals(before, plain);
    }
}
