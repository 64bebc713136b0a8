// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.network.chat.MutableComponent。
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final String text;
    private final String key;
    private final List<Component> siblings = new ArrayList<>();
    private ChatFormatting style;

    MutableComponent(String text, String key) {
        this.text = text;
        this.key = key;
    }

    @Override
    public String contents() {
        return key != null ? Component.translate(key) : text;
    }

    @Override
    public List<Component> getSiblings() {
        return siblings;
    }

    /** 整段的颜色（未设为 null）。 */
    public ChatFormatting getStyle() {
        return style;
    }

    /**
     * Replaces any earlier formatting; Minecraft applies each formatting onto the existing style,
     * so bold and a colour combine.
     */
    public MutableComponent m_130940_(ChatFormatting formatting) {
        this.style = formatting;
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        return getString();
    }
}
