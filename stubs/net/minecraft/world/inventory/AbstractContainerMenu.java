// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.inventory.AbstractContainerMenu。
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    /** 把改动过的格子同步给客户端；替身里客户端与服务端共用同一份物品，无需另发。 */
    public void m_38946_() {
    }
}
