package com.elnora;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/**
 * Scrollable settings screen. Rows are stored at unscrolled base Y values and shifted by an offset
 * on every frame.
 */
@Environment(EnvType.CLIENT)
public class DodgerConfigScreen extends class_437 {
    private final class_437 parent;
    /**
     * A value of -1 means init has not run yet, and render falls back to fixed header positions.
     */
    private int visualDebugHeaderBaseY = -1;
    private int mobHeaderBaseY = -1;

    @Environment(EnvType.CLIENT)
    private static class ConfigLabel {
        int x;
        int y;
        String text;
        ConfigLabel(int x, int y, String text) { this.x = x; this.y = y; this.text = text; }
    }

    /**
     * Clamped to [0, contentHeight - availableHeight] in render, so wheel input may overshoot
     * between frames.
     */
    private float scrollOffset = 0.0f;  // Scroll offset in pixels (current)
        private int contentHeight = 0;      // Monitored content height
        // Small paddings so content doesn't hug the top/bottom edges
        private int contentTop = 28;
        private int contentBottomPadding = 36;
    // Base Y coordinate for the reset button (used for scrolling)
    private class_4185 resetButton;
    private int resetButtonBaseY = -1;
    private final java.util.List<ConfigLabel> configLabels = new java.util.ArrayList<>();

    @Environment(EnvType.CLIENT)
    private static class ConfigEntry {
        final ConfigLabel label;
        final class_5676<Boolean> button;
        /**
         * Stored at scroll 0, so the shifted Y can always be recomputed from it.
         */
        final int baseRowY; // y used when adding the entry (scroll=0)

        ConfigEntry(ConfigLabel label, class_5676<Boolean> button, int baseRowY) {
            this.label = label;
            this.button = button;
            this.baseRowY = baseRowY;
        }
    }

    private final java.util.List<ConfigEntry> entries = new java.util.ArrayList<>();

    public static net.minecraft.class_304 OPEN_CONFIG_KEY = null;

    public static void registerKeybinding() {
        // Guards against registering the binding twice on a repeat call.
        if (OPEN_CONFIG_KEY == null) {
            OPEN_CONFIG_KEY = net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper.registerKeyBinding(
                    com.elnora.Compat.createKeybinding(
                            "key.dodger.open_config",
                            79, // GLFW_KEY_O
                            "category.dodger.general"
                    )
            );
        }
    }

    public DodgerConfigScreen(class_437 parent) {
        super(class_2561.method_43470("Dodger Settings"));
        this.parent = parent;
    }

