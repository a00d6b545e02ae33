// Stand-in for the game itself: sets up RAS and one player from a world file, then prints each item's
// tooltip and the stats screen's rows as the player would see them.
package standin.game;

import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import tn.nightbeam.ras.client.gui.PlayerStatsGUIScreen;
import tn.nightbeam.ras.util.AttributeManager;
import tn.nightbeam.ras.util.ItemLockTooltipHelper;

public final class Host {
    private Host() {
    }

    public static void run(Path world, PrintStream out) throws IOException {
        AttributeManager.getAllData().clear();
        ItemLockTooltipHelper.ITEM_LOCKS.clear();
        Entity player = new Entity();
        AttributeManager.PlayerVariables variables = AttributeManager.getVariables(player);
        List<ItemStack> items = new ArrayList<>();
        for (String line : Files.readAllLines(world)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] fields = line.split("\\|");
            switch (fields[0]) {
                case "attribute" -> {
                    int id = Integer.parseInt(fields[1]);
                    AttributeManager.getAllData().put(id, new AttributeManager.AttributeData(
                            id, fields[2], Double.parseDouble(fields[3]), Double.parseDouble(fields[4])));
                }
                case "player" -> {
                    variables.attributeValues.put("attribute_" + fields[1], Double.parseDouble(fields[2]));
                    variables.attributePoints.put("attribute_" + fields[1], Double.parseDouble(fields[3]));
                }
                case "lock" -> ItemLockTooltipHelper.ITEM_LOCKS.add(fields[1]);
                case "item" -> items.add(new ItemStack(
                        fields[1], fields[2], Arrays.asList(fields).subList(3, fields.length)));
                default -> throw new IOException("Unknown world line: " + line);
            }
        }
        for (ItemStack item : items) {
            out.println("Tooltip of " + item.getId() + ":");
            for (Component line : item.getTooltipLines(player)) out.println("  " + line.getString());
        }
        out.println("Stats screen:");
        for (String row : new PlayerStatsGUIScreen(player).render()) out.println("  " + row);
    }
}
