package dev.renriro;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.Launcher;

/** Flat ranks in tooltips and on the stats screen, played on the shipped world through the stand-in loader with the mixins woven. */
class FlatRanksInGameTest {
    private static List<String> screen;

    @BeforeAll
    static void play() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Launcher.run(Path.of("stubs/world.txt"), new PrintStream(out, true, StandardCharsets.UTF_8));
        screen = out.toString(StandardCharsets.UTF_8).lines().map(String::trim).toList();
    }

    private static List<String> tooltip(String item) {
        int start = screen.indexOf("Tooltip of " + item + ":") + 1;
        int end = start;
        while (end < screen.size() && !screen.get(end).endsWith(":")) end++;
        return screen.subList(start, end);
    }

    @Test
    void itemLockLineComparesRankAgainstRank() {
        assertEquals("§cRequires Attack Power Level 7", tooltip("minecraft:iron_sword").get(3));
        assertEquals(List.of("Shield", "§aRequires Attack Power Level 4"), tooltip("minecraft:shield"));
        assertEquals(List.of("Bow", "§cRequires attribute_9 Level 12"), tooltip("minecraft:bow"));
    }

    @Test
    void statsScreenShowsSpentPointsPlusOne() {
        assertEquals(List.of("Vitality: 4", "Attack Power: 4"), screen.subList(screen.indexOf("Stats screen:") + 1, screen.size()));
    }

    @Test
    void loreRequirementsShowRanks() {
        assertEquals(List.of("Iron Sword", "Requires Vitality 6", "Vitality +3", "§cRequires Attack Power Level 7"),
                tooltip("minecraft:iron_sword"));
    }
}
