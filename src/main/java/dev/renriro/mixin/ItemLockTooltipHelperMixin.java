/*
 * Reroutes the number parsing and attribute lookup inside ItemLockTooltipHelper.appendTooltip
 * through ItemLockFlatBridge, so the tooltip shows whatever values the bridge returns.
 */
package dev.renriro.mixin;

import dev.renriro.ItemLockFlatBridge;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

@Mixin(targets = "tn.nightbeam.ras.util.ItemLockTooltipHelper", remap = false)
public abstract class ItemLockTooltipHelperMixin {
    /**
     * require = 2 makes mixin application fail unless at least two parseDoubleBetween calls in
     * appendTooltip are matched, and every matched call is replaced by this method with the same
     * text, prefix and suffix.
     */
    @Redirect(
        method = "appendTooltip",
        at = @At(
            value = "INVOKE",
            target = "Ltn/nightbeam/ras/util/ItemLockTooltipHelper;parseDoubleBetween(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)D"
        ),
        require = 2,
        remap = false
    )
    private static double renriro$parseItemLockNumber(String text, String prefix, String suffix) {
        return ItemLockFlatBridge.parseAndMaybeConvert(text, prefix, suffix);
    }

    /**
     * At least one getAttributeValue call must match, and the entity and attribute id pass to the
     * bridge unchanged.
     */
    @Redirect(
        method = "appendTooltip",
        at = @At(
            value = "INVOKE",
            target = "Ltn/nightbeam/ras/util/AttributeManager;getAttributeValue(Lnet/minecraft/world/entity/Entity;I)D"
        ),
        require = 1,
        remap = false
    )
    private static double renriro$getPlayerFlatValue(Entity entity, int attributeId) {
        return ItemLockFlatBridge.getPlayerFlatValue(entity, attributeId);
    }
}
