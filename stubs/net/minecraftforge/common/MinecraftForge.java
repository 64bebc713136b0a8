// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.common.MinecraftForge。
package net.minecraftforge.common;

import net.minecraftforge.eventbus.api.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public final class MinecraftForge {
    /** 游戏运行期事件总线。 */
    public static final IEventBus EVENT_BUS = new EventBus();

    private MinecraftForge() {
    }
}
