/*
 * Lets the player stats screen show a level from FlatAttributeLevel. A hook at the start of
 * renderAttributeRow stores the row's attribute id in a per-screen field, and a later hook in the
 * same method rewrites the value passed to number() using that id. The order matters, since the
 * second hook reads the id the first one set for that row.
 */
package dev.renriro.mixin;

import dev.renriro.FlatAttributeLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "tn.nightbeam.ras.client.gui.PlayerStatsGUIScreen", remap = false)
public abstract class PlayerStatsGUIScreenMixin {
    // Attribute id of the row being rendered, read later by the number display hook
    @Unique private int renriro$currentAttributeId = -1;

    @ModifyVariable(
        method = "renderAttributeRow",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0,
        require = 1,
        remap = false
    )
    private int renriro$captureAttributeId(int attributeId) {
        // The argument is returned unchanged, so the row renders with its original id.
        renriro$currentAttributeId = attributeId;
        return attributeId;
    }

    @ModifyArg(
        method = "renderAttributeRow",
        at = @At(
            value = "INVOKE",
            target = "Ltn/nightbeam/ras/client/gui/PlayerStatsGUIScreen;number(D)Ljava/lang/String;"
        ),
        index = 0,
        require = 1,
        remap = false
    )
    private double renriro$displayFlatLevel(double level) {
        return FlatAttributeLevel.displayLevel(this, renriro$currentAttributeId, level);
    }
}
