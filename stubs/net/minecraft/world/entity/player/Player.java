// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.world.entity.player.Player。
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    /** 玩家看到的每条消息都交给它（启动器拿去打印）：玩家、带颜色码的文字。 */
    public static BiConsumer<Player, String> display = (player, text) -> { };

    private final String name;
    private final Inventory inventory = new Inventory();
    public final InventoryMenu f_36095_ = new InventoryMenu();
    public AbstractContainerMenu f_36096_ = f_36095_;
    /** 收到的聊天消息与动作栏消息（带颜色码）。 */
    public final List<String> chat = new ArrayList<>();
    public final List<String> actionBar = new ArrayList<>();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
    }

    @Override
    public Component m_7755_() {
        return Component.m_237113_(name);
    }

    public Inventory m_150109_() {
        return inventory;
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return hand == InteractionHand.MAIN_HAND ? inventory.f_35974_.get(inventory.selected) : inventory.f_35976_.get(0);
    }

    /** 拿着手里的东西右键一个实体。 */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        // Only the held item's interaction with a living target is tried; Minecraft first lets the
        // target entity handle the interaction itself.
        ItemStack stack = getItemInHand(hand);
        if (!(target instanceof LivingEntity living) || stack.m_41619_()) {
            return InteractionResult.PASS;
        }
        return stack.getItem().m_6880_(stack, this, living, hand);
    }

    /** 给玩家看一条消息：actionBar 为 true 时显示在快捷栏上方，否则进聊天栏。 */
    public void m_5661_(Component message, boolean actionBar) {
        // The message is recorded and printed here; in Minecraft the base Player method does
        // nothing, and server or client players send or show it.
        String text = legacyText(message);
        (actionBar ? this.actionBar : this.chat).add(text);
        display.accept(this, (actionBar ? "[动作栏] " : "[聊天] ") + text);
    }

    /** 带颜色码的文字：整段颜色码在前，兄弟段依次接上。 */
    public static String legacyText(Component component) {
        StringBuilder sb = new StringBuilder();
        if (component instanceof MutableComponent mutable && mutable.getStyle() != null) {
            sb.append(mutable.getStyle());
        }
        sb.append(component.contents());
        for (Component sibling : component.getSiblings()) {
            sb.append(legacyText(sibling));
        }
        return sb.toString();
    }

    @Override
    protected void removeAfterDeath() {
    }
}
