// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.client.gui.components.AbstractSelectionList（可滚动的一列行）。
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;

public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>>
        implements Renderable, GuiEventListener, NarratableEntry {
    protected final Minecraft minecraft;
    protected final int itemHeight;
    private final List<E> children = new ArrayList<>();
    protected int width;
    protected int height;
    protected int y0;
    protected int y1;
    protected int x0;
    protected int x1;
    private double scrollAmount;

    public AbstractSelectionList(Minecraft minecraft, int width, int height, int y0, int y1, int itemHeight) {
        this.minecraft = minecraft;
        this.width = width;
        this.height = height;
        this.y0 = y0;
        this.y1 = y1;
        this.itemHeight = itemHeight;
        this.x1 = width;
    }

    protected void m_5988_(Collection<E> entries) {
        children.clear();
        children.addAll(entries);
        setScrollAmount(scrollAmount);
    }

    public List<E> m_6702_() {
        return children;
    }

    public void m_93507_(int x) {
        this.x0 = x;
        this.x1 = x + width;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x0 + width / 2 - getRowWidth() / 2 + 2;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getRowTopOf(int index) {
        return y0 + 4 - (int) scrollAmount + index * itemHeight;
    }

    public int getMaxScroll() {
        return Math.max(0, children.size() * itemHeight + 4 - (y1 - y0 - 4));
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, getMaxScroll()));
    }

    /** 该点所在的行；不在任何行上为 null。 */
    public E getEntryAtPosition(double mouseX, double mouseY) {
        int rowLeft = getRowLeft();
        if (mouseX < rowLeft || mouseX > rowLeft + getRowWidth() || mouseY < y0 || mouseY > y1) {
            return null;
        }
        int index = ((int) (mouseY - y0 + scrollAmount) - 4) / itemHeight;
        return mouseY - y0 + scrollAmount >= 4 && index < children.size() ? children.get(index) : null;
    }

    @Override
    public boolean m_5953_(double mouseX, double mouseY) {
        return mouseY >= y0 && mouseY <= y1 && mouseX >= x0 && mouseX <= x1;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        E entry = getEntryAtPosition(mouseX, mouseY);
        // Only the entry is told, while Minecraft's list also focuses a clicked entry, starts a
        // drag and handles scrollbar clicks.
        return entry != null && entry.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        setScrollAmount(scrollAmount - delta * itemHeight / 2.0);
        return true;
    }

    /** 只画落在列表上下边之间的行。 */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Only rows are drawn, with no background, selection highlight or scrollbar as in
        // Minecraft's list.
        E hovered = m_5953_(mouseX, mouseY) ? getEntryAtPosition(mouseX, mouseY) : null;
        for (int i = 0; i < children.size(); i++) {
            int top = getRowTopOf(i);
            if (top + itemHeight - 4 < y0 || top > y1) {
                continue;
            }
            E entry = children.get(i);
            entry.m_6311_(graphics, i, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY,
                    entry == hovered, partialTick);
        }
    }

    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        public abstract void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height,
                                     int mouseX, int mouseY, boolean hovered, float partialTick);
    }
}
