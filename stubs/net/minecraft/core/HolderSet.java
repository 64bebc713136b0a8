// 替身（非游戏本体）：代替 Minecraft 的 net.minecraft.core.HolderSet。
package net.minecraft.core;

import java.util.List;
import java.util.stream.Stream;

public interface HolderSet<T> {
    Stream<Holder<T>> m_203614_();

    static <T> HolderSet<T> direct(List<Holder<T>> holders) {
        List<Holder<T>> copy = List.copyOf(holders);
        return copy::stream;
    }
}
