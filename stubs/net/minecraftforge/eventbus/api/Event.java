// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.eventbus.api.Event。
package net.minecraftforge.eventbus.api;

public class Event {
    private boolean canceled;

    /** 可取消的事件覆盖它返回 true。 */
    public boolean isCancelable() {
        // Forge reads the @Cancelable annotation instead of an override.
        return false;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        if (!isCancelable()) {
            throw new UnsupportedOperationException("Attempted to call Event#setCanceled() on a non-cancelable event of type: "
                    + getClass().getName());
        }
        this.canceled = canceled;
    }
}
