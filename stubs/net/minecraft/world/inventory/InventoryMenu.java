// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.inventory.InventoryMenu。
package net.minecraft.world.inventory;

public class InventoryMenu extends AbstractContainerMenu {
}
