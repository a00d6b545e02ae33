// Stand-in for RAS's player stats screen: draws one text row per attribute, name and value.
package tn.nightbeam.ras.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.entity.Entity;
import tn.nightbeam.ras.util.AttributeManager;

public class PlayerStatsGUIScreen {
    private final Entity player;

    public PlayerStatsGUIScreen(Entity player) {
        this.player = player;
    }

    public List<String> render() {
        List<String> rows = new ArrayList<>();
        for (int attributeId : AttributeManager.getAllData().keySet()) renderAttributeRow(attributeId, rows);
        return rows;
    }

    private void renderAttributeRow(int attributeId, List<String> rows) {
        String name = AttributeManager.getAllData().get(attributeId).displayName;
        rows.add(name + ": " + number(AttributeManager.getAttributeValue(player, attributeId)));
    }

    private String number(double value) {
        return value == Math.rint(value) ? Long.toString((long) value) : Double.toString(value);
    }

    private AttributeManager.PlayerVariables variables() {
        return AttributeManager.getVariables(player);
    }
}
