/*
 * Base for every test class. It points the game at a temporary directory, copies each log event
 * into LOG, starts the example host and keeps it in a static field. Its helpers all read and drive
 * that host: they run commands and collect Dev's new chat lines, read and write config files in
 * the game directory, capture the text of a frame, and check scrolling behaviour. Config files
 * edited here only take effect once the tests reload them.
 */
package cn.ixvemex.magiczone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.io.TempDir;

import host.ExampleHost;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/**
 * 测试底座：每个测试类一个 JVM、一个临时游戏目录，用示例宿主像玩家那样启动游戏（模组加载、开服、Dev 进服）。
 * 日志另记一份到 {@link #LOG}，格式 "级别 消息"。
 */
abstract class HostTest {
    /**
     * A CopyOnWriteArrayList lets log events be added from any thread while a test iterates the
     * list with contains.
     */
    static final List<String> LOG = new CopyOnWriteArrayList<>();

    @TempDir
    static Path gameDir;

    static ExampleHost host;

    @BeforeAll
    static void startGame() {
        // The game directory property must be set before the host starts, or the game would not
        // use the temporary directory.
        System.setProperty("fml.gameDir", gameDir.toString());
        LoggerContext context = (LoggerContext) LogManager.getContext(false);
        // The appender has no filter or layout, and its fourth argument is true. It stores each
        // event as its level, a space, then the formatted message, for example "WARN …".
        AbstractAppender appender = new AbstractAppender("test", null, null, true, Property.EMPTY_ARRAY) {
            @Override
            public void append(LogEvent event) {
                LOG.add(event.getLevel() + " " + event.getMessage().getFormattedMessage());
            }
        };
        appender.start();
        // The appender is started, added to the root logger, and then updateLoggers is called so
        // existing loggers route their events to it.
        context.getConfiguration().getRootLogger().addAppender(appender, null, null);
        context.updateLoggers();
        host = ExampleHost.start();
    }

    static Path config(String name) {
        return gameDir.resolve("config").resolve(name);
    }

    static void writeConfig(String name, String json) throws Exception {
        Files.writeString(config(name), json, StandardCharsets.UTF_8);
    }

    /** 执行命令，返回 Dev 因此新收到的聊天行。 */
    static List<String> run(String command) {
        // The chat size is recorded first, so only the lines this command adds are returned.
        // List.copyOf snapshots the subList view, so later chat does not change the result.
        int before = host.player.chat.size();
        host.command(command);
        return List.copyOf(host.player.chat.subList(before, host.player.chat.size()));
    }

    /** 当前界面这一帧画出的文字。 */
    static List<String> texts() {
        return host.frame().texts().stream().map(GuiGraphics.Text::text).toList();
    }

    static String title() {
        // Returns null when no screen is open.
        return host.client.screen == null ? null : host.client.screen.getTitle().getString();
    }

    /** 窗口矮到正文要滚动：点中输入框、画一帧，再用滚轮往下滚；画下一帧时它不再被拉回来。 */
    static void assertWheelScrollsAwayFromFocus(String box) {
        Screen screen = host.client.screen;
        // The screen is re-initialised at its current width and a height of 240, short enough that
        // the body has to scroll.
        screen.init(host.client, screen.f_96543_, 240);
        host.click(box);
        host.frame();
        AbstractWidget focused = (AbstractWidget) screen.m_7222_();
        // A wheel delta of -10 scrolls down, moving the focused box above the top, so its position
        // becomes negative. The next frame must keep that value and not scroll the box back into
        // view.
        screen.m_6050_(100, 100, -10);
        int scrolled = focused.m_252907_();
        assertTrue(scrolled < 0);
        host.frame();
        assertEquals(scrolled, focused.m_252907_());
    }

    static String last(List<String> lines) {
        // Returns "" for an empty list, so callers can use startsWith or contains without a
        // separate size check.
        return lines.isEmpty() ? "" : lines.get(lines.size() - 1);
    }
}
