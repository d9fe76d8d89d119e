package com.zenlara;

import com.mojang.blaze3d.platform.Window;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.StandInClient;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

import standin.tierapi.TierApiServer;

/**
 * Starts the stand-in tier API (pages of 2) and boots the mod through the stand-in loader before
 * any test class is loaded, then gives the tests the stand-in client at 1920x1080, GUI scale 3.
 */
public class HostSession implements LauncherSessionListener {
    static final List<String> API_LOG = new CopyOnWriteArrayList<>();
    static Path gameDir;
    static StandInClient client;

    @Override
    public void launcherSessionOpened(LauncherSession session) {
        if (client != null) return;
        try {
            gameDir = Files.createTempDirectory("zenlara-game");
            Files.createDirectories(gameDir.resolve("config"));
            Files.writeString(gameDir.resolve("config/zenlara.json"),
                    "{\"cacheDurationMinutes\": 5, \"tierColors\": {\"HT3\": 1193046}}");
            TierApiServer api = TierApiServer.start(Path.of("stubs/players.json"), 0, 2, API_LOG::add);
            System.setProperty("zenlara.apiBase", "http://127.0.0.1:" + api.port());
            System.setProperty("standin.gameDir", gameDir.toString());
            StandInLoader.boot();
            client = new StandInClient(new Minecraft(new Window(1920, 1080, 3)));
        } catch (Exception e) {
            throw new IllegalStateException("The stand-in host did not start", e);
        }
    }

    /** Runs one stand-in client command and returns what it printed. */
    static List<String> run(String command) {
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        try {
            client.command(command, new PrintStream(printed, true, StandardCharsets.UTF_8));
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return printed.toString(StandardCharsets.UTF_8).lines().toList();
    }

    /** Clicks the middle of the last widget on screen whose frame line contains {@code text}. */
    static List<String> click(String text) {
        String line = client.frame().stream().filter(l -> l.contains(text)).reduce((a, b) -> b)
                .orElseThrow(() -> new AssertionError("nothing on screen shows " + text));
        Matcher rect = Pattern.compile("@(-?\\d+),(-?\\d+) (\\d+)x(\\d+)$").matcher(line);
        if (!rect.find()) throw new AssertionError("no rectangle in " + line);
        double x = Integer.parseInt(rect.group(1)) + Integer.parseInt(rect.group(3)) / 2.0;
        double y = Integer.parseInt(rect.group(2)) + Integer.parseInt(rect.group(4)) / 2.0;
        return run("click " + x + " " + y);
    }

    static boolean searched(String name) {
        return API_LOG.stream().anyMatch(line -> line.startsWith("GET /tiers/search?q=" + name + "&"));
    }

    /** Runs one whole refresh of the mod's own, after any refresh already in flight. */
    static void refreshNow() throws Exception {
        CompletableFuture<Void> refresh;
        while ((refresh = ZenlaRaClient.getInstance().apiClient().refreshAsync()).isDone()) Thread.sleep(20);
        refresh.get();
    }

    /** Runs client ticks until the condition holds, for at most 10 seconds. */
    static void await(BooleanSupplier condition) {
        for (int tick = 0; tick < 200 && !condition.getAsBoolean(); tick++) run("wait 0.05");
        if (!condition.getAsBoolean()) throw new AssertionError("condition not met in 10 s");
    }
}
