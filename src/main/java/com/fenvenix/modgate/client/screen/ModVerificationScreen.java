/*
 * Shows a failure screen with per-status counts of how the player's mods compare with a required
 * name-to-hash map, plus buttons to view details, reconnect or leave. The constructor computes the
 * player's hashes once with ModHasher and hands that same map to ModListDetailsScreen, so both
 * screens compare the same snapshot. The counts are recomputed from requiredMods and playerMods on
 * every render call; neither map is changed here.
 */
package com.fenvenix.modgate.client.screen;

import com.fenvenix.modgate.ModGateClient;
import com.fenvenix.modgate.util.ModHasher;

import java.util.List;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_412;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_442;
import net.minecraft.class_500;
import net.minecraft.class_5253;
import net.minecraft.class_639;

@Environment(EnvType.CLIENT)
public class ModVerificationScreen extends class_437 {
    private final Map<String, String> requiredMods;
    private final Map<String, String> requiredModVersions;
    private final Map<String, String> playerMods;
    private class_4185 viewDetailsButton;
    private class_4185 reconnectButton;
    private class_4185 exitButton;

    /**
     * Without required versions, the detail screen and its tooltips show the required version as
     * unknown.
     */
    public ModVerificationScreen(Map<String, String> requiredMods) {
        this(requiredMods, null);
    }

    public ModVerificationScreen(Map<String, String> requiredMods, Map<String, String> requiredModVersions) {
        super(class_2561.method_43470("Mod Verification Failed"));
        this.requiredMods = requiredMods;
        this.requiredModVersions = requiredModVersions;
        // Hashing happens at construction, before any render or button use.
        this.playerMods = ModHasher.generateModHashes();
    }

    @Override
    protected void method_25426() {
        super.method_25426();

        // Three 200-wide buttons are centred and stacked 25 pixels apart, starting 60 pixels below
        // mid-screen.
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 25;
        int startY = this.field_22790 / 2 + 60;

        // Passes this screen as the parent, so the detail screen's Back button leads here.
        this.viewDetailsButton = class_4185.method_46430(
            class_2561.method_43470("View Mod Details"),
            button -> this.field_22787.method_1507(new ModListDetailsScreen(this.requiredMods, this.playerMods, this.requiredModVersions, this))
        ).method_46434(
            this.field_22789 / 2 - buttonWidth / 2,
            startY,
            buttonWidth,
            buttonHeight
        ).method_46431();

        this.reconnectButton = class_4185.method_46430(
            class_2561.method_43470("Reconnect"),
            button -> {
                // method_1507(null) runs first in every case. The call after it runs only when
                // ModGateClient.lastServer is set; otherwise this button does the same as Exit to
                // Menu.
                this.field_22787.method_1507(null);
                if (ModGateClient.lastServer != null) {
                    class_412.method_36877(
                        new class_500(new class_442()),
                        class_310.method_1551(),
                        class_639.method_2950(ModGateClient.lastServer.field_3761),
                        ModGateClient.lastServer,
                        false,
                        null
                    );
                }
            }
        ).method_46434(
            this.field_22789 / 2 - buttonWidth / 2,
            startY + spacing,
            buttonWidth,
            buttonHeight
        ).method_46431();

        this.exitButton = class_4185.method_46430(
            class_2561.method_43470("Exit to Menu"),
            button -> this.field_22787.method_1507(null)
        ).method_46434(
            this.field_22789 / 2 - buttonWidth / 2,
            startY + spacing * 2,
            buttonWidth,
            buttonHeight
        ).method_46431();

        this.method_37063(this.viewDetailsButton);
        this.method_37063(this.reconnectButton);
        this.method_37063(this.exitButton);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // The full-screen fill is drawn before super.method_25394 and the text, as in the detail
        // screen.
        context.method_25294(0, 0, this.field_22789, this.field_22790, class_5253.class_5254.method_27764(200, 0, 0, 0));

        super.method_25394(context, mouseX, mouseY, delta);

        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§c§lMod Verification Failed"),
            this.field_22789 / 2,
            40,
            0xFFFFFF
        );

        // The empty line leaves a blank 12-pixel gap between the two pairs of sentences, which run
        // from y 80 to 128.
        List<class_2561> messages = List.of(
                class_2561.method_43470("§7Your mod list doesn't match the server requirements."),
                class_2561.method_43470("§7Extra mods are §cFORBIDDEN§7 on this server."),
                class_2561.method_43470(""),
                class_2561.method_43470("§eClick '§fView Mod Details§e' to see what's wrong"),
                class_2561.method_43470("§7and get the detailed list of required mods.")
        );

        int y = 80;
        for (class_2561 message : messages) {
            context.method_27534(
                this.field_22793,
                message,
                this.field_22789 / 2,
                y,
                0xFFFFFF
            );
            y += 12;
        }

        // Each required name missing from playerMods counts as missing, one with a different hash
        // as wrong, and one with an equal hash as correct. Each player name missing from
        // requiredMods counts as extra. E.g. required {a:x, b:y} against player {a:x, b:q, c:z}
        // gives 1 correct, 0 missing, 1 wrong and 1 extra.
        int missing = 0;
        int extra = 0;
        int wrong = 0;
        int correct = 0;

        for (Map.Entry<String, String> entry : this.requiredMods.entrySet()) {
            String modName = entry.getKey();
            String requiredHash = entry.getValue();
            String playerHash = this.playerMods.get(modName);

            if (playerHash == null) {
                missing++;
            } else if (!playerHash.equals(requiredHash)) {
                wrong++;
            } else {
                correct++;
            }
        }

        for (String modName : this.playerMods.keySet()) {
            if (!this.requiredMods.containsKey(modName)) {
                extra++;
            }
        }

        // The summary title sits 20 pixels above mid-screen. Its last count line is at mid-screen
        // + 36, above the first button at mid-screen + 60.
        y = this.field_22790 / 2 - 20;
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§f§lQuick Summary:"),
            this.field_22789 / 2,
            y,
            0xFFFFFF
        );

        y += 20;
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§a✓ Correct: " + correct),
            this.field_22789 / 2,
            y,
            0xFFFFFF
        );

        y += 12;
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§c✗ Missing: " + missing),
            this.field_22789 / 2,
            y,
            0xFFFFFF
        );

        y += 12;
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§e! Wrong version: " + wrong),
            this.field_22789 / 2,
            y,
            0xFFFFFF
        );

        y += 12;
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("§c⚠ Forbidden extra mods: " + extra),
            this.field_22789 / 2,
            y,
            0xFFFFFF
        );
    }

    @Override
    public boolean method_25422() {
        return false;
    }
}
