// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.network.chat.Component。
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/** 一段聊天文字：纯文本或翻译键，后面可接兄弟段；颜色码（§x）原样留在文字里。 */
public interface Component extends FormattedText {
    /** 本段自身的文字（不含兄弟段）。 */
    String contents();

    java.util.List<Component> getSiblings();

    /** 整段纯文本（翻译键按当前语言翻出，翻不出时显示键本身）。 */
    default String getString() {
        StringBuilder sb = new StringBuilder(contents());
        for (Component sibling : getSiblings()) {
            sb.append(sibling.getString());
        }
        return sb.toString();
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key);
    }

    static MutableComponent m_237119_() {
        return new MutableComponent("", null);
    }

    /** 翻译键在当前语言里的文字。 */
    static String translate(String key) {
        return Language.getInstance().getOrDefault(key);
    }
}
