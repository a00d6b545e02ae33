// Stand-in for RAS's ItemLockTooltipHelper: adds the requirement line of each item-lock entry for the item.
package tn.nightbeam.ras.util;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;

public final class ItemLockTooltipHelper {
    /** Entries of the form [item]ID[itemEnd][attribute]N[attributeEnd][level]V[levelEnd]. */
    public static final List<String> ITEM_LOCKS = new ArrayList<>();

    private ItemLockTooltipHelper() {
    }

    public static void appendTooltip(ItemStack stack, Entity player, List<Component> tooltip) {
        for (String entry : ITEM_LOCKS) {
            if (!entry.contains("[item]" + stack.getId() + "[itemEnd]")) continue;
            int attributeId = (int) parseDoubleBetween(entry, "[attribute]", "[attributeEnd]");
            double level = parseDoubleBetween(entry, "[level]", "[levelEnd]");
            AttributeManager.AttributeData data = AttributeManager.getAllData().get(attributeId);
            String name = data != null ? data.displayName : "attribute_" + attributeId;
            boolean met = AttributeManager.getAttributeValue(player, attributeId) >= level;
            String shown = level == Math.rint(level) ? Long.toString((long) level) : Double.toString(level);
            tooltip.add(Component.literal((met ? "§a" : "§c") + "Requires " + name + " Level " + shown));
        }
    }

    private static double parseDoubleBetween(String text, String start, String end) {
        int from = text.indexOf(start);
        int to = text.indexOf(end);
        if (from < 0 || to < 0) return 0.0D;
        try {
            return Double.parseDouble(text.substring(from + start.length(), to).trim());
        } catch (NumberFormatException ignored) {
            return 0.0D;
        }
    }
}
