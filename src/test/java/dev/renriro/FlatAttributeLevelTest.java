package dev.renriro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Map;

import org.junit.jupiter.api.Test;

class FlatAttributeLevelTest {
    @Test
    void fallsBackToRasLevelWithoutVariablesOrPoints() {
        Object noPoints = new Object() {
            Object variables() {
                return new Object() {
                    final Map<String, Double> attributePoints = null;
                };
            }
        };
        assertEquals(2.5, FlatAttributeLevel.displayLevel(new Object(), 2, 2.5));
        assertEquals(2.5, FlatAttributeLevel.displayLevel(noPoints, 2, 2.5));
        assertEquals(2.5, FlatAttributeLevel.displayLevel(noPoints, 0, 2.5));
    }
}
