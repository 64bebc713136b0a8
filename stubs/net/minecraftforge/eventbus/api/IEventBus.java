// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.eventbus.api.IEventBus。
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** 传一个类：登记它的静态 @SubscribeEvent 方法；传一个对象：登记它的实例方法。 */
    void register(Object target);

    <T extends Event> void addListener(Consumer<T> listener);

    /** 发出事件，返回是否被取消。 */
    boolean post(Event event);
}
