/*
 * A settings screen with Display, Colors and Search tabs that edits the shared client config and
 * looks up a player's tiers. init lays out every widget in a 2x pinned space, and switchTab wipes
 * the widgets and re-runs init, so any state that must survive a switch lives in fields. Mouse
 * input is divided down into pinned units while extractRenderState scales drawing back up, except
 * for the skin widget, which lives in native units. Search results come from the API cache or from
 * an async request whose result is applied on the client thread.
 */
package com.zenlara.config;

import com.zenlara.MCPvPKit;
import com.zenlara.ZenlaRaClient;
import com.zenlara.PlayerTierData;
import com.zenlara.TierResult;
import com.zenlara.compat.FilteredEditBox;
import com.zenlara.render.TagTextBuilder;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.CycleButton;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerSkinWidget;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.Services;

public final class ConfigScreen extends Screen {

    private static final int HEADER_COLOR = 0xFFFFFF;
    private static final int DIM_COLOR = 0xB0B0B0;
    private static final int ACCENT_COLOR = 0xFFD24A;
    /**
     * The 0x40 alpha makes the divider a translucent white line; the other three colors are RGB
     * values used in text styles.
     */
    private static final int DIVIDER_COLOR = 0x40FFFFFF;

    private static final int TAB_Y = 24;

    private static final int TAB_WIDTH = 90;
    private static final int TAB_HEIGHT = 20;
    private static final int TAB_GAP = 5;
    /**
     * 3 * 90 + 2 * 5 = 280, the span of the three tab buttons, used to center them.
     */
    private static final int TABS_TOTAL_WIDTH = 3 * TAB_WIDTH + 2 * TAB_GAP;
    private static final int CONTENT_TOP = 60;

    private final Screen parent;
    private final ModConfig config;

    private Tab activeTab = Tab.DISPLAY;
    /**
     * Keyed by tier code, such as HT1, in insertion order, so resetColors can push the defaults
     * back into the live boxes. It is cleared on every tab switch, so it holds only the current
     * Colors tab's boxes.
     */
    private final Map<String, EditBox> colorFields = new LinkedHashMap<>();

    private EditBox searchField;
    /**
     * Kept across tab switches, so the search box is refilled with the last typed text when the
     * Search tab is rebuilt.
     */
    private String lastSearchQuery = "";
    /**
     * Non-null while a lookup is awaited. tick keeps re-running refreshSearchResult for it, and
     * the async callback applies a result only if its name still equals this.
     */
    private String pendingSearchQuery = null;
    private PlayerTierData searchData;
    private String searchStatusText = "";
    private boolean searchStatusLoading = false;
    /**
     * The name of the request currently sent to the API; it keeps tick from firing a new request
     * for the same name on every tick.
     */
    private String searchInFlightFor = null;
    private final List<AbstractWidget> searchResultWidgets = new ArrayList<>();
    private int searchDividerY = CONTENT_TOP;

    private static final double PINNED_GUI_SCALE = 2.0;

    /**
     * Pinned scale divided by real scale. For example, a real scale of 3 gives 2/3, and a real
     * scale of 2 gives 1, meaning no scaling.
     */
    private float guiScaleCompensation = 1f;


    public ConfigScreen(Screen parent) {
        super(Component.literal("MCPVP Tier Tagger"));
        this.parent = parent;
        this.config = ZenlaRaClient.getInstance().config();
    }

