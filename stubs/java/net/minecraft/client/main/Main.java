// Stand-in for the Minecraft client's start (the game is not available here): boots the stand-in
// loader before any game class is loaded, then runs the typed-command client.
// Arguments: window width, height, GUI scale (default 1920 1080 3).
package net.minecraft.client.main;

import net.fabricmc.loader.impl.StandInLoader;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        StandInLoader.boot();
        StandInClient.run(args);
    }
}
