// Stand-in for Minecraft's ItemStack: an item id, its name and its lore lines.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import tn.nightbeam.ras.util.ItemLockTooltipHelper;

public class ItemStack {
    private final String id;
    private final String name;
    private final List<String> lore;

    public ItemStack(String id, String name, List<String> lore) {
        this.id = id;
        this.name = name;
        this.lore = lore;
    }

    public String getId() {
        return id;
    }

    public List<Component> getTooltipLines(Entity player) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.literal(name));
        for (String line : lore) lines.add(Component.literal(line));
        // NeoForge posts its tooltip event here; RAS answers it with the item-lock line
        ItemLockTooltipHelper.appendTooltip(this, player, lines);
        return lines;
    }
}