    @Override
    protected void init() {
        // Lay the screen out as if the GUI scale were pinned to 2x; extractRenderState scales
        // the finished frame by the remaining factor to match the real GUI scale.
        Minecraft mc = Minecraft.getInstance();
        Window mcWindow = mc.getWindow();
        double realGuiScale = mcWindow.getGuiScale();
        // A 1920x1080 window gives a 960x540 layout at any real GUI scale, so the fixed offsets
        // below keep their proportions.
        this.width = (int) Math.round(mcWindow.getWidth() / PINNED_GUI_SCALE);
        this.height = (int) Math.round(mcWindow.getHeight() / PINNED_GUI_SCALE);
        this.guiScaleCompensation = (float) (PINNED_GUI_SCALE / realGuiScale);

        addLabel(title.getString(), width / 2, 8, HEADER_COLOR);

        int tabsStartX = width / 2 - TABS_TOTAL_WIDTH / 2;
        addRenderableWidget(Button.builder(Component.literal("Display"),
                b -> switchTab(Tab.DISPLAY))
                .bounds(tabsStartX, TAB_Y, TAB_WIDTH, TAB_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Colors"),
                b -> switchTab(Tab.COLORS))
                .bounds(tabsStartX + TAB_WIDTH + TAB_GAP, TAB_Y, TAB_WIDTH, TAB_HEIGHT).build());
        addRenderableWidget(Button.builder(Component.literal("Search"),
                b -> switchTab(Tab.SEARCH))
                .bounds(tabsStartX + 2 * (TAB_WIDTH + TAB_GAP), TAB_Y, TAB_WIDTH, TAB_HEIGHT).build());
        // The arrow is re-created on each init, which is one reason a tab switch rebuilds the
        // whole screen.
        addActiveTabArrow(tabsStartX);

        buildTabContents();

        addRenderableWidget(Button.builder(Component.literal("Done"), b -> onClose())
                .bounds(width / 2 - 50, height - 28, 100, 20).build());
    }

    private double toPinnedSpace(double nativeCoord) {
        // Divides native GUI coordinates into pinned units. With a factor of 2/3, native x 300
        // becomes 450. A zero factor leaves the coordinate unchanged instead of dividing by zero.
        return guiScaleCompensation == 0f ? nativeCoord : nativeCoord / guiScaleCompensation;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Each pointer handler converts positions to pinned units before the default dispatch,
        // because the widgets were placed in pinned space.
        return super.mouseClicked(remap(event), doubleClick);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return super.mouseReleased(remap(event));
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        // Drag deltas are converted too, so a drag moves the same distance in layout units as the
        // pointer does on screen.
        return super.mouseDragged(remap(event), toPinnedSpace(dragX), toPinnedSpace(dragY));
    }

    private MouseButtonEvent remap(MouseButtonEvent event) {
        // A fresh event with the converted position and the same button info.
        return new MouseButtonEvent(toPinnedSpace(event.x()), toPinnedSpace(event.y()), event.buttonInfo());
    }

    @Override
    public void mouseMoved(double mouseX, double mouseY) {
        super.mouseMoved(toPinnedSpace(mouseX), toPinnedSpace(mouseY));
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scroll amounts are not positions, so they are passed through unchanged.
        return super.mouseScrolled(toPinnedSpace(mouseX), toPinnedSpace(mouseY), scrollX, scrollY);
    }

