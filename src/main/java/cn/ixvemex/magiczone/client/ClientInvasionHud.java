/*
 * Holds a single warning line, its colour and a wall-clock expiry set by show, and draws it after
 * the hotbar overlay each frame until the expiry passes. The render handler reads the text once
 * into a local, and clears it itself when the time has run out. Drawing centres the line, trims it
 * to the screen width, and paints a background bar and outline whose alpha fades during the last
 * 500 ms.
 */
package cn.ixvemex.magiczone.client;

import cn.ixvemex.magiczone.MagicZoneMod;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * 客户端入侵警告文字。
 *
 * <p>在快捷栏覆盖层绘制之后画出文字，到期自动消失，最后 500 毫秒逐渐淡出。
 */
@Mod.EventBusSubscriber(modid = MagicZoneMod.MOD_ID, bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientInvasionHud {
    /**
     * Null means nothing is shown; it is set to null by show for an empty message or non-positive
     * duration, and by the render handler once the time is up.
     */
    private static volatile String text = null;
    private static int color = 0xFFD54A;
    private static long expireAtMs = 0L;

    private ClientInvasionHud() {}

    /** 显示一条警告文字，持续 ticks 个 tick；消息为空或时长不为正时清除当前文字。 */
    public static void show(String message, int rgb, int ticks) {
        if (message == null || message.isBlank() || ticks <= 0) { text = null; return; }
        text = message;
        color = rgb & 0xFFFFFF;
        // Ticks are converted at 50 ms each, so 60 ticks expire 3000 ms from now; the long literal
        // makes the multiplication use long arithmetic.
        expireAtMs = Util.m_137550_() + ticks * 50L;
    }

    @SubscribeEvent
    public static void onHud(RenderGuiOverlayEvent.Post event) {
        if (!VanillaGuiOverlay.HOTBAR.id().equals(event.getOverlay().id())) return;
        final String line = text;
        if (line == null) return;
        final Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null || mc.f_91066_.f_92062_) return;
        final long remainMs = expireAtMs - Util.m_137550_();
        if (remainMs <= 0L) { text = null; return; }
        final Font font = mc.f_91062_;
        final int sw = event.getWindow().m_85445_();
        final int sh = event.getWindow().m_85446_();
        // 裁剪超长
        String shown = line;
        final int maxW = sw - 40;
        // On a 320-wide screen maxW is 280; a wider line is cut to 272 pixels and an ellipsis
        // appended, leaving room for the extra glyph.
        if (font.m_92895_(shown) > maxW) shown = font.m_92834_(shown, maxW - 8) + "…";
        final int w = font.m_92895_(shown);
        final int cx = sw / 2;
        // Placed 24 pixels below the vertical centre, but never lower than 90 pixels above the
        // bottom edge.
        final int y = Math.min(sh - 90, sh / 2 + 24);
        final int left = cx - w / 2;
        // Linear fade with a floor of 48: 250 ms left gives 127, while 50 ms left gives 25, which
        // is raised to 48.
        final int alpha = remainMs < 500L ? (int) Math.max(48L, (255L * remainMs / 500L)) : 255;
        GuiGraphics g = event.getGuiGraphics();
        // 自绘半透明底条 + 描边，不依赖纹理
        int bg = ((alpha * 150) / 255) << 24 | 0x101014;
        int outline = (alpha / 3) << 24 | 0xD08A00;
        g.m_280509_(left - 6, y - 4, left + w + 6, y + font.f_92710_ + 4, bg);
        g.m_280637_(left - 6, y - 4, w + 12, font.f_92710_ + 8, outline);
        g.m_280488_(font, shown, left, y, (alpha << 24) | color);
    }
}
