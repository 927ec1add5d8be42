/*
 * Compares two name-to-hash maps, the required set and the player's set, and shows the result as a
 * scrollable, colour-coded list of mods. The constructor sorts every name found in either map into
 * a ModEntry exactly once. Rendering then reads that fixed list. The draw and mouse-wheel handlers
 * share scrollOffset, and each clamps it. During the draw pass the row under the mouse is recorded
 * in hoveredEntry, so its tooltip can be drawn last. The export button writes the required names
 * with their optional versions to a JSON file, and the back button hands control to the parent
 * screen.
 */
package com.fenvenix.modgate.client.screen;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.fenvenix.modgate.util.ModVersionUtil;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3532;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5253;

@Environment(EnvType.CLIENT)
public class ModListDetailsScreen extends class_437 {
    /**
     * Mod name to required hash; its key set decides which names count as missing or
     * wrong-version.
     */
    private final Map<String, String> requiredMods;
    /**
     * Mod name to the player's hash; names found here but not in requiredMods become EXTRA.
     */
    private final Map<String, String> playerMods;
    /**
     * Optional mod name to required version, used only for display text and export; it may be
     * null, and every reader checks for that.
     */
    private final Map<String, String> requiredModVersions;
    /**
     * Screen the Back button passes to method_1507.
     */
    private final class_437 parent;

    /**
     * Filled and sorted once in the constructor; render and scroll only read it.
     */
    private final List<ModEntry> modEntries = new ArrayList<>();
    /**
     * Index of the first visible entry, kept within 0..max(0, size - 15) by both the render and
     * scroll handlers.
     */
    private int scrollOffset = 0;
    /**
     * At most this many rows are drawn; with entryHeight 20 the rows span up to 300 pixels.
     */
    private final int maxVisibleEntries = 15;
    private final int entryHeight = 20;
    private class_4185 backButton;
    private class_4185 exportButton;

    /**
     * Reset at the start of each render pass and set to the row under the mouse, so the tooltip
     * reflects the current frame only.
     */
    private ModEntry hoveredEntry = null;

    /**
     * Delegates with no required versions, so missing-mod descriptions and tooltips show no
     * required version.
     */
    public ModListDetailsScreen(Map<String, String> requiredMods, Map<String, String> playerMods, class_437 parent) {
        this(requiredMods, playerMods, null, parent);
    }

    public ModListDetailsScreen(Map<String, String> requiredMods, Map<String, String> playerMods,
                               Map<String, String> requiredModVersions, class_437 parent) {
        super(class_2561.method_43470("Mod Details"));
        this.requiredMods = requiredMods;
        this.playerMods = playerMods;
        this.requiredModVersions = requiredModVersions;
        this.parent = parent;

        // Must run after all three maps are assigned, since classification reads them.
        this.generateModEntries();
    }

    /**
     * Takes the union of both key sets, so each mod appears once even when it is in both maps.
     * Equal hashes give CORRECT, different hashes give WRONG_VERSION, a required-only name gives
     * MISSING, and a player-only name gives EXTRA. For example, required {a:x, b:y} and player
     * {a:x, c:z} give a CORRECT, b MISSING and c EXTRA, sorted as b, c, a.
     */
    private void generateModEntries() {
        Set<String> allMods = new HashSet<>();
        allMods.addAll(requiredMods.keySet());
        allMods.addAll(playerMods.keySet());

        // Fetched once here for all entries rather than once per mod.
        Map<String, String> playerModVersions = ModVersionUtil.getModVersions();

        for (String modName : allMods) {
            String requiredHash = requiredMods.get(modName);
            String playerHash = playerMods.get(modName);

            ModStatus status;
            String description;

            if (requiredHash != null && playerHash != null) {
                if (requiredHash.equals(playerHash)) {
                    status = ModStatus.CORRECT;
                    String version = this.getModVersionInfo(modName, playerModVersions);
                    description = "Correct version" + version;
                } else {
                    status = ModStatus.WRONG_VERSION;
                    String version = this.getModVersionInfo(modName, playerModVersions);
                    description = "Wrong version/hash" + version;
                }
            } else if (requiredHash != null) {
                status = ModStatus.MISSING;
                String requiredVersion = this.getRequiredVersionInfo(modName);
                description = "Missing mod" + requiredVersion;
            } else {
                status = ModStatus.EXTRA;
                String version = this.getModVersionInfo(modName, playerModVersions);
                description = "Extra mod (forbidden by server)" + version;
            }

            this.modEntries.add(new ModEntry(modName, status, description, requiredHash, playerHash));
        }

        // Problems first, then alphabetical within each status
        this.modEntries.sort((a, b) -> {
            int priorityA = this.getStatusPriority(a.status);
            int priorityB = this.getStatusPriority(b.status);
            if (priorityA != priorityB) {
                return Integer.compare(priorityA, priorityB);
            }
            // Case is ignored, so within one status "alpha" sorts before "Beta".
            return a.modName.compareToIgnoreCase(b.modName);
        });
    }

