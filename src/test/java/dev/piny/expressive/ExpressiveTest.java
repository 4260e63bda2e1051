/*
 * Drives the test server end to end: each test feeds console lines to Bukkit.main through
 * System.in and checks what the server printed to System.out. run supplies the given lines first,
 * then the lines a step returns, and the server stops when input runs out. Each test starts from
 * an empty plugins folder and port 0, so the server binds a free port.
 */
package dev.piny.expressive;

import static org.junit.jupiter.api.Assertions.*;

import dev.piny.pineLib.PineLib;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.*;

/** Runs the stand-in server in target/server. */
class ExpressiveTest {
    static final Path MODEL = Path.of("plugins/Expressive/expressive.bbmodel");

    interface Step {
        String run() throws IOException;
    }

    /** Once the server has read the lines, runs the step, then reads the lines it returns. */
    static String run(String lines, Step step) throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        // rest is built on the first read past the given lines, so the step runs once; after its
        // bytes are used up every read gives -1, which ends the server's input loop, so a step
        // returning "" stops the server at once.
        System.setIn(new SequenceInputStream(new ByteArrayInputStream((lines + "\n").getBytes()), new InputStream() {
            InputStream rest;

            public int read() throws IOException {
                rest = rest == null ? new ByteArrayInputStream(step.run().getBytes()) : rest;
                return rest.read();
            }
        }));
        // stdout is restored even if the server throws, so a failing assertion still prints
        // normally.
        try {
            Bukkit.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        return out.toString();
    }

    @BeforeEach
    void freshServer() throws IOException {
        // Bukkit reads this through Integer.getInteger("port", 25565); with 0 the listener gets a
        // free port, which Bukkit.getPort then reports.
        System.setProperty("port", "0");
        // Reverse order deletes files before their directories; createDirectories gives walk a
        // root to start from on the very first run.
        Files.walk(Files.createDirectories(Path.of("plugins"))).sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
    }

    @Test
    void freshServerCommandsDialogEmoteAndStop() throws Exception {
        // p1 joins with no permissions, so its reload is refused as unknown; p2 holds
        // expressive.use, sees the dialog built from the default emotes, and clicking dance plays
        // it, while stop plays _blank. The console lines print nothing.
        String out = run("expressive stop\njoin p1\nrun p1 expressive reload\njoin p2 expressive.use\nrun p2 expressive dialog play"
                + "\nclick p2 dance\nrun p2 expressive stop\nexpressive dialog play", () -> "");
        assertEquals("""
                [Datapack] provided: {"pack":{"pack_format":81,"description":"Expressive"}}
                [p1] Unknown or incomplete command: expressive reload
                [p2] dialog Emotes: [wave (Play the wave emote) -> expressive:emote/wave] [dance (Play the dance emote) -> expressive:emote/dance]
                [BetterModel] p2 plays expressive/dance
                [BetterModel] p2 plays expressive/_blank
                """, out.replaceAll(".*resource pack.*\n", ""));
    }

    @Test
    void reloadReplacesEmotesAndStopsWithoutModelWhichBootstrapKeeps() throws Exception {
        // The step runs after startup has saved the default config, then edits config and model
        // and reloads.
        String out = run("", () -> {
            Files.writeString(MODEL.resolveSibling("config.yml"), "emotes: [wave, dance, bow]");
            Files.writeString(MODEL, "edited");
            return "expressive reload\njoin p expressive.use\nrun p expressive dialog play";
        });
        // The edited config gives 3 emotes and an extra bow button, and BetterModel's reload picks
        // up the one copied model.
        assertTrue(out.contains("[2/4] 3 emotes") && out.contains("[4/4] Reloading BetterModel...\n[BetterModel] reloaded 1 ")
                && out.contains("emote/bow]"), out);
        // This second start reuses the first one's files, since freshServer only runs before each
        // test.
        out = run("", () -> {
            Files.delete(MODEL);
            return "expressive reload";
        });
        // With the model deleted, reload stops at the missing-file message, and the copy made
        // earlier still holds the edited text.
        assertTrue(out.endsWith("directory...\nexpressive.bbmodel not found in plugin folder\n"), out);
        assertEquals("edited", Files.readString(Path.of("plugins/BetterModel/players/expressive.bbmodel")));
    }

    @Test
    void packIsSentServedAndRemovedAtDisable() throws Exception {
        Path zip = Path.of("plugins/BetterModel/build.zip");
        String url = "http://localhost:%d/expressive/bettermodel/pack.zip";
        String out = run("join p", () -> {
            URLConnection pack = new URL(url.formatted(Bukkit.getPort())).openConnection();
            assertEquals("application/zip", pack.getContentType());
            assertArrayEquals(Files.readAllBytes(zip), pack.getInputStream().readAllBytes());
            // Routes match on the exact path, so appending x to the pack URL gives 404.
            assertEquals(404, ((HttpURLConnection) new URL(pack.getURL() + "x").openConnection()).getResponseCode());
            return "";
        });
        // The join message carries the URL with the bound port, the SHA-1 of build.zip in hex, a
        // fixed id and required=true.
        assertTrue(out.contains("[p] resource pack " + url.formatted(Bukkit.getPort()) + " sha1=" + HexFormat.of().formatHex(
                MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(zip))) + " id=e5af6ef4-be76-4d43-879e-c72a9e32456a required=true"), out);
        // After stop, onDisable has removed the pack's route.
        assertTrue(PineLib.HTTP_ROUTES.isEmpty());
    }
}
