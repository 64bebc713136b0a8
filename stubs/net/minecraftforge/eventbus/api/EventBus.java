// 替身（非游戏本体）：代替 Forge 事件总线的实现（eventbus 的 EventBus）。
package net.minecraftforge.eventbus.api;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** 按事件类型分发：监听方法的参数类型是事件类或其父类就收到。 */
public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> handler) {
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void register(Object target) {
        boolean statics = target instanceof Class<?>;
        Class<?> type = statics ? (Class<?>) target : target.getClass();
        for (Method method : type.getDeclaredMethods()) {
            if (!method.isAnnotationPresent(SubscribeEvent.class) || Modifier.isStatic(method.getModifiers()) != statics
                    || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            Object receiver = statics ? null : target;
            listeners.add(new Listener(method.getParameterTypes()[0], event -> {
                try {
                    method.invoke(receiver, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }));
        }
    }

    /** 知道事件类型的登记方式（替身内部用）。 */
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> type, Consumer<T> listener) {
        listeners.add(new Listener(type, event -> listener.accept((T) event)));
    }

    /**
     * lambda 的参数类型在运行期拿不到：照发给它，参数类型对不上时 lambda 入口处的类型转换失败，
     * 此时栈顶还在本类里，就当它不收这种事件。
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(Event.class, event -> {
            try {
                ((Consumer<Event>) (Consumer<?>) listener).accept(event);
            } catch (ClassCastException e) {
                StackTraceElement top = e.getStackTrace().length == 0 ? null : e.getStackTrace()[0];
                if (top == null || !top.getClassName().startsWith(EventBus.class.getName()) && !top.getClassName().contains("$$Lambda")) {
                    throw e;
                }
            }
        }));
    }

    @Override
    public boolean post(Event event) {
        // Listeners run in registration order with no priorities, and still run after the event is
        // cancelled; Forge sorts by priority and skips cancelled events for listeners not marked
        // to receive them.
        for (Listener listener : listeners) {
            if (listener.type.isInstance(event)) {
                listener.handler.accept(event);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }
}
