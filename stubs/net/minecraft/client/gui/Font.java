// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.Font（等宽：每字 6 像素，行高 9，§ 颜色码不占宽）。
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;
    public final int f_92710_ = 9;

    public int m_92895_(String text) {
        return visibleChars(text) * CHAR_WIDTH;
    }

    private static int visibleChars(String text) {
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
            } else {
                n++;
            }
        }
        return n;
    }

    /** 放得进 maxWidth 的最长前缀。 */
    public String m_92834_(String text, int maxWidth) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '§') {
                i++;
                continue;
            }
            width += CHAR_WIDTH;
            if (width > maxWidth) {
                return text.substring(0, i);
            }
        }
        return text;
    }

    /** 折行：尽量在空格处断开，一个词太长就硬断。 */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        // Styles are dropped here, unlike Minecraft, whose wrapped lines keep each part's style.
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (!rest.isEmpty()) {
                String head = m_92834_(rest, Math.max(CHAR_WIDTH, maxWidth));
                if (head.length() < rest.length()) {
                    int space = head.lastIndexOf(' ');
                    if (space > 0) {
                        head = head.substring(0, space + 1);
                    }
                }
                lines.add(FormattedCharSequence.forward(head.stripTrailing()));
                rest = rest.substring(head.length());
            }
            if (paragraph.isEmpty()) {
                lines.add(FormattedCharSequence.forward(""));
            }
        }
        return lines;
    }
}
