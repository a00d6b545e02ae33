package dev.renriro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import tn.nightbeam.ras.util.AttributeManager;

class ItemLockFlatBridgeTest {
    @Test
    void requiredRankRoundsUpAndCurrentRankRoundsDown() {
        assertEquals(7.0, ItemLockFlatBridge.requiredRank(4.0, 1.0, 0.5));
        assertEquals(8.0, ItemLockFlatBridge.requiredRank(4.1, 1.0, 0.5));
        assertEquals(7.0, ItemLockFlatBridge.currentRank(4.0, 1.0, 0.5));
        assertEquals(6.0, ItemLockFlatBridge.currentRank(3.9, 1.0, 0.5));
    }

    @Test
    void valuesBelowInitValueAreRankOneAndNoIncrementGivesNoRank() {
        assertEquals(1.0, ItemLockFlatBridge.requiredRank(0.5, 1.0, 0.5));
        assertEquals(1.0, ItemLockFlatBridge.currentRank(0.5, 1.0, 0.5));
        assertEquals(Double.NaN, ItemLockFlatBridge.requiredRank(4.0, 1.0, 0.0));
        assertEquals(Double.NaN, ItemLockFlatBridge.currentRank(4.0, 1.0, -0.5));
    }

    @Test
    void onlyTheLevelValueIsConverted() {
        AttributeManager.getAllData().put(2, new AttributeManager.AttributeData(2, "Attack Power", 1.0, 0.5));
        String entry = "[item]minecraft:iron_sword[itemEnd][attribute]2[attributeEnd][level]4[levelEnd]";
        assertEquals(2.0, ItemLockFlatBridge.parseAndMaybeConvert(entry, "[attribute]", "[attributeEnd]"));
    }
}
