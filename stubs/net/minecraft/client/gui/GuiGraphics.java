// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.GuiGraphics：不画像素，只按顺序记下画出的文字。
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

public class GuiGraphics {
    /** 画出的一段文字：位置、内容、颜色（ARGB）。 */
    public record Text(int x, int y, String text, int color) {
    }

    private final List<Text> texts = new ArrayList<>();
    private final List<List<String>> tooltips = new ArrayList<>();

    public List<Text> texts() {
        return texts;
    }

    /** 这一帧画出的悬停提示（每个一组行）。 */
    public List<List<String>> tooltips() {
        return tooltips;
    }

    public int m_280488_(Font font, String text, int x, int y, int color) {
        texts.add(new Text(x, y, text, color));
        return x + font.m_92895_(text);
    }

    public int m_280648_(Font font, FormattedCharSequence text, int x, int y, int color) {
        return m_280488_(font, text.text(), x, y, color);
    }

    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        m_280488_(font, text, centerX - font.m_92895_(text) / 2, y, color);
    }

    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        m_280137_(font, text.getString(), centerX, y, color);
    }

    public void m_280245_(Font font, List<? extends FormattedCharSequence> lines, int mouseX, int mouseY) {
        // Only the line text is kept and the position is ignored, while Minecraft draws the
        // tooltip box near the mouse.
        tooltips.add(lines.stream().map(FormattedCharSequence::text).toList());
    }

    public void m_280666_(Font font, List<Component> lines, int mouseX, int mouseY) {
        tooltips.add(lines.stream().map(Component::getString).toList());
    }

    /**
     * Fills, outlines, scissor changes and item icons leave no trace here, unlike Minecraft, which
     * draws them.
     */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
    }

    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    public void m_280618_() {
    }

    public void m_280480_(ItemStack stack, int x, int y) {
    }
}
