/*
 * Builds a scrollable editor for a list of zone drafts out of a catalog JSON string, and sends the
 * edited list back to the server as JSON. fromCatalog parses the option catalogs and the saved
 * zones into ZoneDraft objects. m_7856_ lays out a tab row, the selected zone's fields and the
 * fixed bottom buttons, and records each scrollable widget's unscrolled Y in a parallel list.
 * Scrolling never rewrites those stored positions: applyScroll places each widget at its base Y
 * minus scroll, and text drawing, the scroll bar and the hover checks use the same offset. Tab
 * clicks, picker results and row buttons change the shared zones list directly and then call
 * m_232761_; save validates the list before sending it.
 */
package cn.ixvemex.magiczone.client;

import cn.ixvemex.magiczone.ModNetwork;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ZoneEditorScreen extends Screen {
    /**
     * One shared instance both reads each zone entry in fromCatalog and serializes the whole zones
     * list in save.
     */
    private static final Gson GSON = new Gson();
    /**
     * Must stay in ascending order, because nextDuration returns the first entry larger than the
     * current value.
     */
    private static final int[] DURATIONS_SECONDS = {5, 10, 15, 30, 60, 120, 300, 600};

    private static final int TEXT_GRAY = 0xA8A8A8;

    // ---- 可滚动正文 ----
    // 这页负责维护“内容很多时如何滚动”，所有正文控件都在同一套滚动坐标系里工作。
    private static final int VIEW_TOP = 27;
    // 预留底栏高度：viewBottom 是正文当前能画到哪里
    private static final int BOTTOM_BAND = 44;
    /**
     * The track is 7 px wide, but onBar and the thumb hover test add 2 px on each side, so the
     * clickable strip is 11 px wide.
     */
    private static final int BAR_W = 7;
    /**
     * The wheel delta is multiplied by this: a delta of 1.0 moves scroll by 24 px toward the top.
     */
    private static final int WHEEL_STEP = 24;
    // 浮层提示延迟显示，避免光标一掠过控件就闪一下
    private static final int TIP_DELAY_MS = 250;

    /**
     * This list is edited in place by tab, picker and row callbacks, and save serializes exactly
     * this list, so any change made here goes to the server on the next save.
     */
    private final List<ZoneDraft> zones;
    private final List<OptionPickerScreen.Option> structureOptions;
    private final List<OptionPickerScreen.Option> biomeOptions;
    private final List<OptionPickerScreen.Option> enchantOptions;
    private final List<OptionPickerScreen.Option> effectOptions;
    /**
     * This value is never edited on this screen; save writes it back unchanged next to the zones.
     */
    private final int checkInterval;
    /**
     * -1 means no zone is selected. Every read goes through currentZoneOrNull, which also rejects
     * an index past the end.
     */
    private int selected;
    /**
     * Drawn in gold just above the bottom bar; adding, deleting or switching a zone sets it back
     * to null.
     */
    private String lastError;

    // 动态布局坐标（init 时算出；每次换结界区重建控件）
    private int left;          // 主内容列左边
    private int contentW;      // 主内容宽度
    private int viewLeft;      // 滚动背景左边，比内容宽一点
    private int viewRight;     // 滚动背景右边
    private int viewBottom;    // 滚动可视区底边
    private int nameRowY;
    /**
     * Stays -1 until a zone body has been built; drawContentText skips the label while it is
     * negative.
     */
    private int enterRowY = -1;
    private int exitRowY = -1;

    // 结构 / 群系 / 附魔三段摘要各自的绘制起点 Y（未滚动坐标）
    private int structViewY;
    private int biomeViewY;
    private int enchantViewY;

    // 摘要自动换行，选得多也不会横着撑爆界面
    private List<FormattedCharSequence> structureView = List.of();
    private List<FormattedCharSequence> biomeView = List.of();
    private List<FormattedCharSequence> enchantView = List.of();

    // 可滚动控件 + 它们随滚动平移之前的原 Y；底部固定按钮另存，不参与滚动
    private final List<AbstractWidget> scrollWidgets = new ArrayList<>();
    /**
     * Index-aligned with scrollWidgets. addScrollable appends to both lists together, and m_7856_
     * clears both together, so entry i is always the base Y of widget i.
     */
    private final List<Integer> scrollBaseY = new ArrayList<>();
    /**
     * These buttons are never moved by applyScroll and stay clickable outside the body band.
     */
    private final List<AbstractWidget> fixedWidgets = new ArrayList<>();

    // 滚动与滚动条拖拽
    private int contentEnd;            // 内容底部（不含底部按钮）
    /**
     * Pixel offset, kept between 0 and maxScroll() by clampScroll and scrollTo.
     */
    private int scroll;
    /**
     * Compared by identity, so ensureFocusedInView reacts only in the frame where focus moves to a
     * different object.
     */
    private Object lastFocus;
    // 药水效果选择返回且列表非空时，下一次 init 自动滚到底，方便长列表继续填写
    private boolean scrollToEnd;

    private boolean draggingBar;       // 滚动条拖拽中
    private boolean thumbHover;
    /**
     * barX, thumbY and thumbH are recomputed in drawScrollBar every frame. onBar reads the barX
     * left over from the last frame.
     */
    private int barX;
    private int thumbY;
    private int thumbH;

    // 输入框（每次 init 重新创建）
    private EditBox nameBox;
    private EditBox enterBox;
    private EditBox exitBox;

    private ZoneEditorScreen(List<ZoneDraft> zones,
                             List<OptionPickerScreen.Option> structureOptions,
                             List<OptionPickerScreen.Option> biomeOptions,
                             List<OptionPickerScreen.Option> enchantOptions,
                             List<OptionPickerScreen.Option> effectOptions,
                             int checkInterval) {
        super(Component.m_237113_("禁魔结界 · 配置面板"));
        this.zones = zones;
        this.structureOptions = structureOptions;
        this.biomeOptions = biomeOptions;
        this.enchantOptions = enchantOptions;
        this.effectOptions = effectOptions;
        this.checkInterval = checkInterval;
        // An empty list starts with nothing selected, and the empty-state button is shown.
        this.selected = zones.isEmpty() ? -1 : 0;
    }

    /**
     * Each catalog section is parsed by its own key. Zone entries are turned into ZoneDraft
     * objects by Gson; JSON nulls give a null draft and are skipped, and every kept draft is
     * normalized before it is listed.
     */
    public static ZoneEditorScreen fromCatalog(String catalogJson) {
        JsonObject root = JsonParser.parseString(catalogJson).getAsJsonObject();
        List<OptionPickerScreen.Option> structures = OptionPickerScreen.parseCatalog(OptionPickerScreen.Kind.STRUCTURE, root.get("structures"));
        List<OptionPickerScreen.Option> biomes = OptionPickerScreen.parseCatalog(OptionPickerScreen.Kind.BIOME, root.get("biomes"));
        List<OptionPickerScreen.Option> enchants = OptionPickerScreen.parseCatalog(OptionPickerScreen.Kind.ENCHANT, root.get("enchantments"));
        List<OptionPickerScreen.Option> effects = OptionPickerScreen.parseCatalog(OptionPickerScreen.Kind.EFFECT, root.get("effects"));
        JsonObject cfg = root.getAsJsonObject("config");
        List<ZoneDraft> zones = new ArrayList<>();
        if (cfg.has("zones") && cfg.get("zones").isJsonArray()) {
            for (JsonElement el : cfg.getAsJsonArray("zones")) {
                ZoneDraft draft = GSON.fromJson(el, ZoneDraft.class);
                if (draft != null) {
                    draft.normalize();
                    zones.add(draft);
                }
            }
        }
        // Falls back to 10 ticks when the saved config has no interval key.
        int interval = cfg.has("check_interval_ticks") ? cfg.get("check_interval_ticks").getAsInt() : 10;
        return new ZoneEditorScreen(zones, structures, biomes, enchants, effects, interval);
    }

    private ZoneDraft currentZoneOrNull() {
        return (selected >= 0 && selected < zones.size()) ? zones.get(selected) : null;
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // All three lists are cleared before anything is rebuilt. Otherwise old widgets would
        // linger and scrollBaseY would fall out of line with scrollWidgets.
        scrollWidgets.clear();
        scrollBaseY.clear();
        fixedWidgets.clear();

        // 内容列居中，最宽 400
        contentW = Math.min(this.f_96543_ - 34, 400);
        left = (this.f_96543_ - contentW) / 2;

        // 可滚动背景框比内容列两侧各宽一点，右侧还要容下滚动条
        viewLeft = Math.max(3, left - 5);
        // Same example: viewLeft = max(3, 12) = 12 and viewRight = min(297, 17 + 266 + 7 + 5) =
        // 295. The extra 12 px on the right leave room for the bar at left + contentW + 4.
        viewRight = Math.min(this.f_96543_ - 3, left + contentW + BAR_W + 5);
        // 给底栏留出高度；窗口太矮时可视区至少保留 30 像素
        viewBottom = Math.max(VIEW_TOP + 30, this.f_96544_ - BOTTOM_BAND);

        // After a deletion the index may point past the end; an empty list gives -1.
        if (selected >= zones.size()) selected = zones.size() - 1;
        // Tabs start at 30, just inside VIEW_TOP (27), and they scroll along with the body.
        int y = buildTabRow(30);
        ZoneDraft zone = currentZoneOrNull();
        if (zone == null) {
            Button first = Button.m_253074_(Component.m_237113_("＋ 新建第一个结界区"), button -> {
                zones.add(new ZoneDraft());
                selected = zones.size() - 1;
                lastError = null;
                scroll = 0;
                m_232761_();
            }).m_252987_(this.f_96543_ / 2 - 70, y, 140, 20).m_253136_();
            addScrollable(first, y);
            // With no zone the content ends 24 px below the single button, so there is normally
            // nothing to scroll.
            contentEnd = y + 24;
        } else {
            contentEnd = buildZoneBody(zone, y) + 20;
        }

        // Clamping comes first because the rebuilt content may be shorter than before. Then the
        // one-shot scrollToEnd request, if set, jumps to the new maximum and is consumed.
        clampScroll();
        if (scrollToEnd) {
            scroll = maxScroll();
            scrollToEnd = false;
        }
        applyScroll(); // 把记下来的原 Y 按当前滚动值平移到屏幕上
        bottomButtons(); // 底部按钮固定在屏幕下沿，不随滚动走
    }

    // 主编辑列：每个控件记下未滚动时的 Y，依次往下排，返回内容底部
    private int buildZoneBody(ZoneDraft zone, int y) {
        int gap = 22;

        nameRowY = y;
        // The box sits 2 px above the row Y, while drawContentText puts the label at row Y + 4,
        // which lines the text up with the box.
        nameBox = new EditBox(this.f_96547_, left + 42, y - 2, contentW - 42, 18, Component.m_237113_("结界区名称"));
        nameBox.m_94199_(40); // 名称最多 40 字
        nameBox.m_94144_(zone.name);
        // Each keystroke is written straight into the draft. A rebuild reloads the box from
        // zone.name, so typed text survives tab and picker round trips.
        nameBox.m_94151_(text -> zone.name = text);
        addScrollable(nameBox, y - 2);
        y += gap + 2;

        // The label shows how many are selected, and the picker callback replaces the whole list
        // with the picked ids.
        Button structBtn = Button.m_253074_(Component.m_237113_("选择结构 ▾  已选 " + zone.structures.size()),
                button -> openPicker(OptionPickerScreen.Kind.STRUCTURE, structureOptions, zone.structures,
                        picked -> zone.structures = picked)).m_252987_(left, y, Math.min(160, contentW), 20).m_253136_();
        addScrollable(structBtn, y);
        y += 22;
        structViewY = y;
        structureView = wrapSummary(joinLocalized(zone.structures, OptionPickerScreen.Kind.STRUCTURE));
        // 摘要区高度不是固定死的，而是“这次 wrap 出来了几行就往下让几行”，
        // 这样结构选得越多，群系 / 附魔区也会自然往下挪，不会被叠在一起。
        y += structureView.size() * 10 + 6;

        Button biomeBtn = Button.m_253074_(Component.m_237113_("选择群系 ▾  已选 " + zone.biomes.size()),
                button -> openPicker(OptionPickerScreen.Kind.BIOME, biomeOptions, zone.biomes,
                        picked -> zone.biomes = picked)).m_252987_(left, y, Math.min(160, contentW), 20).m_253136_();
        addScrollable(biomeBtn, y);
        y += 22;
        biomeViewY = y;
        biomeView = wrapSummary(joinLocalized(zone.biomes, OptionPickerScreen.Kind.BIOME));
        y += biomeView.size() * 10 + 6;

        Button enchantBtn = Button.m_253074_(Component.m_237113_("选择封印附魔 ▾  已选 " + zone.enchantments.size()),
                button -> openPicker(OptionPickerScreen.Kind.ENCHANT, enchantOptions, zone.enchantments,
                        picked -> zone.enchantments = picked)).m_252987_(left, y, Math.min(160, contentW), 20).m_253136_();
        addScrollable(enchantBtn, y);
        y += 22;
        enchantViewY = y;
        enchantView = wrapSummary(joinLocalized(zone.enchantments, OptionPickerScreen.Kind.ENCHANT));
        y += enchantView.size() * 10 + 6;

        Button addEffect = Button.m_253074_(Component.m_237113_("＋ 添加药水效果 ▾"),
                button -> openEffectPicker(zone)).m_252987_(left, y, Math.min(160, contentW), 20).m_253136_();
        addScrollable(addEffect, y);
        y += 22;

        // buildEffectRow returns y + 20 and another 22 is added here, so each effect row takes 42
        // px of height.
        for (ZoneDraft.EffectDraft effect : zone.effects) {
            y = buildEffectRow(effect, y) + 22;
        }

        enterRowY = y;
        enterBox = new EditBox(this.f_96547_, left + 60, y - 2, contentW - 60, 18, Component.m_237113_("进入提示"));
        enterBox.m_94199_(60);
        enterBox.m_94144_(zone.enterMessage);
        enterBox.m_94151_(text -> zone.enterMessage = text);
        addScrollable(enterBox, y - 2);
        y += gap;

        exitRowY = y;
        exitBox = new EditBox(this.f_96547_, left + 60, y - 2, contentW - 60, 18, Component.m_237113_("离开提示"));
        exitBox.m_94199_(60);
        exitBox.m_94144_(zone.exitMessage);
        exitBox.m_94151_(text -> zone.exitMessage = text);
        addScrollable(exitBox, y - 2);
        // The exit box spans y - 2 to y + 16; returning y + 18 leaves a small margin below it.
        return y + 18;
    }

    // 区标签：放不下自动换行，名字溢出裁剪；当前选中一眼看得出
    // 标签按钮悬停时用 tooltip 显示全名
    private int buildTabRow(int y) {
        int tx = left;
        int tabW = 62;
        for (int i = 0; i < zones.size(); i++) {
            if (tx + tabW > left + contentW) {
                tx = left;
                y += 24;
            }
            int idx = i;
            // ▶ marks the selected tab. Names longer than 5 characters are cut and given an
            // ellipsis; the full name goes into the tooltip.
            Button tab = Button.m_253074_(Component.m_237113_((idx == selected ? "▶" : "·") + shorten(zones.get(idx).displayName(), 5)),
                    button -> {
                        selected = idx;
                        lastError = null;
                        scroll = 0;
                        m_232761_();
                    }).m_252987_(tx, y, tabW, 20).m_253136_();
            tab.m_257544_(Tooltip.m_257550_(Component.m_237113_(zones.get(idx).displayName())));
            addScrollable(tab, y);
            tx += tabW + 3;
        }
        // The add and delete buttons together need 36 + 3 + 36 px; if 96 px are not left on the
        // current row, they move to a new row.
        if (tx + 96 > left + contentW) {
            tx = left;
            y += 24;
        }
        Button add = Button.m_253074_(Component.m_237113_("＋"), button -> {
            // The index is set to the current size before the add, so it points at the new entry.
            selected = zones.size();
            zones.add(new ZoneDraft());
            lastError = null;
            scroll = 0;
            m_232761_();
        }).m_252987_(tx, y, 36, 20).m_253136_();
        addScrollable(add, y);
        tx += 39;
        ZoneDraft zone = currentZoneOrNull();
        if (zone != null) {
            Button del = Button.m_253074_(Component.m_237113_("×"), button -> {
                // After the removal the index is clamped, so deleting the only zone leaves -1 and
                // the empty state appears.
                zones.remove(selected);
                selected = Math.min(selected, zones.size() - 1);
                lastError = null;
                scroll = 0;
                m_232761_();
            }).m_252987_(tx, y, 36, 20).m_253136_();
            del.m_257544_(Tooltip.m_257550_(Component.m_237113_("删除当前结界区（保存后生效）")));
            addScrollable(del, y);
        }
        // Returns the top of the body, 26 px below the last tab row.
        return y + 26;
    }

    // 药水效果一整行：名称 / 等级 / 时长 / 粒子 / 删除，依次往右排。
    private int buildEffectRow(ZoneDraft.EffectDraft effect, int y) {
        int gap = 2;
        // 整行宽度最多 330，各控件按比例分配，名称按钮占剩下的部分
        int total = Math.min(contentW, 330);
        int delW = 20;
        int partW = Math.min(62, total / 5);
        int durW = Math.min(70, total / 4);
        int ampW = Math.min(58, total / 5);
        int nameW = Math.max(40, total - delW - partW - durW - ampW - gap * 4);
        int x = left;

        // The display name is cut without an ellipsis to nameW / 6 characters, at least 4; a 112
        // px button allows 18.
        Button nameBtn = Button.m_253074_(Component.m_237113_(trim(OptionPickerScreen.display(OptionPickerScreen.Kind.EFFECT, effect.id).getString(), Math.max(4, nameW / 6))),
                button -> {
                }).m_252987_(x, y, nameW, 20).m_253136_();
        // With f_93623_ set to false and an empty handler, the button only shows the effect name,
        // and its tooltip holds the raw id.
        nameBtn.f_93623_ = false;
        nameBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_(effect.id)));
        addScrollable(nameBtn, y);
        x += nameW + gap;

        Button ampBtn = Button.m_253074_(Component.m_237113_("等级 " + (effect.amplifier + 1)), button -> {
            // The stored amplifier runs 0 to 4 and the label shows it plus one; after level 5
            // (stored 4) it wraps back to level 1.
            effect.amplifier = (effect.amplifier + 1) % 5;
            m_232761_();
        }).m_252987_(x, y, ampW, 20).m_253136_();
        ampBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("点击切换等级 1~5")));
        addScrollable(ampBtn, y);
        x += ampW + gap;

        Button durBtn = Button.m_253074_(Component.m_237113_("时长 " + effect.seconds() + "秒"), button -> {
            effect.setSeconds(nextDuration(effect.seconds()));
            m_232761_();
        }).m_252987_(x, y, durW, 20).m_253136_();
        durBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("结界里会自动续时间；这里填“待在结界内一次能撑多久”即可，点击轮换")));
        addScrollable(durBtn, y);
        x += durW + gap;

        Button partBtn = Button.m_253074_(Component.m_237113_("粒子:" + (effect.particles ? "开" : "关")), button -> {
            effect.particles = !effect.particles;
            m_232761_();
        }).m_252987_(x, y, partW, 20).m_253136_();
        partBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("是否显示药水效果的粒子")));
        addScrollable(partBtn, y);
        x += partW + gap;

        Button delBtn = Button.m_253074_(Component.m_237113_("×"), button -> {
            ZoneDraft owner = currentZoneOrNull();
            if (owner != null) {
                // Removes this entry from whichever zone is selected at click time. The rebuild
                // that follows drops the row.
                owner.effects.remove(effect);
            }
            m_232761_();
        }).m_252987_(x, y, delW, 20).m_253136_();
        delBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("移除这条效果")));
        addScrollable(delBtn, y);
        return y + 20;
    }

    // 持续时长按钮点一次往上走一档，到顶后回到第一档
    private static int nextDuration(int currentSeconds) {
        for (int option : DURATIONS_SECONDS) {
            if (option > currentSeconds) {
                return option;
            }
        }
        return DURATIONS_SECONDS[0];
    }

    private void openEffectPicker(ZoneDraft zone) {
        // The current ids are passed to the picker so the existing effects start out selected.
        List<String> currentIds = new ArrayList<>();
        for (ZoneDraft.EffectDraft e : zone.effects) {
            currentIds.add(e.id);
        }
        openPicker(OptionPickerScreen.Kind.EFFECT, effectOptions, currentIds, picked -> {
            // 旧条目保留原时长/等级；新增的用默认值
            Map<String, ZoneDraft.EffectDraft> byId = new HashMap<>();
            for (ZoneDraft.EffectDraft e : zone.effects) {
                byId.put(e.id, e);
            }
            List<ZoneDraft.EffectDraft> next = new ArrayList<>();
            // The new list follows the picker's order; ids that were not there before get a fresh
            // EffectDraft.
            for (String id : picked) {
                next.add(byId.getOrDefault(id, new ZoneDraft.EffectDraft(id)));
            }
            zone.effects = next;
            scrollToEnd = !next.isEmpty(); // 加完药水效果后滚到下面，新条目可见
        });
    }

    // ---- 小工具 ----
    private void openPicker(OptionPickerScreen.Kind kind, List<OptionPickerScreen.Option> catalog,
                            List<String> current, Consumer<List<String>> onOk) {
        // When f_96541_ is null nothing is opened; otherwise the picker gets this screen, the
        // catalog, the current ids and the callback.
        if (this.f_96541_ == null) return;
        this.f_96541_.m_91152_(new OptionPickerScreen(this, kind, catalog, current, onOk));
    }

    // ---- 可滚动正文 ----
    // 约定：scrollBaseY 里存控件不滚动时的原始 Y；屏幕 Y 总是 原始 Y - scroll。
    // 这样 applyScroll 整体平移时不会越滚越乱，鼠标命中和滚动条拖拽也都按同一套坐标算。
    // addScrollable：加可滚动控件并记下原始 Y
    private void addScrollable(AbstractWidget widget, int baseY) {
        // The widget is handed to m_142416_ and stored, together with its base Y, at the same
        // index in the two parallel lists.
        m_142416_(widget);
        scrollWidgets.add(widget);
        scrollBaseY.add(baseY);
    }

    private void addFixed(AbstractWidget widget) {
        m_142416_(widget);
        fixedWidgets.add(widget);
    }

    // 按 (记录 y - scroll) 平移；init 末尾与 scrollTo 各调一次
    // 真正的“视觉滚动”只靠这里统一平移。
    private void applyScroll() {
        // Base Y values are never changed; only the placement does. Repeated calls with the same
        // scroll therefore give the same positions.
        for (int i = 0; i < scrollWidgets.size(); i++) {
            scrollWidgets.get(i).m_253211_(scrollBaseY.get(i) - scroll);
        }
    }

    private int maxScroll() {
        // Example: contentEnd 400 with viewBottom 196 allows 204 px of scroll. Content that fits
        // gives 0.
        return Math.max(0, contentEnd - viewBottom);
    }

    private void clampScroll() {
        int max = maxScroll();
        if (scroll > max) scroll = max;
        if (scroll < 0) scroll = 0;
    }

    private void scrollTo(int value) {
        int max = maxScroll();
        // Clamps to the range 0 to maxScroll() and moves the widgets at once, so click tests match
        // the new offset right away.
        scroll = Math.max(0, Math.min(value, max));
        applyScroll();
    }

    // 滑块高度按可视比例算；scrollThumbTo 把拖拽点映射成滚动值
    private int thumbHeight() {
        // The thumb's share of the track equals the visible share of the content. With a track of
        // 169 and a span of 373: 169 * 169 / 373 = 76 px. The long cast keeps the product from
        // overflowing, and the result is at least 22 px.
        int trackH = Math.max(1, viewBottom - VIEW_TOP);
        int span = Math.max(1, contentEnd - VIEW_TOP);
        return Math.max(22, (int) ((long) trackH * trackH / span));
    }

    private void scrollThumbTo(int pointerY) {
        int trackH = Math.max(1, viewBottom - VIEW_TOP);
        int range = Math.max(1, trackH - thumbHeight());
        // Centers the thumb on the pointer. With track 169, thumb 76 and range 93, a pointer at y
        // 100 gives top = 100 - 38 - 27 = 35, and scroll = round(35 / 93 * 204) = 77.
        int top = Math.max(0, Math.min(range, pointerY - thumbHeight() / 2 - VIEW_TOP));
        int max = maxScroll();
        scrollTo((int) Math.round((double) top / range * max));
    }

    private boolean onBar(double x, double y) {
        // Only active while there is something to scroll, so clicks in that strip reach the
        // widgets when nothing scrolls.
        return maxScroll() > 0 && x >= barX - 2 && x <= barX + BAR_W + 2
                && y >= VIEW_TOP && y <= viewBottom;
    }

    // 键盘焦点走到正文控件（Tab 跨输入框/按钮）时把它滚进可视区；只在焦点换了的那一帧拉，之后滚轮/滑块可以把它滚走
    private void ensureFocusedInView() {
        // Runs at the start of every draw, but does nothing until focus changes.
        Object focus = m_7222_();
        if (focus == lastFocus) return;
        lastFocus = focus;
        if (focus instanceof AbstractWidget widget) {
            int index = scrollWidgets.indexOf(widget);
            if (index < 0) return; // 不在滚动列表里的控件（底栏按钮）不用管
            int base = scrollBaseY.get(index);
            if (base - scroll < VIEW_TOP) {
                scrollTo(base - VIEW_TOP);
            } else if (base + widget.m_93694_() - scroll > viewBottom) {
                scrollTo(base + widget.m_93694_() - viewBottom);
            }
        }
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Whenever the body can scroll, the wheel event is consumed here, and widgets under the
        // pointer do not get it.
        if (maxScroll() > 0) {
            scrollTo(scroll - (int) Math.round(delta * WHEEL_STEP));
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A left click on the bar starts a drag and jumps the thumb to the pointer straight away.
        if (button == 0 && onBar(mouseX, mouseY)) {
            draggingBar = true;
            scrollThumbTo((int) mouseY);
            return true;
        }
        // 正文可视区之外：点中底栏按钮照常处理，否则只清掉焦点
        if (mouseY < VIEW_TOP || mouseY > viewBottom) {
            // Outside the body band only the bottom buttons may take the click. Widgets scrolled
            // above VIEW_TOP still sit there on screen and would otherwise catch it.
            for (AbstractWidget widget : fixedWidgets) {
                if (widget.m_5953_(mouseX, mouseY)) {
                    return super.m_6375_(mouseX, mouseY, button);
                }
            }
            m_7522_(null); // 被滚出可视区的控件不接收点击
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dx, double dy) {
        if (draggingBar) {
            // While dragging, every move maps the pointer Y through scrollThumbTo, even if the
            // pointer has left the bar.
            scrollThumbTo((int) mouseY);
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing consumes the event only when a drag was active.
        if (draggingBar) {
            draggingBar = false;
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    // 底栏固定按钮（不随滚动平移）
    private void bottomButtons() {
        int raidW = 88;
        int saveW = 108;
        int closeW = 60;
        // The three buttons plus two 6 px gaps make 268 px, centered horizontally and placed 26 px
        // above the bottom edge.
        int totalW = raidW + 6 + saveW + 6 + closeW;
        int x0 = this.f_96543_ / 2 - totalW / 2;
        int y = this.f_96544_ - 26;
        Button raidBtn = Button.m_253074_(Component.m_237113_("☠ 入侵配置"),
                button -> ModNetwork.CHANNEL.sendToServer(new ModNetwork.RequestInvasionGuiPacket()))
                .m_252987_(x0, y, raidW, 20).m_253136_();
        raidBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("打开自定义入侵配置面板（本页没保存的改动会丢失）")));
        addFixed(raidBtn);

        Button saveBtn = Button.m_253074_(Component.m_237113_("保存并生效"), button -> save())
                .m_252987_(x0 + raidW + 6, y, saveW, 20).m_253136_();
        saveBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("把整份配置发回服务端，写进 config/magiczone.json 并立刻生效")));
        addFixed(saveBtn);

        // 关闭只关面板，没保存的改动不会发给服务端
        Button closeBtn = Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(x0 + raidW + 6 + saveW + 6, y, closeW, 20).m_253136_();
        closeBtn.m_257544_(Tooltip.m_257550_(Component.m_237113_("关闭面板；没点“保存并生效”的改动不会写入")));
        addFixed(closeBtn);
    }

    private void save() {
        // 保存只做最小前置校验：不让服务端拿到结构、群系、维度全空的区。
        for (int i = 0; i < zones.size(); i++) {
            ZoneDraft zone = zones.get(i);
            // The first zone with no structures, biomes or dimensions gets selected, is scrolled
            // to the top and shows an error, and nothing is sent.
            if (zone.structures.isEmpty() && zone.biomes.isEmpty() && zone.dimensions.isEmpty()) {
                selected = i;
                lastError = "结界区「" + zone.displayName() + "」还没有选择结构或群系";
                scroll = 0;
                m_232761_();
                return;
            }
        }
        JsonObject root = new JsonObject();
        root.addProperty("check_interval_ticks", checkInterval);
        // The whole list goes out, including zones deleted with × (already removed) and new
        // empty-named zones, along with the unchanged check interval.
        root.add("zones", GSON.toJsonTree(zones));
        ModNetwork.CHANNEL.sendToServer(new ModNetwork.SaveZoneConfigPacket(root.toString()));
        m_7379_();
    }

    // ---- 渲染 ----
    // 绘制控件前先暂存并清掉它们自带的 tooltip，悬停提示由本类统一画（正文部分按可视区裁剪）。
    private final List<Tooltip> stashScroll = new ArrayList<>();
    private final List<Tooltip> stashFixed = new ArrayList<>();

    // 悬停提示延迟显示：记录当前悬停的控件和开始悬停的时间
    private AbstractWidget tipWidget;
    private Tooltip tipText;
    /**
     * Time in ms at which the current widget started being hovered; set from Util.m_137550_.
     */
    private long tipSince;

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Focus scrolling runs first, so this frame's widgets and text are drawn at the updated
        // offset.
        ensureFocusedInView();
        this.m_280273_(graphics);
        drawHeader(graphics, mouseX);

        // 正文可视区底板，区内滚动与剪裁
        graphics.m_280588_(viewLeft, VIEW_TOP, viewRight, viewBottom);
        graphics.m_280509_(viewLeft, VIEW_TOP, viewRight, viewBottom, 0x70101014);
        drawContentText(graphics);

        // 剪裁期间只画正文控件：底栏按钮先隐藏，关掉剪裁后再单独画；
        // 所有控件的 tooltip 暂时拆掉，悬停提示由下方自己统一画。
        hide(fixedWidgets);
        // Tooltips are taken off before the superclass draw and put back after it, so the widgets
        // keep them while only drawHoverTooltip shows them.
        stashTooltips();
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        // The bottom buttons are hidden during the clipped draw, so the body clip cannot cut them.
        // They are shown again and drawn one by one after m_280618_.
        show(fixedWidgets);
        graphics.m_280618_();
        for (AbstractWidget widget : fixedWidgets) {
            widget.m_88315_(graphics, mouseX, mouseY, partialTick);
        }
        restoreTooltips();

        drawScrollBar(graphics, mouseX, mouseY);
        drawHoverTooltip(graphics, mouseX, mouseY);

        if (lastError != null) {
            // Centered 38 px above the bottom edge, just above the bottom button row.
            graphics.m_280653_(this.f_96547_,
                    Component.m_237113_("⚠ " + lastError).m_130940_(ChatFormatting.GOLD),
                    this.f_96543_ / 2, this.f_96544_ - 38, 0xFFFFFF);
        }
    }

    private void stashTooltips() {
        stashInto(scrollWidgets, stashScroll);
        stashInto(fixedWidgets, stashFixed);
    }

    private void restoreTooltips() {
        restoreFrom(scrollWidgets, stashScroll);
        restoreFrom(fixedWidgets, stashFixed);
    }

    private static void stashInto(List<AbstractWidget> widgets, List<Tooltip> out) {
        // Clearing first keeps index i of the output lined up with widget i on every frame.
        out.clear();
        for (AbstractWidget widget : widgets) {
            out.add(widget.m_278622_());
            widget.m_257544_(null);
        }
    }

    private static void restoreFrom(List<AbstractWidget> widgets, List<Tooltip> saved) {
        for (int i = 0; i < widgets.size() && i < saved.size(); i++) {
            Tooltip tip = saved.get(i);
            // A widget whose tooltip was null stays without one.
            if (tip != null) widgets.get(i).m_257544_(tip);
        }
    }

    // 正文控件 tooltip 自己画：只在可视区内生效；底栏控件不剪裁
    // 悬停的控件没变时不重置计时——鼠标横扫过去不闪，真停下才弹
    private void drawHoverTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Body widgets are checked first; the bottom buttons are tried only when no body widget is
        // hovered.
        AbstractWidget hit = pickTooltip(scrollWidgets, stashScroll, mouseX, mouseY, true);
        if (hit == null) {
            hit = pickTooltip(fixedWidgets, stashFixed, mouseX, mouseY, false);
        }
        if (hit != null && tipText != null) {
            // A new widget restarts the 250 ms delay. Hovering the same widget keeps the start
            // time, so the tooltip appears once the pointer has stayed on one widget for 250 ms.
            if (hit != tipWidget) {
                tipWidget = hit;
                tipSince = Util.m_137550_();
            }
            if (Util.m_137550_() - tipSince < TIP_DELAY_MS) return; // 延迟未到，暂不显示
            graphics.m_280245_(this.f_96547_, tipText.m_257408_(this.f_96541_), mouseX, mouseY);
            return;
        }
        // 离开控件即重置延迟
        tipWidget = null;
    }

    private AbstractWidget pickTooltip(List<AbstractWidget> widgets, List<Tooltip> tips, int mouseX, int mouseY, boolean clipToViewport) {
        for (int i = 0; i < widgets.size() && i < tips.size(); i++) {
            AbstractWidget widget = widgets.get(i);
            Tooltip tip = tips.get(i);
            // Skips widgets with no tooltip and widgets whose f_93624_ is false.
            if (tip == null || !widget.f_93624_) continue;
            if (clipToViewport) {
                int top = widget.m_252907_();
                // Body widgets lying completely above VIEW_TOP or below viewBottom are skipped, so
                // a widget hidden under the header shows no tooltip.
                if (top + widget.m_93694_() <= VIEW_TOP || top >= viewBottom) continue;
            }
            // The first hovered match wins, and its tooltip is stored in tipText as a side effect.
            if (widget.m_274382_()) {
                tipText = tip;
                return widget;
            }
        }
        return null;
    }

    private void drawHeader(GuiGraphics graphics, int mouseX) {
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 6, 0xFFFFFF);
        // The hint line is drawn only when the content overflows; the wording depends on whether
        // scroll is at the top, at the bottom or in between.
        if (maxScroll() <= 0) return; // 内容不超页不提示，省一行
        String hint;
        if (scroll <= 0) {
            hint = "▼ 下面还有内容：滚动鼠标滚轮或拖右侧滑块";
        } else if (scroll >= maxScroll()) {
            hint = "▲ 上面还有内容：滚动鼠标滚轮或拖右侧滑块";
        } else {
            hint = "▲▼ 上下都有内容：滚动鼠标滚轮或拖右侧滑块";
        }
        // 窗口太窄时截断提示文字
        graphics.m_280488_(this.f_96547_, fitHint(hint), Math.max(4, viewLeft), 17, TEXT_GRAY);
    }

    /**
     * Called between m_280588_ and m_280618_ in the draw method. Labels use the same row Y minus
     * scroll as the boxes beside them.
     */
    private void drawContentText(GuiGraphics graphics) {
        ZoneDraft zone = currentZoneOrNull();
        if (zone == null) {
            graphics.m_280137_(this.f_96547_, "还没有结界区，点上面按钮新建一个",
                    this.f_96543_ / 2, VIEW_TOP + 24, TEXT_GRAY);
            return;
        }
        graphics.m_280488_(this.f_96547_, "名称:", left, nameRowY + 4 - scroll, TEXT_GRAY);
        if (enterRowY >= 0) {
            graphics.m_280488_(this.f_96547_, "进区提示:", left, enterRowY + 4 - scroll, TEXT_GRAY);
        }
        if (exitRowY >= 0) {
            graphics.m_280488_(this.f_96547_, "出区提示:", left, exitRowY + 4 - scroll, TEXT_GRAY);
        }
        drawView(graphics, structureView, structViewY);
        drawView(graphics, biomeView, biomeViewY);
        drawView(graphics, enchantView, enchantViewY);
    }

    private void drawView(GuiGraphics graphics, List<FormattedCharSequence> lines, int baseY) {
        int drawY = baseY - scroll;
        // A summary block that lies fully outside the band is skipped as a whole; otherwise each
        // 10 px line is tested alone.
        if (drawY + lines.size() * 10 < VIEW_TOP || drawY > viewBottom) return;
        for (FormattedCharSequence line : lines) {
            if (lineVisible(drawY)) {
                graphics.m_280648_(this.f_96547_, line, left, drawY, TEXT_GRAY);
            }
            drawY += 10;
        }
    }

    private boolean lineVisible(int drawY) {
        // A line counts as visible if any of its 9 px overlaps the band between VIEW_TOP and
        // viewBottom.
        return drawY + 9 > VIEW_TOP && drawY < viewBottom;
    }

    // 滚动条槽 + 滑块
    private void drawScrollBar(GuiGraphics graphics, int mouseX, int mouseY) {
        // barX is set before the early return, so it follows the layout even while no bar is
        // drawn.
        barX = left + contentW + 4;
        int max = maxScroll();
        if (max <= 0) return; // 不滚就别画槽/滑块
        thumbH = thumbHeight();
        int range = Math.max(1, viewBottom - VIEW_TOP - thumbH);
        // Same mapping as dragging, in reverse: range 93, scroll 77 and max 204 give 27 + 93 * 77
        // / 204 = 62.
        thumbY = VIEW_TOP + (int) ((long) range * scroll / max);
        thumbHover = mouseX >= barX - 2 && mouseX <= barX + BAR_W + 2
                && mouseY >= thumbY && mouseY <= thumbY + thumbH;
        graphics.m_280509_(barX, VIEW_TOP, barX + BAR_W, viewBottom, 0x80202024);
        // The thumb is lightened while it is hovered or being dragged.
        int color = (draggingBar || thumbHover) ? 0xFFE8E8E8 : 0xFFADADAD;
        graphics.m_280509_(barX + 1, thumbY, barX + BAR_W - 1, thumbY + thumbH, color);
        graphics.m_280637_(barX, VIEW_TOP, BAR_W, viewBottom - VIEW_TOP, 0x80000000);
    }

    private static void hide(List<AbstractWidget> widgets) {
        // Sets f_93624_ on each widget. pickTooltip also checks this flag, but by the time
        // tooltips are picked, the buttons have been shown again.
        for (AbstractWidget widget : widgets) widget.f_93624_ = false;
    }

    private static void show(List<AbstractWidget> widgets) {
        for (AbstractWidget widget : widgets) widget.f_93624_ = true;
    }

    private String fitHint(String text) {
        // Leaves 8 px on the right and at least 24 px of room before the hint text is cut.
        int room = Math.max(24, this.f_96543_ - 8 - Math.max(4, viewLeft));
        return this.f_96547_.m_92834_(text, room);
    }

    @Override
    public void m_86600_() {
        // 每 tick 刷新三个输入框（光标闪烁）
        super.m_86600_();
        // Each box is ticked only if it has been created; it stays null until a zone body has been
        // built.
        if (this.nameBox != null) this.nameBox.m_94120_();
        if (this.enterBox != null) this.enterBox.m_94120_();
        if (this.exitBox != null) this.exitBox.m_94120_();
    }

    private List<FormattedCharSequence> wrapSummary(String text) {
        return this.f_96547_.m_92923_(Component.m_237113_(text), contentW);
    }

    private static String joinLocalized(List<String> ids, OptionPickerScreen.Kind kind) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids) {
            // Example: two ids give "A  ·  B" using their display names. An empty list gives the
            // placeholder, never an empty string.
            if (sb.length() > 0) sb.append("  ·  ");
            sb.append(OptionPickerScreen.display(kind, id).getString());
        }
        return sb.length() == 0 ? "（还没选）" : sb.toString();
    }

    private static String shorten(String text, int maxChars) {
        if (text.length() <= maxChars) return text;
        // Example: "Alpha Base" with a limit of 5 becomes "Alpha…".
        return text.substring(0, maxChars) + "…";
    }

    private static String trim(String text, int maxChars) {
        // Unlike shorten, this cut adds no ellipsis.
        return text.length() <= maxChars ? text : text.substring(0, maxChars);
    }
}