    @Override
    protected void method_25426() {
        // Cleared first so a repeat init does not leave stale labels and entries beside the new
        // widgets.
        this.configLabels.clear();
        this.entries.clear();
        // Reset scroll on screen (re)creation to avoid retaining previous offset
        this.scrollOffset = 0.0f;

        // With width 400, centerX is 200, labels start at x 45, and toggles start at x 280 (75
        // wide).
        int centerX = field_22789 / 2;
        int leftX = centerX - 155;
        int rightX = centerX + 80;

        int bw = 75; // toggle button width
        int bh = 20; // toggle button height

    int y = 43;
    int spacing = 24;

        // ===== Mob Dodging Section =====
        this.mobHeaderBaseY = y - 11; // render header above the first toggle row

        // Rows fall every 24 px, from 67 (Skeleton) to 307 (Shulker). The mob header sits at 32.
        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Skeleton", DodgerClient.CONFIG.skeletonDodgeEnabled, v -> DodgerClient.CONFIG.skeletonDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Stray", DodgerClient.CONFIG.strayDodgeEnabled, v -> DodgerClient.CONFIG.strayDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Pillager", DodgerClient.CONFIG.pillagerDodgeEnabled, v -> DodgerClient.CONFIG.pillagerDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Witch", DodgerClient.CONFIG.witchDodgeEnabled, v -> DodgerClient.CONFIG.witchDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Drowned (Trident)", DodgerClient.CONFIG.drownedDodgeEnabled, v -> DodgerClient.CONFIG.drownedDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Evoker", DodgerClient.CONFIG.evokerDodgeEnabled, v -> DodgerClient.CONFIG.evokerDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Vex", DodgerClient.CONFIG.vexDodgeEnabled, v -> DodgerClient.CONFIG.vexDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Piglin (Crossbow)", DodgerClient.CONFIG.piglinDodgeEnabled, v -> DodgerClient.CONFIG.piglinDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Ghast", DodgerClient.CONFIG.ghastDodgeEnabled, v -> DodgerClient.CONFIG.ghastDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Blaze", DodgerClient.CONFIG.blazeDodgeEnabled, v -> DodgerClient.CONFIG.blazeDodgeEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Shulker", DodgerClient.CONFIG.shulkerDodgeEnabled, v -> DodgerClient.CONFIG.shulkerDodgeEnabled = v);

        // ===== Visual & Debug Section =====
        y += spacing;
        // 307 + 24 + 11 = 342 for the Visual & Debug header, leaving room for its text.
        y += 11; // account for the label drawn above
        this.visualDebugHeaderBaseY = y;

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Debug Render Overlays", DodgerClient.CONFIG.debugOverlaysEnabled, v -> DodgerClient.CONFIG.debugOverlaysEnabled = v);

        y += spacing;
        addToggleEntry(leftX, rightX, y, bw, bh, "Debug HUD", DodgerClient.CONFIG.hudEnabled, v -> DodgerClient.CONFIG.hudEnabled = v);
        
        // ===== Reset Statistics Button =====
        y += spacing;
        // Here 414, with debug rows at 366 and 390. Render also uses this value plus 20 as the
        // content bottom, giving a content height of 434 - 32 = 402.
        this.resetButtonBaseY = y;

        resetButton = class_4185.method_46430(class_2561.method_43470("Reset Statistics"), button -> {
            DodgerActions.resetStatsAndLogs();
            if (net.minecraft.class_310.method_1551().field_1724 != null) {
                net.minecraft.class_310.method_1551().field_1724.method_7353(class_2561.method_43470("Dodger stats and logs reset!"), true);
            }
        }).method_46434(centerX - 100, resetButtonBaseY, 200, bh).method_46431();
        // The Done button is not in entries, so scrolling never moves or hides it.
        this.method_37063(resetButton);

        // Done button - always clickable and bottom
        class_4185 doneButton = class_4185.method_46430(class_2561.method_43471("gui.done"), button -> method_25419())
            .method_46434(field_22789 / 2 - 100, field_22790 - 29, 200, 20)
            .method_46431();
        this.method_37063(doneButton);
    }

    private void addToggleEntry(int leftX, int rightX, int y, int buttonWidth, int buttonHeight, String label, boolean initialValue, Consumer<Boolean> onChange) {
        class_5676<Boolean> btn = class_5676.method_32613(initialValue)
            .method_32617(rightX, y, buttonWidth, buttonHeight, class_2561.method_43470(""), (b, value) -> {
                onChange.accept(value);
                DodgerClient.CONFIG.save();
            });
        this.method_37063(btn);
        // Sits 7 px below the row top so the text lines up with the 20 px button.
        ConfigLabel labelObj = new ConfigLabel(leftX, y + 7, label);
        this.configLabels.add(labelObj);
        this.entries.add(new ConfigEntry(labelObj, btn, y));
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
            // Example: height 300 gives contentBottom 264 and availableHeight 236. A content
            // height of 402 then needs scrolling, with a max scroll of 166.
            int contentBottom = field_22790 - contentBottomPadding;
            int availableHeight = Math.max(0, contentBottom - contentTop);
            // Use base (unscrolled) Y coordinates to compute content height irrespective of current scroll
            int topBound = Math.max(0, mobHeaderBaseY); // header is the highest point
            int bottomBound = (resetButtonBaseY >= 0) ? (resetButtonBaseY + 20) : topBound; // button height is 20
            contentHeight = Math.max(0, bottomBound - topBound);
            // Decide whether the content needs scrolling (ignore transient shifts)
            boolean needsScroll = contentHeight > availableHeight;

            float baseOffset;
            if (!needsScroll) {
                // Center content when it fits without scrolling
                baseOffset = -((availableHeight - contentHeight) / 2.0f);
                // Reset stored offset to avoid persisting mid state
                scrollOffset = 0f;
            } else {
                // Standard scrolling behavior when content is taller than viewport
                float maxScroll = contentHeight - availableHeight;
                if (maxScroll < 0) maxScroll = 0;
                if (scrollOffset < 0) scrollOffset = 0;
                if (scrollOffset > maxScroll) scrollOffset = maxScroll;
                baseOffset = scrollOffset;
            }

            // The Done button's top: a scrolled button reaching below it would cover it and take
            // its clicks.
            int doneTop = field_22790 - 29;
            // Apply baseOffset to widgets safely
            for (ConfigEntry e : entries) {
                // Each button's field_22764 is set from whether any part of it lies below
                // contentTop and the whole of it above the Done button.
                int newY = (int)(e.baseRowY - baseOffset);
                e.button.method_46419(newY);
                e.button.field_22764 = (newY + e.button.method_25364()) >= contentTop && newY + e.button.method_25364() <= doneTop;
            }
            if (resetButton != null) {
                if (resetButtonBaseY >= 0) {
                    int newY = (int)(resetButtonBaseY - baseOffset);
                    resetButton.method_46419(newY);
                    resetButton.field_22764 = (newY + resetButton.method_25364()) >= contentTop && newY + resetButton.method_25364() <= doneTop;
                }
            }

            // Widgets must be repositioned before this call, because super draws them at their
            // current Y.
            super.method_25394(context, mouseX, mouseY, delta);
            // The title is fixed at y 15 and does not scroll.
            context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, 15, -1);