    /**
     * Returns an empty suffix when the player has no recorded version, so the description ends at
     * the status text.
     */
    private String getModVersionInfo(String modName, Map<String, String> playerModVersions) {
        String playerVersion = playerModVersions.get(modName);
        if (playerVersion != null) {
            return " (v" + playerVersion + ")";
        }
        return "";
    }

    /**
     * A null requiredModVersions map and a missing key both give an empty suffix.
     */
    private String getRequiredVersionInfo(String modName) {
        if (this.requiredModVersions != null) {
            String requiredVersion = this.requiredModVersions.get(modName);
            if (requiredVersion != null) {
                return " (required: v" + requiredVersion + ")";
            }
        }
        return "";
    }

    /**
     * Lower numbers sort first: MISSING, then WRONG_VERSION, EXTRA and CORRECT. The switch covers
     * every ModStatus constant, so it needs no default.
     */
    private int getStatusPriority(ModStatus status) {
        return switch (status) {
            case MISSING -> 0;
            case WRONG_VERSION -> 1;
            case EXTRA -> 2;
            case CORRECT -> 3;
        };
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        int buttonWidth = 100;
        int buttonHeight = 20;
        int spacing = 10;

        // Left edge is width/2 - 105, e.g. 195 on a 400-wide screen, so the button ends 5 pixels
        // left of centre.
        this.backButton = class_4185.method_46430(
            class_2561.method_43470("Back"),
            button -> this.field_22787.method_1507(this.parent)
        ).method_46434(
            this.field_22789 / 2 - buttonWidth - spacing / 2,
            this.field_22790 - 40,
            buttonWidth,
            buttonHeight
        ).method_46431();

        // Starts 5 pixels right of centre, e.g. at 205 on a 400-wide screen.
        this.exportButton = class_4185.method_46430(
            class_2561.method_43470("Export List"),
            button -> this.exportRequiredModsList()
        ).method_46434(
            this.field_22789 / 2 + spacing / 2,
            this.field_22790 - 40,
            buttonWidth,
            buttonHeight
        ).method_46431();

        this.method_37063(this.backButton);
        this.method_37063(this.exportButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Covers the whole screen area before anything else, so all later drawing sits on top of
        // it.
        context.method_25294(0, 0, this.field_22789, this.field_22790, class_5253.class_5254.method_27764(200, 0, 0, 0));

        super.method_25394(context, mouseX, mouseY, delta);

        // Cleared before the row loop, so a hover from the last frame cannot keep a tooltip once
        // the mouse leaves the list.
        this.hoveredEntry = null;

        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§f§lMod List Details"),
            this.field_22789 / 2,
            20,
            0xFFFFFF
        );

        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§7Use mouse wheel to scroll"),
            this.field_22789 / 2,
            35,
            0xFFFFFF
        );

        int listStartY = 55;
        int listEndY = this.field_22790 - 60;
        // The list is at most 600 wide and keeps a 20-pixel margin on each side of narrow screens;
        // e.g. a 500-wide screen gives width 460 starting at x 20.
        int listWidth = Math.min(600, this.field_22789 - 40);
        int listStartX = (this.field_22789 - listWidth) / 2;

        // The backdrop extends 5 pixels past the list area on every side.
        context.method_25294(
            listStartX - 5,
            listStartY - 5,
            listStartX + listWidth + 5,
            listEndY + 5,
            class_5253.class_5254.method_27764(150, 20, 20, 20)
        );

