// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.narration.NarratableEntry（旁白可读的控件）。
package net.minecraft.client.gui.narration;

public interface NarratableEntry {
}
