// 替身（非游戏本体）：代替 Forge 的 net.minecraftforge.registries.RegisterEvent（模组总线上"该往注册表登记了"）。
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
