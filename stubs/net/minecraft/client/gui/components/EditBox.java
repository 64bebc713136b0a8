// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.components.EditBox（单行输入框）。
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
    public static final int KEY_BACKSPACE = 259;
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String m_94155_() {
        return value;
    }

    /** 换掉全部文字（超长截断），通知回调。 */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursor = value.length();
        changed();
    }

    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            value = value.substring(0, maxLength);
            changed();
        }
    }

    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** 光标闪烁用；替身无光标可闪。 */
    public void m_94120_() {
    }

    /** 在光标处插入（不超过长度上限），通知回调。 */
    public void m_94164_(String text) {
        String room = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (room.isEmpty()) {
            return;
        }
        value = value.substring(0, cursor) + room + value.substring(cursor);
        cursor += room.length();
        changed();
    }

    private void changed() {
        if (responder != null) {
            responder.accept(value);
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!isFocused() || !f_93623_ || codePoint < ' ' || codePoint == '§' || codePoint == 127) {
            return false;
        }
        m_94164_(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Only Backspace is handled, while Minecraft's box also handles arrows, Home, End, Delete
        // and the copy, cut, paste and select-all shortcuts.
        if (!isFocused() || keyCode != KEY_BACKSPACE || cursor == 0) {
            return false;
        }
        value = value.substring(0, cursor - 1) + value.substring(cursor);
        cursor--;
        changed();
        return true;
    }

    @Override
    protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.m_280488_(font, hint.getString(), getX() + 4, m_252907_() + (height - 8) / 2, 0x707070);
        } else {
            // Always shows the start of the text, with no border, cursor or selection, whereas
            // Minecraft's box draws these and scrolls with the cursor.
            graphics.m_280488_(font, font.m_92834_(value, width - 8), getX() + 4, m_252907_() + (height - 8) / 2, 0xE0E0E0);
        }
    }
}