    private StringWidget addLabel(String text, int centerX, int y, int color) {
        return addStyledLabel(Component.literal(text).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(color))), centerX, y);
    }

    private StringWidget addStyledLabel(Component styled, int centerX, int y) {
        // Measures the styled text and centers it on centerX. The width is kept at least 1 so that
        // empty text still gives a valid widget size.
        int w = Math.max(font.width(styled), 1);
        int x = centerX - w / 2;
        StringWidget widget = new StringWidget(x, y, w, font.lineHeight, styled, font);
        addRenderableWidget(widget);
        return widget;
    }

    private StringWidget addLeftLabel(Component styled, int x, int y, int width) {
        // Unlike the centered labels, x is the left edge here and the caller chooses the width.
        StringWidget widget = new StringWidget(x, y, width, font.lineHeight, styled, font);
        addRenderableWidget(widget);
        return widget;
    }

    private void addActiveTabArrow(int tabsStartX) {
        int index = switch (activeTab) {
            case DISPLAY -> 0;
            case COLORS -> 1;
            case SEARCH -> 2;
        };
        // For Search (index 2), the button starts at tabsStartX + 190. The glyph is drawn three
        // times, shifted one unit right and one unit down, so it looks bold.
        int buttonX = tabsStartX + index * (TAB_WIDTH + TAB_GAP);
        int x = buttonX + 6;
        int y = TAB_Y + (TAB_HEIGHT - font.lineHeight) / 2;
        addLabel("▶", x, y, ACCENT_COLOR);
        addLabel("▶", x + 1, y, ACCENT_COLOR);
        addLabel("▶", x, y + 1, ACCENT_COLOR);
    }

    private void switchTab(Tab tab) {
        this.activeTab = tab;
        // clearWidgets drops every widget, including search results and the skin widget. Both
        // lists are emptied to match before init rebuilds the screen for the new tab.
        clearWidgets();
        colorFields.clear();
        searchResultWidgets.clear();
        init();
    }

    private void buildTabContents() {
        switch (activeTab) {
            case DISPLAY -> buildDisplayTab();
            case COLORS -> buildColorsTab();
            case SEARCH -> buildSearchTab();
        }
    }

    private void drawDivider(GuiGraphicsExtractor graphics, int y) {
        // A margin of width/2 - 120 gives a 240-unit line centered on the screen; on a 960-wide
        // layout it runs from 360 to 600.
        int margin = width / 2 - 120;
        graphics.fill(margin, y, width - margin, y + 1, DIVIDER_COLOR);
    }

    private static final int DISPLAY_ROW_HEIGHT = 24;

    private void buildDisplayTab() {
        // Rows are 200 wide, centered, and 24 apart, leaving 4 units between the 20-high buttons.
        // Only Enabled and Cache duration save and reschedule at once; the other toggles only set
        // config fields, which are saved in onClose.
        int y = CONTENT_TOP + 6;

        addRenderableWidget(CycleButton.onOffBuilder(config.enabled)
                .create(width / 2 - 100, y, 200, 20, Component.literal("Enabled"),
                        (btn, val) -> {
                            config.enabled = val;
                            ZenlaRaClient.getInstance().saveConfigAndReschedule();
                        }));
        y += DISPLAY_ROW_HEIGHT;


        addRenderableWidget(CycleButton.onOffBuilder(config.showInTab)
                .create(width / 2 - 100, y, 200, 20, Component.literal("Show in Tab"),
                        (btn, val) -> config.showInTab = val));
        y += DISPLAY_ROW_HEIGHT;

        addRenderableWidget(CycleButton.onOffBuilder(config.showAboveHead)
                .create(width / 2 - 100, y, 200, 20, Component.literal("Show Above Head"),
                        (btn, val) -> config.showAboveHead = val));
        y += DISPLAY_ROW_HEIGHT;

        addRenderableWidget(CycleButton.onOffBuilder(config.showKitIcon)
                .create(width / 2 - 100, y, 200, 20, Component.literal("Show Kit Icon"),
                        (btn, val) -> config.showKitIcon = val));
        y += DISPLAY_ROW_HEIGHT;


        addRenderableWidget(CycleButton.builder((ModConfig.KitSelection k) -> Component.literal(kitLabel(k)), config.selectedKit)
                .withValues(ModConfig.KitSelection.values())
                .create(width / 2 - 100, y, 200, 20, Component.literal("Kit"),
                        (btn, val) -> config.selectedKit = val));
        y += DISPLAY_ROW_HEIGHT;

        // Only these eight values can be cycled through; 1440 minutes is one day.
        addRenderableWidget(CycleButton.builder((Integer m) -> Component.literal(m + " min"), config.cacheDurationMinutes)
                .withValues(1, 5, 10, 15, 30, 60, 120, 1440)
                .create(width / 2 - 100, y, 200, 20, Component.literal("Cache duration"),
                        (btn, val) -> {
                            config.cacheDurationMinutes = val;
                            ZenlaRaClient.getInstance().saveConfigAndReschedule();
                        }));
    }

    private static String kitLabel(ModConfig.KitSelection k) {
        // HIGHEST has no single kit. Other selections fall back to the enum name when toKit
        // returns null.
        if (k == ModConfig.KitSelection.HIGHEST) return "Highest";
        MCPvPKit kit = k.toKit();
        return kit != null ? kit.displayName : k.name();
    }

    private static final int ROW_HEIGHT = 26;
    private static final int HEX_WIDTH = 46;
    private static final int HEX_HEIGHT = 18;
    private static final int CODE_LABEL_WIDTH = 26;
    private static final int SWATCH_SIZE = 18;
    private static final int INNER_GAP = 4;

    private static final int COLUMN_GAP = 18;
    /**
     * 46 + 4 + 26 + 4 + 18 + 18 = 116 per column. GRID_WIDTH drops the last column's trailing gap:
     * 348 - 18 = 330.
     */
    private static final int COLUMN_WIDTH = HEX_WIDTH + INNER_GAP + CODE_LABEL_WIDTH + INNER_GAP + SWATCH_SIZE + COLUMN_GAP;
    private static final int GRID_WIDTH = COLUMN_WIDTH * 3 - COLUMN_GAP;

    /**
     * Column prefixes. Combined with tier numbers 1 to 6, they form the 18 keys HT1 to LT6 used in
     * config.tierColors.
     */
    private static final String[] POSITION_CODES = {"H", "M", "L"};

    private void buildColorsTab() {
        int startX = width / 2 - GRID_WIDTH / 2;

        for (int row = 0; row < 6; row++) {
            int tierNumber = row + 1;
            // Rows start at CONTENT_TOP + 12 = 72 and step by 26. The sixth row ends at 220, above
            // the reset button at 252.
            int rowY = CONTENT_TOP + 12 + row * ROW_HEIGHT;

            for (int col = 0; col < 3; col++) {
                // For example, col 1 and row 2 give MT3.
                String code = POSITION_CODES[col] + "T" + tierNumber;
                int colX = startX + col * COLUMN_WIDTH;
                int labelX = colX + HEX_WIDTH + INNER_GAP;

                FilteredEditBox box = new FilteredEditBox(font, colX, rowY, HEX_WIDTH, HEX_HEIGHT, Component.literal(code));
                // The max length and the filter are set before the initial value, so the stored
                // color must show as six hex digits; hex() always yields exactly that.
                box.setMaxLength(6);
                // The filter sees each inserted fragment and each whole value, so a paste
                // containing any non-hex character is rejected in full.
                box.setFilter(s -> s.matches("[0-9a-fA-F]*"));
                box.setValue(hex(config.tierColors.getOrDefault(code, 0xFFFFFF)));
                // Attached after setValue, so loading the stored color does not write it back.
                // Input shorter than six digits leaves the stored color unchanged. Six hex digits
                // always parse; for example, "FF8800" stores 0xFF8800.
                box.setResponder(text -> {
                    if (text.length() == 6) {
                        config.tierColors.put(code, Integer.parseInt(text, 16));
                    }
                });
                addRenderableWidget(box);
                colorFields.put(code, box);

                addLabel(code, labelX + CODE_LABEL_WIDTH / 2, rowY + (HEX_HEIGHT - font.lineHeight) / 2, HEADER_COLOR);
            }
        }

        int resetY = CONTENT_TOP + 192;
        addRenderableWidget(Button.builder(Component.literal("Reset to Defaults"),
                b -> resetColors()).bounds(width / 2 - 60, resetY, 120, 20).build());
    }


    private void resetColors() {
        // resetTierColors replaces the map contents, and then each live box is refilled so its
        // text matches the new colors.
        config.resetTierColors();
        for (Map.Entry<String, EditBox> entry : colorFields.entrySet()) {
            entry.getValue().setValue(hex(config.tierColors.get(entry.getKey())));
        }
    }

    private static String hex(int rgb) {
        // Masks off any alpha byte and zero-pads to six uppercase digits, so 0x00FF88 becomes
        // "00FF88".
        return String.format("%06X", rgb & 0xFFFFFF);
    }

    private void buildSearchTab() {
        // No filter is set on this box, so it accepts any text.
        searchField = new FilteredEditBox(font, width / 2 - 100, CONTENT_TOP, 160, 20,
                Component.literal("Search player"));
        // Typing only records the text; a lookup runs only when the Search button is pressed.
        searchField.setResponder(this::onSearchChanged);
        searchField.setValue(lastSearchQuery);
        addRenderableWidget(searchField);

        addRenderableWidget(Button.builder(Component.literal("Search"),
                b -> refreshSearchResult(searchField.getValue()))
                .bounds(width / 2 + 65, CONTENT_TOP, 65, 20).build());

        // Rebuilds the result area from the search fields, so a result or pending status from
        // before the tab switch reappears.
        rebuildSearchResult();
    }

    private void onSearchChanged(String text) {
        lastSearchQuery = text;
    }

    private void refreshSearchResult(String name) {
        // Blank input resets all search state to the empty prompt. A cache hit is shown at once
        // and cancels any pending lookup. Otherwise a loading status is shown and an API request
        // starts; tick calls this again while pendingSearchQuery is set.
        if (name == null || name.isBlank()) {
            searchData = null;
            searchStatusText = "";
            searchStatusLoading = false;
            pendingSearchQuery = null;
            searchInFlightFor = null;
            rebuildSearchResult();
            return;
        }

        Optional<PlayerTierData> data = ZenlaRaClient.getInstance().apiClient().cache().findByName(name);
        if (data.isPresent()) {
            pendingSearchQuery = null;
            searchInFlightFor = null;
            searchData = data.get();
            searchStatusText = "";
            searchStatusLoading = false;
            rebuildSearchResult();
            return;
        }

        searchData = null;
        searchStatusText = "Searching for \"" + name + "\"";
        searchStatusLoading = true;
        pendingSearchQuery = name;
        rebuildSearchResult();

        // A repeat call for the name already requested, such as one from tick, only refreshes the
        // status and sends no new request.
        if (name.equals(searchInFlightFor)) return;
        searchInFlightFor = name;

        ZenlaRaClient.getInstance().apiClient()
                .searchPlayerFuture(name)
                .thenAccept(result -> Minecraft.getInstance().execute(() -> {
                    // The in-flight marker is cleared only if no newer request has replaced it.
                    if (name.equals(searchInFlightFor)) {
                        searchInFlightFor = null;
                    }
                    // A result for a query that has since been changed or cleared is discarded.
                    if (!name.equals(pendingSearchQuery)) return;
                    pendingSearchQuery = null;
                    searchStatusLoading = false;
                    if (result.isPresent()) {
                        searchData = result.get();
                        searchStatusText = "";
                    } else {
                        searchData = null;
                        searchStatusText = "No player named \"" + name + "\" found";
                    }
                    rebuildSearchResult();
                }));
    }

    private void rebuildSearchResult() {
        // Async callbacks and tick can reach here after a tab switch, and result widgets must not
        // be added to another tab.
        if (activeTab != Tab.SEARCH) return;

        // Removes only the widgets this method added earlier, leaving the search field and buttons
        // in place.
        for (AbstractWidget widget : searchResultWidgets) {
            removeWidget(widget);
        }
        searchResultWidgets.clear();

        searchDividerY = CONTENT_TOP + 26;

        int y = CONTENT_TOP + 34;

        // A status message, whether loading or not found, takes the place of the whole result
        // block.
        if (!searchStatusText.isEmpty()) {
            String display = searchStatusLoading ? animatedDots(searchStatusText) : searchStatusText;
            searchResultWidgets.add(addLabel(display, width / 2, y, DIM_COLOR));
            return;
        }

        if (searchData == null) {
            searchResultWidgets.add(addLabel("Type a name above to look up their tier.", width / 2, y, DIM_COLOR));
            return;
        }

        PlayerTierData data = searchData;

        int rankedKitCount = 0;
        for (MCPvPKit kit : MCPvPKit.values()) {
            if (data.tierFor(kit).isPresent()) {
                rankedKitCount++;
            }
        }

        final int LINE = 12;
        int kitLines = Math.max(rankedKitCount, 1);
        // Covers the name, region, points plus a 6-unit gap, the Rankings header, and one line per
        // ranked kit (at least one, for the placeholder). Three kits give 14 + 12 + 18 + 12 + 36 =
        // 92.
        int textBlockHeight = 14 + LINE + 18 + LINE + kitLines * LINE;

        // The skin is at least 108 tall and grows with the text block. Its width keeps a 2.4
        // ratio, so a height of 108 gives a width of 45, and the text starts 57 units right of the
        // skin's left edge.
        int skinHeight = Math.max(SKIN_HEIGHT, textBlockHeight);
        int skinWidth = (int) Math.round(skinHeight / SKIN_ASPECT_RATIO);
        int textLeft = width / 2 - 100 + skinWidth + 12;

        int skinX = width / 2 - 100;
        int skinY = CONTENT_TOP + 34;
        // The skin widget is rendered after the pinned-scale pose is popped, so it is placed
        // and sized in native GUI coordinates.
        int nativeSkinX = Math.round(skinX * guiScaleCompensation);
        int nativeSkinY = Math.round(skinY * guiScaleCompensation);
        int nativeSkinWidth = Math.max(1, Math.round(skinWidth * guiScaleCompensation));
        int nativeSkinHeight = Math.max(1, Math.round(skinHeight * guiScaleCompensation));
        // Without a uuid, no skin is requested and only the text block is shown.
        if (data.uuid != null) {
            Services services = Minecraft.getInstance().services();
            // The name lookup runs off the client thread. If the cache has no entry, a profile
            // built from the stored uuid and name is used.
            CompletableFuture.supplyAsync(() -> services.nameToIdCache().get(data.name)
                            .orElseGet(() -> new GameProfile(data.uuid, data.name)))
                    .thenAccept(profile -> {
                        Minecraft.getInstance().execute(() -> {
                            // Compares by identity, so the skin is dropped if another result has
                            // replaced this one or the tab has changed in the meantime.
                            if (searchData != data || activeTab != Tab.SEARCH) return;
                            var skinSupplier = Minecraft.getInstance().getSkinManager().createLookup(profile, true);
                            var skinWidget = new PlayerSkinWidget(nativeSkinWidth, nativeSkinHeight, Minecraft.getInstance().getEntityModels(), skinSupplier) {
                                // Mouse events arrive here remapped to pinned units; the bounds are native.
                                @Override
                                public boolean isMouseOver(double mouseX, double mouseY) {
                                    return super.isMouseOver(mouseX * guiScaleCompensation, mouseY * guiScaleCompensation);
                                }
                            };
                            skinWidget.setPosition(nativeSkinX, nativeSkinY);
                            // Added without rendering, so the screen's scaled pass skips it and
                            // extractRenderState draws it after the pose is popped. Listing it in
                            // searchResultWidgets gets it removed on the next rebuild.
                            this.addWidget(skinWidget);
                            searchResultWidgets.add(skinWidget);
                        });
                    });
        }


        searchResultWidgets.add(addLeftLabel(
                Component.literal(data.name).setStyle(Style.EMPTY.withColor(TextColor.fromRgb(HEADER_COLOR))),
                textLeft, y, 200));
        y += 14;

        MutableComponent regionLine = Component.literal("Region: ")
                .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(DIM_COLOR)))
                .append(Component.literal(data.region)
                        .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(HEADER_COLOR))));
        searchResultWidgets.add(addLeftLabel(regionLine, textLeft, y, 200));
        y += LINE;

        // Points are truncated to an int for display.
        MutableComponent pointsLine = Component.literal("Points: ")
                .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(DIM_COLOR)))
                .append(Component.literal((int) data.points + " ")
                        .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(HEADER_COLOR))))
                .append(Component.literal("(")
                        .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(DIM_COLOR))))
                .append(
                        data.overallTier == null
                                ? Component.literal("Unranked").setStyle(Style.EMPTY.withColor(TextColor.fromRgb(DIM_COLOR)))
                                : TagTextBuilder.kitBadge(null, data.overallTier, false)
                )
                .append(Component.literal(")")
                        .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(DIM_COLOR))));
        searchResultWidgets.add(addLeftLabel(pointsLine, textLeft, y, 220));
        // The extra 6 units match the 18 counted in textBlockHeight.
        y += LINE + 6;

        searchResultWidgets.add(addLeftLabel(Component.literal("Rankings:")
                .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(HEADER_COLOR))), textLeft, y, 100));
        y += LINE;

        boolean any = false;
        // Uses the same order and test as the count above, so the lines drawn match the height
        // that was reserved.
        for (MCPvPKit kit : MCPvPKit.values()) {
            Optional<TierResult> tier = data.tierFor(kit);
            if (tier.isEmpty()) continue;
            any = true;
            MutableComponent line = Component.empty()
                    .append(TagTextBuilder.iconComponent(kit))
                    .append(Component.literal(" "))
                    .append(Component.literal(kit.displayName + ": ")
                            .setStyle(Style.EMPTY.withColor(TextColor.fromRgb(kit.nameColor()))))
                    .append(TagTextBuilder.kitBadge(kit, tier.get(), false));
            searchResultWidgets.add(addLeftLabel(line, textLeft, y, 200));
            y += LINE;
        }
        if (!any) {
            // addLabel centers text on its x, so the placeholder is centered 40 units right of the
            // text column's left edge.
            searchResultWidgets.add(addLabel("(no ranked kits)", textLeft + 40, y, DIM_COLOR));
        }
    }

    private static String animatedDots(String base) {
        // Cycles through 0 to 3 dots, advancing every 400 ms. The text changes only when a rebuild
        // runs, which tick drives while a lookup is pending.
        int count = (int) ((System.currentTimeMillis() / 400) % 4);
        return base + ".".repeat(count);
    }

    private static final int SKIN_WIDTH = 45;
    private static final int SKIN_HEIGHT = 108;
    private static final double SKIN_ASPECT_RATIO = 2.4;

    @Override
    public void tick() {
        super.tick();
        // Re-polling while a lookup is pending picks up a cache entry that arrives meanwhile and
        // keeps the dots moving.
        if (activeTab == Tab.SEARCH && pendingSearchQuery != null) {
            refreshSearchResult(pendingSearchQuery);
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
        // The mouse position is converted to pinned units for the widgets drawn under the scaled
        // pose.
        int pMouseX = (int) toPinnedSpace(mouseX);
        int pMouseY = (int) toPinnedSpace(mouseY);
        graphics.pose().pushMatrix();
        // Scaling by the factor maps the pinned layout onto real GUI space; with a factor of 2/3,
        // a pinned width of 960 fills a native width of 640.
        graphics.pose().scale(guiScaleCompensation, guiScaleCompensation);
        super.extractRenderState(graphics, pMouseX, pMouseY, delta);

        switch (activeTab) {
            case DISPLAY -> drawDivider(graphics, CONTENT_TOP - 6);
            case COLORS -> {
                drawDivider(graphics, CONTENT_TOP - 6);

                int startX = width / 2 - GRID_WIDTH / 2;
                for (int row = 0; row < 6; row++) {
                    int tierNumber = row + 1;
                    int rowY = CONTENT_TOP + 12 + row * ROW_HEIGHT;
                    for (int col = 0; col < 3; col++) {
                        String code = POSITION_CODES[col] + "T" + tierNumber;
                        int colX = startX + col * COLUMN_WIDTH;
                        int swatchX = colX + HEX_WIDTH + INNER_GAP + CODE_LABEL_WIDTH + INNER_GAP;

                        // Alpha is forced opaque. The swatch reads the live map, so it follows a
                        // hex box as soon as six digits are typed. An 18-unit black square with a
                        // 16-unit color square inside gives a 1-unit border.
                        int swatchColor = 0xFF000000 | config.tierColors.getOrDefault(code, 0xFFFFFF);
                        graphics.fill(swatchX, rowY, swatchX + SWATCH_SIZE, rowY + SWATCH_SIZE, 0xFF000000);
                        graphics.fill(swatchX + 1, rowY + 1, swatchX + SWATCH_SIZE - 1, rowY + SWATCH_SIZE - 1, swatchColor);
                    }
                }
            }
            case SEARCH -> drawDivider(graphics, searchDividerY);
        }

        // Popped before the skin is drawn, because the skin was placed in native units.
        graphics.pose().popMatrix();

        if (activeTab == Tab.SEARCH) {
            for (AbstractWidget widget : searchResultWidgets) {
                if (widget instanceof PlayerSkinWidget skinWidget) {
                    // The unconverted mouse position matches the skin's native bounds.
                    skinWidget.extractRenderState(graphics, mouseX, mouseY, delta);
                }
            }
        }
    }

    @Override
    public void onClose() {
        // Saves every config change made on any tab, including toggles that were not saved when
        // changed, and then returns to the parent screen.
        ZenlaRaClient.getInstance().saveConfigAndReschedule();
        if (this.minecraft != null) this.minecraft.gui.setScreen(parent);
    }

    private enum Tab {DISPLAY, COLORS, SEARCH}
}
