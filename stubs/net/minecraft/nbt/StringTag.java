// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.nbt.StringTag。
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    public StringTag(String value) {
        this.value = value;
    }

    public String getAsString() {
        return value;
    }

    @Override
    public byte getId() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag other && other.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    /**
     * Quotes without escaping, unlike Minecraft, which escapes quotes and backslashes inside.
     */
    @Override
    public String toString() {
        return '"' + value + '"';
    }
}
