// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.nbt.Tag。
package net.minecraft.nbt;

/** NBT 值；类型号与原版一致：1 byte、2 short、3 int、8 string、9 list、10 compound。 */
public interface Tag {
    byte getId();

    Tag m_6426_();
}
