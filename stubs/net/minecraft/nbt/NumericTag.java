// 替身（非游戏本体）：代替 Minecraft 的 byte/short/int 三种 NBT 数值标签（ByteTag、ShortTag、IntTag）。
package net.minecraft.nbt;

/** 数值标签：按类型号区分 byte(1)/short(2)/int(3)，读取时可互相换算。 */
public final class NumericTag implements Tag {
    private final byte id;
    private final int value;

    public NumericTag(byte id, int value) {
        this.id = id;
        this.value = value;
    }

    public int getAsInt() {
        return value;
    }

    @Override
    public byte getId() {
        return id;
    }

    @Override
    public NumericTag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.id == id && other.value == value;
    }

    @Override
    public int hashCode() {
        return id * 31 + value;
    }

    @Override
    public String toString() {
        return value + (id == 1 ? "b" : id == 2 ? "s" : "");
    }
}
