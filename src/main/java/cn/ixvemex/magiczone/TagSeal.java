/*
 * Moves enchantment entries in an item's NBT between the visible "Enchantments" list and a hidden
 * list, based on a set of sealed ids. transform rebuilds both lists from copies of every entry and
 * collapses duplicate ids in the visible list. It compares id:level signatures and writes the tag
 * back only when they changed. canonicalEnchantId and sealSetOf prepare the ids that the seal set
 * is compared against.
 */
package cn.ixvemex.magiczone;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * 给物品打"封印":被封的附魔从 Enchantments 列表搬到 MagicZoneSealed 隐藏列表,
 * 不再被封印的附魔则从隐藏列表搬回 Enchantments。
 */
public final class TagSeal {

    /** 隐藏附魔列表的自定义 NBT key。 */
    public static final String HIDDEN_KEY = "MagicZoneSealed";

    private TagSeal() {}

    /**
     * 按封印集合在物品 NBT 的可见列表与隐藏列表之间重新分配附魔。
     * 被封印的进隐藏列表,其余进可见列表;封印集合为空时隐藏列表里的附魔全部还原。
     *
     * @return tag 是否被修改
     */
    public static boolean transform(CompoundTag tag, Set<String> seals) {
        if (tag == null) {
            return false;
        }
        boolean hasHidden = tag.m_128425_(HIDDEN_KEY, 9);
        // An empty seal set still has work to do when a hidden list exists, because its entries
        // must move back.
        if (!hasHidden && seals.isEmpty()) {
            return false; // 既没隐藏列表也没规则:原样放过
        }
        // 9 is the list tag type and 10 the compound element type. A missing list is treated as
        // empty.
        ListTag ench = tag.m_128425_("Enchantments", 9) ? tag.m_128437_("Enchantments", 10) : new ListTag();
        ListTag hidden = hasHidden ? tag.m_128437_(HIDDEN_KEY, 10) : new ListTag();
        // The signature records only id and lvl in order, so changes in other entry fields do not
        // count as a modification.
        String before = signature(ench) + "#" + signature(hidden);

        // 两个列表的条目都按规则重新分配:被封印的进隐藏列表,其余进可见列表
        ListTag keepEnch = new ListTag();
        ListTag keepHidden = new ListTag();
        distribute(ench, seals, keepEnch, keepHidden);
        // Visible entries are distributed first, so restored entries land after the remaining
        // visible ones. With seals {minecraft:mending} and visible [sharpness 5, mending 1], the
        // result is visible [sharpness 5] and hidden [mending 1]. Empty seals later move mending
        // back.
        distribute(hidden, seals, keepEnch, keepHidden);
        // 同一 ID 可能在可见列表里出现多次:只留等级最高的一条
        keepEnch = mergeDuplicates(keepEnch);

        String after = signature(keepEnch) + "#" + signature(keepHidden);
        if (after.equals(before)) {
            return false;
        }
        // An empty result removes the key instead of storing an empty list.
        if (keepEnch.isEmpty()) tag.m_128473_("Enchantments"); else tag.m_128365_("Enchantments", keepEnch);
        if (keepHidden.isEmpty()) tag.m_128473_(HIDDEN_KEY); else tag.m_128365_(HIDDEN_KEY, keepHidden);
        return true;
    }

    /** 对物品封印/还原的便捷入口:改写物品的 NBT。 */
    public static boolean applyToStack(ItemStack stack, Set<String> seals) {
        // Empty stacks and stacks without a tag are left alone. Otherwise the stack's own tag is
        // edited in place.
        if (stack.m_41619_() || !stack.m_41782_()) {
            return false;
        }
        return transform(stack.m_41783_(), seals);
    }

    private static void distribute(ListTag source, Set<String> seals, ListTag toEnch, ListTag toHidden) {
        for (int i = 0; i < source.size(); i++) {
            if (!(source.get(i) instanceof CompoundTag compound)) {
                continue;
            }
            String id = idOf(compound);
            if (id != null && seals.contains(id)) {
                // Entries are copied, so the new lists share no compounds with the source lists.
                toHidden.add(compound.m_6426_());
            } else {
                toEnch.add(compound.m_6426_());
            }
        }
    }

    /** 同 ID 的多条附魔只留等级最高的一条;没有 ID 的条目原样附在末尾。 */
    private static ListTag mergeDuplicates(ListTag list) {
        Map<String, CompoundTag> byId = new LinkedHashMap<>();
        ListTag unknown = new ListTag();
        for (int i = 0; i < list.size(); i++) {
            if (!(list.get(i) instanceof CompoundTag compound)) {
                continue;
            }
            String id = idOf(compound);
            if (id == null) {
                unknown.add(compound.m_6426_()); // 条目坏了不吞
                continue;
            }
            CompoundTag existing = byId.get(id);
            // The strict > keeps the earlier entry on equal levels. LinkedHashMap keeps the id's
            // first position, so [sharpness 3, unbreaking 1, sharpness 5] becomes [sharpness 5,
            // unbreaking 1].
            if (existing == null || compound.m_128448_("lvl") > existing.m_128448_("lvl")) {
                byId.put(id, compound);
            }
        }
        ListTag out = new ListTag();
        for (CompoundTag compound : byId.values()) {
            out.add(compound.m_6426_());
        }
        // Entries without an id always follow the merged ones.
        out.addAll(unknown);
        return out;
    }

    private static String idOf(CompoundTag enchantmentEntry) {
        String raw = enchantmentEntry.m_128461_("id");
        // A missing or blank "id" yields null, so distribute never seals such an entry.
        if (raw.isBlank()) {
            return null;
        }
        ResourceLocation rl = ResourceLocation.m_135820_(raw);
        // Parseable ids are normalized, for example "sharpness" to "minecraft:sharpness".
        // Unparseable ones fall back to the lowercased raw text.
        return rl == null ? raw.toLowerCase(Locale.ROOT) : rl.toString();
    }

    /**
     * 把输入 ID 映射到当前服务端注册表里的规范 ID。
     * 返回 null 表示 ID 非法或附魔不存在,原因写进 warnings(可为 null)。
     */
    public static String canonicalEnchantId(String raw, List<String> warnings) {
        // Input is trimmed and lowercased before parsing, so " Minecraft:Mending " is accepted.
        ResourceLocation rl = ResourceLocation.m_135820_(raw.trim().toLowerCase(Locale.ROOT));
        if (rl == null) {
            if (warnings != null) warnings.add("非法附魔 ID: " + raw);
            return null;
        }
        if (BuiltInRegistries.f_256876_.m_7745_(rl) == null) {
            if (warnings != null) warnings.add("附魔不存在（模组未装？名字打错？）: " + rl);
            return null;
        }
        return rl.toString();
    }

    /** 从 ID 列表构造封印集合 */
    public static Set<String> sealSetOf(List<String> ids) {
        // Duplicates are dropped and input order is kept. No normalization happens here, so ids
        // must already be canonical to match idOf.
        return new LinkedHashSet<>(ids);
    }

    private static String signature(ListTag list) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) instanceof CompoundTag compound) {
                // An entry with no id shows up as "null" in the signature.
                sb.append(idOf(compound)).append(':').append(compound.m_128448_("lvl")).append(',');
            }
        }
        return sb.toString();
    }
}
