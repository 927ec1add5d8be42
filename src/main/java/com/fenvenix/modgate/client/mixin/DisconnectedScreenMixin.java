/*
 * Mixin that appends a centered button to class_419 at the end of its method_25426. The button
 * appears only while ModGateClient holds a pending required-mods list. Clicking it opens
 * ModVerificationScreen with the stored hashes and versions, then clears the flag.
 */
package com.fenvenix.modgate.client.mixin;

import com.fenvenix.modgate.ModGateClient;
import com.fenvenix.modgate.client.screen.ModVerificationScreen;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_419;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_419.class)
public class DisconnectedScreenMixin extends class_437 {

    /**
     * Needed so the mixin can extend class_437 and use its fields; Mixin does not merge this
     * constructor into the target.
     */
    protected DisconnectedScreenMixin(class_2561 title) {
        super(title);
    }

    @Inject(method = "method_25426", at = @At("TAIL"))
    private void addModGateButton(CallbackInfo ci) {
        // Versions may still be null when only a plain list arrived, and they are passed to the
        // screen as is.
        if (ModGateClient.shouldShowModScreen() && ModGateClient.getLastRequiredMods() != null) {
            int buttonWidth = 200;
            int buttonHeight = 20;
            
            // x = field_22789 / 2 - 100 centers the 200-wide button, e.g. 400 gives 100; y sits 50
            // below field_22790 / 2.
            class_4185 modGateButton = class_4185.method_46430(
                class_2561.method_43470("§6View Mod Requirements"),
                button -> {
                    if (this.field_22787 != null) {
                        this.field_22787.method_1507(new ModVerificationScreen(
                            ModGateClient.getLastRequiredMods(),
                            ModGateClient.getLastRequiredModVersions()
                        ));
                        // Cleared only after the screen is opened, so later disconnect screens
                        // show no button until the server sends another list.
                        ModGateClient.resetModScreenFlag();
                    }
                }
            ).method_46434(
                this.field_22789 / 2 - buttonWidth / 2, 
                this.field_22790 / 2 + 50, 
                buttonWidth, 
                buttonHeight
            ).method_46431();
            
            this.method_37063(modGateButton);
        }
    }
}
