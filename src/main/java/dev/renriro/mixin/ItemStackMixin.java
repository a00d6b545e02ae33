package dev.renriro.mixin;

import dev.renriro.RequirementTextConverter;

import java.util.List;

import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.item.ItemStack", remap = false)
public abstract class ItemStackMixin {
    // Rewrites raw attribute values in tooltip lines as flat ranks
    @Inject(method = "getTooltipLines", at = @At("RETURN"), require = 1, remap = false)
    private void renriro$convertRequirementText(CallbackInfoReturnable<List<Component>> callback) {
        List<Component> lines = callback.getReturnValue();
        for (int index = 0; index < lines.size(); index++) {
            String text = lines.get(index).getString();
            String converted = RequirementTextConverter.convert(text);
            if (!text.equals(converted)) lines.set(index, Component.literal(converted));
        }
    }
}