        // Clamped here too, so the loop below never starts past the last entry; e.g. 22 entries
        // give maxScroll 7.
        int maxScroll = Math.max(0, this.modEntries.size() - this.maxVisibleEntries);
        this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, maxScroll);

        // Draws min(15, size - scrollOffset) rows; with 22 entries and offset 7 that is entries 7
        // to 21.
        for (int i = 0; i < Math.min(this.maxVisibleEntries, this.modEntries.size() - this.scrollOffset); i++) {
            int entryIndex = i + this.scrollOffset;
            if (entryIndex >= this.modEntries.size()) break;

            ModEntry entry = this.modEntries.get(entryIndex);
            // Rows step down 20 pixels from listStartY, counted from the first visible row, not
            // from the first entry.
            int entryY = listStartY + i * this.entryHeight;

            // The hit test uses the row's full 20-pixel band across the list width, including the
            // 2-pixel gap below each row's background.
            if (mouseX >= listStartX && mouseX <= listStartX + listWidth &&
                mouseY >= entryY && mouseY <= entryY + this.entryHeight) {
                this.hoveredEntry = entry;
            }

            this.renderModEntry(context, entry, listStartX, entryY, listWidth);
        }

        // The scrollbar is drawn 10 pixels right of the list, and only when there are more entries
        // than rows.
        if (this.modEntries.size() > this.maxVisibleEntries) {
            this.renderScrollbar(context, listStartX + listWidth + 10, listStartY, listEndY - listStartY);
        }

        this.renderLegend(context, listStartX, listEndY + 10);

        // Drawn last so the tooltip overlays the rows and the legend.
        if (this.hoveredEntry != null) {
            this.renderTooltip(context, this.hoveredEntry, mouseX, mouseY);
        }
    }

    /**
     * Each row shows the status icon at x+5 and the possibly shortened name at x+20. The
     * description is right-aligned 5 pixels from the row's right edge.
     */
    private void renderModEntry(class_332 context, ModEntry entry, int x, int y, int width) {
        int bgColor = class_5253.class_5254.method_27764(100, 40, 40, 40);
        // The background stops 2 pixels short of the row height, leaving a gap between rows.
        context.method_25294(x, y, x + width, y + this.entryHeight - 2, bgColor);

        String statusIcon = this.getStatusIcon(entry.status);
        int statusColor = this.getStatusColor(entry.status);
        context.method_25303(
            this.field_22793,
            statusIcon,
            x + 5,
            y + 6,
            statusColor
        );

        String modName = entry.modName;
        // Names over 35 characters become the first 32 plus "...", 35 characters in all; e.g. a
        // 40-character name loses its last 8.
        if (modName.length() > 35) {
            modName = modName.substring(0, 32) + "...";
        }
        context.method_25303(
            this.field_22793,
            modName,
            x + 20,
            y + 6,
            0xFFFFFF
        );

        // The x position comes from method_1727 on the bare description, without the "§7" prefix
        // added to the drawn string.
        context.method_25303(
            this.field_22793,
            "§7" + entry.description,
            x + width - this.field_22793.method_1727(entry.description) - 5,
            y + 6,
            0xFFFFFF
        );
    }

    /**
     * The track is 6 pixels wide. The thumb's length matches the share of entries visible, with a
     * minimum of 10 pixels, and its top moves linearly with scrollOffset. E.g. height 300 and 30
     * entries give a 150-pixel thumb, and offset 15 of max 15 puts it at y + 150, flush with the
     * track's end.
     */
    private void renderScrollbar(class_332 context, int x, int y, int height) {
        context.method_25294(x, y, x + 6, y + height, class_5253.class_5254.method_27764(100, 60, 60, 60));

        // This check also keeps the divisor size - 15 above zero.
        if (this.modEntries.size() > this.maxVisibleEntries) {
            int scrollbarHeight = Math.max(10, height * this.maxVisibleEntries / this.modEntries.size());
            int scrollbarY = y + (height - scrollbarHeight) * this.scrollOffset /
                           (this.modEntries.size() - this.maxVisibleEntries);

            context.method_25294(x + 1, scrollbarY, x + 5, scrollbarY + scrollbarHeight,
                        class_5253.class_5254.method_27764(200, 120, 120, 120));
        }
    }

    private void renderLegend(class_332 context, int x, int y) {
        context.method_25303(
            this.field_22793,
            "§f§lLegend:",
            x,
            y,
            0xFFFFFF
        );

        y += 12;
        // The glyphs in these lines repeat those from getStatusIcon, so changing one needs the
        // other changed too.
        String[] legends = {
            "§a✓§7 Mod installed with correct version",
            "§c✗§7 Required mod is missing",
            "§e!§7 Mod installed but wrong version/hash",
            "§c⚠§7 Extra mod (§lFORBIDDEN§r§7 by server)"
        };

        for (String legend : legends) {
            context.method_25303(this.field_22793, legend, x, y, 0xFFFFFF);
            y += 10;
        }
    }

    private String getStatusIcon(ModStatus status) {
        return switch (status) {
            case CORRECT -> "✓";
            case MISSING -> "✗";
            case WRONG_VERSION -> "!";
            case EXTRA -> "⚠";
        };
    }

    /**
     * EXTRA shares MISSING's colour; on screen the two differ only by icon.
     */
    private int getStatusColor(ModStatus status) {
        return switch (status) {
            case CORRECT -> 0x55FF55;
            case MISSING -> 0xFF5555;
            case WRONG_VERSION -> 0xFFFF55;
            case EXTRA -> 0xFF5555;
        };
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (this.modEntries.size() > this.maxVisibleEntries) {
            this.scrollOffset -= (int)(verticalAmount * 3);
            int maxScroll = Math.max(0, this.modEntries.size() - this.maxVisibleEntries);
            this.scrollOffset = class_3532.method_15340(this.scrollOffset, 0, maxScroll);
            return true;
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    /**
     * Writes a JSON array holding one object that maps each required mod name to its required
     * version. The version is null when requiredModVersions is absent or lacks that name, and
     * serializeNulls keeps such keys in the output. The file is
     * modgate-cli/modgate_required_mods.json under field_1697's path, and any earlier file is
     * overwritten. Any exception, for example from FileWriter when the file cannot be created, is
     * caught. Its message goes through method_7353 on field_1724 only when that is non-null;
     * otherwise the failure is silent.
     */
    private void exportRequiredModsList() {
        try {
            String configDir = this.field_22787.field_1697.getPath() + "/modgate-cli";
            File file = new File(configDir, "modgate_required_mods.json");

            Gson gson = new GsonBuilder().setPrettyPrinting().serializeNulls().create();
            List<Map<String, String>> exportList = new ArrayList<>();

            Map<String, String> modEntry = new HashMap<>();
            for (Map.Entry<String, String> entry : this.requiredMods.entrySet()) {
                modEntry.put(entry.getKey(),
                        this.requiredModVersions != null ? this.requiredModVersions.get(entry.getKey()) : null);
            }
            exportList.add(modEntry);

            // try-with-resources closes the writer even when serialization throws, before the
            // outer catch reports it.
            try (FileWriter writer = new FileWriter(file)) {
                gson.toJson(exportList, writer);
            }

            modEntry.clear();

            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(class_2561.method_43470("§aRequired mods list exported to: modgate-cli/modgate_required_mods.json"), false);
            }

        } catch (Exception e) {
            if (this.field_22787.field_1724 != null) {
                this.field_22787.field_1724.method_7353(class_2561.method_43470("§cFailed to export mods list: " + e.getMessage()), false);
            }
        }
    }

    /**
     * Builds lines for the name, the current version, the required version, the status and up to
     * two shortened hashes. The version map is fetched again on every frame the tooltip shows.
     */
    private void renderTooltip(class_332 context, ModEntry entry, int mouseX, int mouseY) {
        List<class_2561> tooltipLines = new ArrayList<>();

        tooltipLines.add(class_2561.method_43470("§f§l" + entry.modName));

        Map<String, String> playerModVersions = ModVersionUtil.getModVersions();
        String currentVersion = playerModVersions.get(entry.modName);
        String requiredVersion = null;
        if (this.requiredModVersions != null) {
            requiredVersion = this.requiredModVersions.get(entry.modName);
        }

        if (currentVersion != null) {
            tooltipLines.add(class_2561.method_43470("§7Current version: §f" + currentVersion));
        } else {
            tooltipLines.add(class_2561.method_43470("§7Current version: §cNot installed"));
        }

        if (requiredVersion != null) {
            tooltipLines.add(class_2561.method_43470("§7Required version: §f" + requiredVersion));
        } else {
            tooltipLines.add(class_2561.method_43470("§7Required version: §7Unknown"));
        }

        switch (entry.status) {
            case CORRECT:
                tooltipLines.add(class_2561.method_43470("§a✓ Mod is correct"));
                break;
            case MISSING:
                tooltipLines.add(class_2561.method_43470("§c✗ Mod is missing"));
                break;
            case WRONG_VERSION:
                tooltipLines.add(class_2561.method_43470("§e! Wrong version or hash"));
                break;
            case EXTRA:
                tooltipLines.add(class_2561.method_43470("§c⚠ Extra mod (forbidden)"));
                break;
        }

        // Hashes longer than 8 characters show their first 8 plus "...". MISSING rows have no
        // player hash and EXTRA rows have no required hash, so the matching line is skipped.
        if (entry.requiredHash != null) {
            String shortHash = entry.requiredHash.length() > 8 ?
                entry.requiredHash.substring(0, 8) + "..." : entry.requiredHash;
            tooltipLines.add(class_2561.method_43470("§7Required hash: §f" + shortHash));
        }

        if (entry.playerHash != null) {
            String shortHash = entry.playerHash.length() > 8 ?
                entry.playerHash.substring(0, 8) + "..." : entry.playerHash;
            tooltipLines.add(class_2561.method_43470("§7Current hash: §f" + shortHash));
        }

        this.renderTooltipFromComponents(context, tooltipLines, mouseX, mouseY);
    }

    /**
     * The box starts 12 pixels right of and above the cursor. Its width is the widest line plus 8,
     * and its height is 10 per line plus 6. It flips to the cursor's left when it would pass the
     * right edge, then is clamped to the bottom and top; e.g. 4 lines with the cursor at y 5 give
     * height 46 and top -7, clamped to 0.
     */
    private void renderTooltipFromComponents(class_332 context, List<class_2561> lines, int x, int y) {
        if (lines.isEmpty()) return;

        int maxWidth = 0;
        for (class_2561 line : lines) {
            int width = this.field_22793.method_27525(line);
            if (width > maxWidth) maxWidth = width;
        }

        int tooltipX = x + 12;
        int tooltipY = y - 12;
        int tooltipWidth = maxWidth + 8;
        int tooltipHeight = lines.size() * 10 + 6;

        if (tooltipX + tooltipWidth > this.field_22789) {
            tooltipX = x - tooltipWidth - 12;
        }
        if (tooltipY + tooltipHeight > this.field_22790) {
            tooltipY = this.field_22790 - tooltipHeight;
        }
        if (tooltipY < 0) {
            tooltipY = 0;
        }

        // The body fill comes first, then four 1-pixel border strips around it.
        context.method_25294(tooltipX - 3, tooltipY - 4, tooltipX + tooltipWidth, tooltipY + tooltipHeight,
                     class_5253.class_5254.method_27764(240, 16, 16, 16));

        context.method_25294(tooltipX - 4, tooltipY - 5, tooltipX + tooltipWidth + 1, tooltipY - 4,
                     class_5253.class_5254.method_27764(255, 80, 80, 80));
        context.method_25294(tooltipX - 4, tooltipY + tooltipHeight, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight + 1,
                     class_5253.class_5254.method_27764(255, 80, 80, 80));
        context.method_25294(tooltipX - 4, tooltipY - 4, tooltipX - 3, tooltipY + tooltipHeight,
                     class_5253.class_5254.method_27764(255, 80, 80, 80));
        context.method_25294(tooltipX + tooltipWidth, tooltipY - 4, tooltipX + tooltipWidth + 1, tooltipY + tooltipHeight,
                     class_5253.class_5254.method_27764(255, 80, 80, 80));

        // Lines are 10 pixels apart, the same spacing used for tooltipHeight.
        for (int i = 0; i < lines.size(); i++) {
            context.method_51439(this.field_22793, lines.get(i), tooltipX, tooltipY + i * 10, 0xFFFFFF, true);
        }
    }

    @Override
    public boolean method_25422() {
        return false;
    }

    /**
     * Sorting does not use constant order; getStatusPriority decides the display order.
     */
    @Environment(EnvType.CLIENT)
    private enum ModStatus {
        CORRECT,
        MISSING,
        WRONG_VERSION,
        EXTRA
    }

    /**
     * Immutable record of one row, built once. requiredHash is null for EXTRA rows and playerHash
     * is null for MISSING rows.
     */
    @Environment(EnvType.CLIENT)
    private static class ModEntry {
        final String modName;
        final ModStatus status;
        final String description;
        final String requiredHash;
        final String playerHash;

        ModEntry(String modName, ModStatus status, String description, String requiredHash, String playerHash) {
            this.modName = modName;
            this.status = status;
            this.description = description;
            this.requiredHash = requiredHash;
            this.playerHash = playerHash;
        }
    }
}
