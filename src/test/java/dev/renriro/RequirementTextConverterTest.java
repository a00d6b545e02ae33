package dev.renriro;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import tn.nightbeam.ras.util.AttributeManager;
import tn.nightbeam.ras.util.AttributeManager.AttributeData;

class RequirementTextConverterTest {
    @BeforeAll
    static void attributes() {
        AttributeManager.getAllData().put(1, new AttributeData(1, "Vitality", 20.0, 2.0));
        AttributeManager.getAllData().put(2, new AttributeData(2, "Attack Power", 1.0, 0.5));
        AttributeManager.getAllData().put(3, new AttributeData(3, "Attack Speed", 1.0, 0.0));
        AttributeManager.getAllData().put(4, new AttributeData(4, "İnsight", 10.0, 5.0));
    }

    private static void assertConverted(String expected, String text) {
        assertEquals(expected, RequirementTextConverter.convert(text));
    }

    @Test
    void numbersAfterRankOrLevelLabelsAreLeft() {
        assertConverted("Requires Vitality Level 30", "Requires Vitality Level 30");
        assertConverted("Requires Vitality rank 30", "Requires Vitality rank 30");
    }

    @Test
    void outsideRequirementsOnlyBareValuesRightAfterTheNameConvert() {
        assertConverted("Vitality: 6", "Vitality: 30");
        assertConverted("Vitality = 6", "Vitality = 30");
        assertConverted("Vitality +3", "Vitality +3");
        assertConverted("Vitality bonus 30", "Vitality bonus 30");
    }

    @Test
    void formattingCodesStayAndTheirDigitsAreNeverConverted() {
        assertConverted("§4Requires Vitality §26", "§4Requires Vitality §230");
    }

    @Test
    void eachAttributeConvertsWithinItsOwnPart() {
        assertConverted("Requires Vitality 6, Attack Power 7", "Requires Vitality 30, Attack Power 4");
    }

    @Test
    void capitalsThatLowerToTwoCharactersKeepTheOffsets() {
        assertConverted("İ Requires Vitality 6", "İ Requires Vitality 30");
        assertConverted("Requires İnsight 5", "Requires İnsight 30");
    }

    @Test
    void attributesWithoutValidIncrementAndTextWithoutDigitsAreLeft() {
        assertConverted("Requires Attack Speed 5", "Requires Attack Speed 5");
        String noDigit = "Requires Vitality";
        assertSame(noDigit, RequirementTextConverter.convert(noDigit));
    }
}
