/*
 * Opens one of two editor screens, the zone editor or the invasion editor, from a catalog JSON
 * string. In both paths, any exception from building or setting the screen is caught. It is shown
 * to the local player as an action-bar message carrying the exception text, and logged with its
 * stack trace.
 */
package cn.ixvemex.magiczone.client;

import cn.ixvemex.magiczone.MagicZoneMod;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/**
 * 客户端配置面板入口：根据服务端下发的配置目录 JSON 打开编辑界面。
 *
 * <p>打开失败时在动作栏提示并写日志。
 */
public final class ClientConfigGui {

    private ClientConfigGui() {}

    /**
     * 打开区域管理配置界面。
     *
     * @param catalogJson 服务端下发的配置目录（JSON）
     */
    public static void open(String catalogJson) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        try {
            // If fromCatalog throws, no screen is set and control goes straight to the catch
            // block.
            minecraft.m_91152_(ZoneEditorScreen.fromCatalog(catalogJson));
        } catch (Exception exception) {
            Player player = minecraft.f_91074_;
            // When there is no local player, the action-bar message is skipped but the error is
            // still logged below.
            if (player != null) {
                player.m_5661_(
                        Component.m_237113_("[禁魔结界] 打开配置面板失败：" + exception.getMessage()),
                        true
                );
            }
            MagicZoneMod.LOGGER.error("打开配置面板失败", exception);
        }
    }

    /** 打开入侵配置界面。*/
    public static void openInvasion(String catalogJson) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft == null) return;
        try {
            // Same flow as open, with the invasion editor screen and its own message text.
            minecraft.m_91152_(InvasionEditorScreen.fromCatalog(catalogJson));
        } catch (Exception exception) {
            Player player = minecraft.f_91074_;
            if (player != null) {
                player.m_5661_(
                        Component.m_237113_("[禁魔结界] 打开入侵配置面板失败：" + exception.getMessage()),
                        true
                );
            }
            MagicZoneMod.LOGGER.error("打开入侵配置面板失败", exception);
        }
    }
}
