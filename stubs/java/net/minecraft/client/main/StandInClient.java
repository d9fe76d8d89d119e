// Stand-in for the Minecraft client (the game is not available here): takes typed commands, one a
// line, does what the game would do and prints what it would show. Styled text prints as
// {#RRGGBB bold font=...}text{/}; private-use glyphs print as U+XXXX.
package net.minecraft.client.main;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.Window;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.impl.StandInLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FontDescription;
import net.minecraft.network.chat.Style;
import net.minecraft.world.entity.player.Player;

public final class StandInClient {
    private static final String HELP = "commands: join NAME[:UUID] ... | tab | chat TEXT | menu | click X Y"
            + " | type TEXT | backspace [N] | wait SECONDS | quit";

    private final Minecraft minecraft;
    private final PlayerTabOverlay tabList = new PlayerTabOverlay();
    private final List<PlayerInfo> online = new ArrayList<>();
    private final List<Player> players = new ArrayList<>();

    public StandInClient(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    static void run(String[] args) throws Exception {
        int width = args.length > 0 ? Integer.parseInt(args[0]) : 1920;
        int height = args.length > 1 ? Integer.parseInt(args[1]) : 1080;
        double guiScale = args.length > 2 ? Double.parseDouble(args[2]) : 3;
        StandInClient client = new StandInClient(new Minecraft(new Window(width, height, guiScale)));
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && client.command(line.trim(), System.out)) {
            System.out.flush();
        }
        if (line == null) client.command("quit", System.out);
    }

    /** Runs one command; false once the client has quit. */
    public boolean command(String line, PrintStream out) throws InterruptedException {
        String[] words = line.split("\\s+");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "join" -> join(words, out);
            case "tab" -> {
                for (int i = 0; i < online.size(); i++) {
                    out.println("tab  " + show(tabList.getNameForDisplay(online.get(i))));
                    out.println("head " + show(players.get(i).getDisplayName()));
                }
            }
            case "chat" -> {
                minecraft.gui.getChat().addMessage(Component.literal(rest));
                List<Component> lines = minecraft.gui.getChat().lines();
                out.println("chat " + show(lines.get(lines.size() - 1)));
            }
            case "menu" -> {
                // Unlike Mod Menu, which reaches a mod's config screen from its mod list, this
                // opens the first modmenu entrypoint's screen at once, with the open screen as its
                // parent.
                ModMenuApi api = StandInLoader.entrypoints("modmenu", ModMenuApi.class).get(0);
                minecraft.gui.setScreen(api.getModConfigScreenFactory().create(screen));
                printFrame(out);
            }
            case "click" -> {
                if (screen != null) {
                    // Each click is a left-button press and release at one point with no
                    // modifiers, and a double click never occurs, where the game sends these as
                    // separate mouse events.
                    var event = new MouseButtonEvent(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                            new MouseButtonInfo(0, 0));
                    screen.mouseClicked(event, false);
                    screen.mouseReleased(event);
                }
                printFrame(out);
            }
            case "type", "backspace" -> {
                if (screen != null && screen.getFocused() instanceof EditBox box) {
                    if (words[0].equals("type")) {
                        rest.codePoints().forEach(c -> box.insertText(Character.toString(c)));
                    } else {
                        for (int i = rest.isEmpty() ? 1 : Integer.parseInt(rest); i > 0; i--) box.deleteLast();
                    }
                } else {
                    out.println("no text field has the focus");
                }
                printFrame(out);
            }
            case "wait" -> {
                // Unlike the game, which ticks by itself 20 times a second, time passes here only
                // during wait: 0.05 s rounds to 1 tick, and each tick is followed by a 50 ms
                // sleep.
                for (long tick = Math.round(Double.parseDouble(words[1]) * 20); tick > 0; tick--) {
                    minecraft.tick();
                    Thread.sleep(50);
                }
                if (minecraft.gui.screen() != null) printFrame(out);
            }
            case "quit" -> {
                for (var listener : ClientLifecycleEvents.CLIENT_STOPPING.listeners()) {
                    listener.onClientStopping(minecraft);
                }
                return false;
            }
            default -> out.println(HELP);
        }
        return true;
    }

    private void join(String[] words, PrintStream out) {
        online.clear();
        players.clear();
        for (int i = 1; i < words.length; i++) {
            String[] nameAndId = words[i].split(":", 2);
            UUID id = nameAndId.length > 1
                    ? UUID.fromString(nameAndId[1].replaceFirst("^(.{8})(.{4})(.{4})(.{4})(.{12})$", "$1-$2-$3-$4-$5"))
                    : UUID.nameUUIDFromBytes(("OfflinePlayer:" + nameAndId[0]).getBytes(StandardCharsets.UTF_8));
            GameProfile profile = new GameProfile(id, nameAndId[0]);
            online.add(new PlayerInfo(profile));
            players.add(new Player(profile));
            minecraft.services().nameToIdCache().add(profile);
        }
        ClientPacketListener connection = new ClientPacketListener(List.copyOf(online));
        minecraft.setConnection(connection);
        for (var listener : ClientPlayConnectionEvents.JOIN.listeners()) {
            // Fabric API hands JOIN listeners a packet sender; here they get null.
            listener.onPlayReady(connection, null, minecraft);
        }
        out.println("joined a server with " + online.size() + " players online");
    }

    /** The open screen as drawn: one line a widget or filled rectangle, in native GUI coordinates. */
    public List<String> frame() {
        Screen screen = minecraft.gui.screen();
        if (screen == null) return List.of();
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        // The frame is drawn with the mouse at -1,-1 and a delta of 0, where the game passes the
        // real cursor position and frame time.
        screen.extractRenderState(graphics, -1, -1, 0f);
        return graphics.frame();
    }

    private void printFrame(PrintStream out) {
        Screen screen = minecraft.gui.screen();
        out.println(screen == null ? "(no screen open)" : "screen " + screen.title.getString());
        frame().forEach(line -> out.println("  " + line));
    }

    public static String show(Component text) {
        StringBuilder shown = new StringBuilder();
        text.visit((style, piece) -> {
            List<String> marks = new ArrayList<>();
            if (style.getFont() instanceof FontDescription.Resource font) marks.add("font=" + font.id());
            if (style.getColor() != null) marks.add(String.format("#%06X", style.getColor().value()));
            if (style.isBold()) marks.add("bold");
            StringBuilder glyphs = new StringBuilder();
            piece.codePoints().forEach(c -> glyphs.append(c >= 0xE000 && c <= 0xF8FF
                    ? String.format("U+%04X", c) : Character.toString(c)));
            if (!piece.isEmpty()) {
                shown.append(marks.isEmpty() ? glyphs : "{" + String.join(" ", marks) + "}" + glyphs + "{/}");
            }
            return Optional.empty();
        }, Style.EMPTY);
        return shown.toString();
    }
}
