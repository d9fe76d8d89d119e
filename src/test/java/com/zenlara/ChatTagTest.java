/*
 * Checks that a chat message gets a tier tag spliced in front of a matched player name while every
 * original style survives, that an online player is tagged in preference to an earlier cached
 * ranked name, and that text with no ranked name, or a disabled mod, leaves the message as it was.
 * Each test starts after a fresh cache refresh, with the mod and kit icon on, the HIGHEST kit
 * selected and Steve online.
 */
package com.zenlara;

import static com.zenlara.HostSession.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenlara.config.ModConfig;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.main.StandInClient;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class ChatTagTest {
    /**
     * Steve's tag as this class's setup configures it: an icon glyph, his tier label in its
     * colour, a grey bar and a space.
     */
    static final String STEVE_TAG = "{font=zenlara:icons #FFFFFF}U+F002{/} {#868B93}LT2{/} {#AAAAAA}|{/} ";

    final ModConfig config = ZenlaRaClient.getInstance().config();

    @BeforeEach
    void joinWithSteve() throws Exception {
        HostSession.refreshNow();
        config.enabled = config.showKitIcon = true;
        config.selectedKit = ModConfig.KitSelection.HIGHEST;
        run("join " + TagJobsTest.STEVE);
    }

    @Test
    void onlinePlayerNameGetsTheTagAndEveryStyleIsKept() {
        List<Component> chat = Minecraft.getInstance().gui.getChat().lines();
        // The chat list is emptied first so that get(0) below is this test's message.
        chat.clear();
        // The name sits inside the unstyled middle sibling, so the expected text splits that
        // sibling into "<", "Steve" and "> hi", each keeping the green it inherits, with the tag
        // in between; the last sibling keeps its bold on top of the green.
        Minecraft.getInstance().gui.getChat().addMessage(Component.literal("[Guild] ").setStyle(Style.EMPTY.withColor(0x55FF55))
                .append(Component.literal("<Steve> hi"))
                .append(Component.literal(" orrin").setStyle(Style.EMPTY.withBold(true))));
        assertEquals("{#55FF55}[Guild] {/}{#55FF55}<{/}" + STEVE_TAG + "{#55FF55}Steve{/}{#55FF55}> hi{/}{#55FF55 bold} orrin{/}",
                StandInClient.show(chat.get(0)));
    }

    @Test
    void onlinePlayersComeFirstThenCachedRankedPlayers() {
        // Orrin is a cached ranked name and comes earlier in the text, yet only the online Steve
        // is tagged; the next assertion tags Orrin once no online name is present.
        assertEquals("chat Orrin: gg <" + STEVE_TAG + "Steve>", run("chat Orrin: gg <Steve>").get(0));
        assertEquals("chat {font=zenlara:icons #FFFFFF}U+F00B{/} {#54FCFC}HT1{/} {#AAAAAA}|{/} Orrin wins",
                run("chat Orrin wins").get(0));
    }

    @Test
    void messagesWithoutARankedNameOrWithTheModOffStayUnchanged() {
        // Nothing is tagged here: "Steven" holds Steve only inside a longer word.
        assertEquals("chat Tamsin and Steven say hi", run("chat Tamsin and Steven say hi").get(0));
        // The setup turns this back on before the next test.
        config.enabled = false;
        assertEquals("chat <Steve> hi", run("chat <Steve> hi").get(0));
    }
}
