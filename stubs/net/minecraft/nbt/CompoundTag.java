// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.nbt.CompoundTag。
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    public Tag get(String key) {
        return tags.get(key);
    }

    public void m_128344_(String key, byte value) {
        tags.put(key, new NumericTag((byte) 1, value));
    }

    public void putShort(String key, short value) {
        tags.put(key, new NumericTag((byte) 2, value));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag((byte) 3, value));
    }

    public void m_128379_(String key, boolean value) {
        m_128344_(key, (byte) (value ? 1 : 0));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, new StringTag(value));
    }

    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        if (tag == null) {
            return false;
        }
        // 99 = 任意数值类型（与原版一致）
        return tag.getId() == type || type == 99 && tag instanceof NumericTag;
    }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.getElementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    private int number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.getAsInt() : 0;
    }

    public byte m_128445_(String key) {
        return (byte) number(key);
    }

    public short m_128448_(String key) {
        return (short) number(key);
    }

    public int m_128451_(String key) {
        return number(key);
    }

    /**
     * Tests the whole stored number, so an int tag of 256 reads as true; Minecraft casts it to a
     * byte first, giving 0 and false.
     */
    public boolean m_128471_(String key) {
        return number(key) != 0;
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.getAsString() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    @Override
    public byte getId() {
        return 10;
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag other && other.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    /**
     * Prints Java map form such as {a=1}, not Minecraft's SNBT text.
     */
    @Override
    public String toString() {
        return tags.toString();
    }
}
