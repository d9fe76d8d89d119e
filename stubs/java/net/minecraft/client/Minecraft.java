// Stand-in for the Minecraft client (the game is not available here): the parts the mod calls,
// plus a tick that the stand-in client drives.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.resources.SkinManager;
import net.minecraft.server.Services;
import net.minecraft.server.players.NameToIdCache;

public class Minecraft {
    private static Minecraft instance;

    public final Gui gui = new Gui(this);
    public final Font font = new Font();
    private final Window window;
    private final Services services = new Services(new NameToIdCache());
    private final SkinManager skinManager = new SkinManager();
    private final EntityModelSet entityModels = new EntityModelSet();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile ClientPacketListener connection;

    public Minecraft(Window window) {
        this.window = window;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public Window getWindow() {
        return window;
    }

    /** Null while not connected to a server. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    public Services services() {
        return services;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public EntityModelSet getEntityModels() {
        return entityModels;
    }

    /** Queues a task for the client thread; {@link #tick()} runs it. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** One client tick: the open screen's tick, then the queued tasks. */
    public void tick() {
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }
}
