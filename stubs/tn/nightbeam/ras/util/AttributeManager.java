// Stand-in for RAS's AttributeManager: the attributes' data and each player's raw values and spent points.
package tn.nightbeam.ras.util;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;

public final class AttributeManager {
    private static final Map<Integer, AttributeData> DATA = new LinkedHashMap<>();
    private static final Map<Entity, PlayerVariables> PLAYERS = new HashMap<>();

    private AttributeManager() {
    }

    public static Map<Integer, AttributeData> getAllData() {
        return DATA;
    }

    public static PlayerVariables getVariables(Entity player) {
        return PLAYERS.computeIfAbsent(player, ignored -> new PlayerVariables());
    }

    public static double getAttributeValue(Entity player, int attributeId) {
        return getVariables(player).attributeValues.getOrDefault("attribute_" + attributeId, 0.0D);
    }

    public static final class AttributeData {
        public final int attributeId;
        public final String displayName;
        public final double initValue;
        public final double baseIncrement;

        public AttributeData(int attributeId, String displayName, double initValue, double baseIncrement) {
            this.attributeId = attributeId;
            this.displayName = displayName;
            this.initValue = initValue;
            this.baseIncrement = baseIncrement;
        }
    }

    public static final class PlayerVariables {
        public final Map<String, Double> attributePoints = new HashMap<>();
        public final Map<String, Double> attributeValues = new HashMap<>();
    }
}