            // Clip region for scrollable content (exclude header)
            context.method_44379(0, contentTop, field_22789, contentBottom);

            // Draw section headers (scrolls with content)
            int mobHeader = (mobHeaderBaseY >= 0) ? (int)(mobHeaderBaseY - baseOffset) : 32;
            context.method_27534(this.field_22793,
                class_2561.method_43470("Mob Dodging").method_27695(net.minecraft.class_124.field_1054, net.minecraft.class_124.field_1067),
                field_22789 / 2, mobHeader,
                -1
            );

            // Draw Visual & Debug header above the debug toggles
            int headerY = (visualDebugHeaderBaseY >= 0) ? (int)(visualDebugHeaderBaseY - baseOffset) : 307;
            context.method_27534(this.field_22793,
                class_2561.method_43470("Visual & Debug").method_27695(net.minecraft.class_124.field_1054, net.minecraft.class_124.field_1067),
                field_22789 / 2, headerY,
                -1
            );

        // Draw labels with baseOffset applied.
        for (ConfigLabel label : this.configLabels) {
            int drawY = (int)(label.y - baseOffset);
            // Only render labels that are approximately within the visible scroll area
            if ((drawY + 9) >= contentTop && drawY <= contentBottom) {
                // The 9 px margin above approximates the text height, so partly visible labels
                // still draw.
                context.method_25303(this.field_22793, label.text, label.x, drawY, -1);
            }
        }

        context.method_44380();

        // Draw scroll bar only when needed
        if (needsScroll) {
            int trackX1 = field_22789 - 6;
            int trackX2 = field_22789 - 4;
            int trackY1 = contentTop;
            int trackY2 = contentBottom;
            // Track background
            context.method_25294(trackX1, trackY1, trackX2, trackY2, 0x66000000);
            int trackH = trackY2 - trackY1;
            // Calculate thumb size proportional to visible fraction
            int thumbH = Math.max(32, (int)(trackH * (availableHeight / (float)contentHeight)));
            int maxThumbTravel = trackH - thumbH;
            float maxScroll = (contentHeight - availableHeight);
            // Example: offset 83 of max 166 with travel 98 puts the thumb 49 px down the track.
            int thumbY = trackY1 + (maxScroll <= 0 ? 0 : (int)(maxThumbTravel * (scrollOffset / maxScroll)));
            context.method_25294(trackX1, thumbY, trackX2, thumbY + thumbH, 0x99FFFFFF);
        }
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) {
            this.field_22787.method_1507(this.parent);
        }
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
            int contentBottom = field_22790 - contentBottomPadding;
            int availableHeight = Math.max(0, contentBottom - contentTop);
            
            // The wheel is consumed only when content overflows. Otherwise it goes to super.
            if (contentHeight > availableHeight) {
                // 10 pixels per scroll step
                scrollOffset -= (float) (verticalAmount * 10);
                return true;
            }
            return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }
}
