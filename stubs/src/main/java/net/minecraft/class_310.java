package net.minecraft;

import dev.telvanor.host.GameServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;

import org.lwjgl.glfw.GLFW;

/**
 * Stand-in for Minecraft's client singleton (intermediary class_310): only what TelvaNor calls,
 * plus join/disconnect, tick (tasks, world time, END_CLIENT_TICK, one recorded frame), players
 * and GLFW input routing (screen, else key bindings).
 */
public class class_310 {
    private static volatile class_310 instance;

    public volatile class_746 field_1724;
    public volatile class_638 field_1687;
    public volatile class_437 field_1755;
    public volatile class_239 field_1765;
    /**
     * Taken from the telvanor.gameDir system property, default run under the working directory,
     * not from the game's launch arguments.
     */
    public final File field_1697 = new File(System.getProperty("telvanor.gameDir", "run")).getAbsoluteFile();
    public final class_757 field_1773 = new class_757();
    public final class_327 field_1772 = new class_327();

    private final class_1041 window;
    private final class_9779 tickCounter = new class_9779();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private volatile class_634 connection;
    private volatile class_642 serverEntry;
    private volatile List<String> lastFrame = List.of();
    private int mouseButtonDown = -1;

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
        long h = window.method_4490();
        GLFW.glfwSetKeyCallback(h, (w, key, scancode, action, mods) -> onKey(key, scancode, action, mods));
        GLFW.glfwSetMouseButtonCallback(h, (w, button, action, mods) -> onMouseButton(button, action));
        GLFW.glfwSetCursorPosCallback(h, (w, x, y) -> onCursor(x, y));
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_634 method_1562() {
        return connection;
    }

    public class_1041 method_22683() {
        return window;
    }

    public class_642 method_1558() {
        return serverEntry;
    }

    public class_9779 method_61966() {
        return tickCounter;
    }

    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Shows the screen (init with the scaled window size); null closes it. */
    public void method_1507(class_437 screen) {
        // The old screen gets no removed() call and null only closes it, where the game opens the
        // title screen when no world is loaded.
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.getScaledWidth(), window.getScaledHeight());
        }
    }

    // ---- Runs and tests ----

    /** Joins the game server: world, local player (system property telvanor.player), connection, server entry; fires JOIN. */
    public void join(GameServer server) {
        String name = System.getProperty("telvanor.player", "Player");
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        field_1687 = new class_638();
        field_1724 = new class_746(uuid, name);
        field_1687.addPlayer(field_1724);
        serverEntry = new class_642("Server", System.getProperty("telvanor.serverAddress", "localhost"));
        connection = new class_634(server, uuid, name);
        connection.addListEntry(uuid, name);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, ClientPlayNetworking::send, this);
    }

    /** Fires DISCONNECT, closes the connection and drops world, player, crosshair target and server entry. */
    public void disconnect() {
        class_634 c = connection;
        if (c == null) {
            return;
        }
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(c, this);
        c.close();
        connection = null;
        serverEntry = null;
        field_1765 = null;
        field_1724 = null;
        field_1687 = null;
    }

    /** Adds another player to the world and the player list (offline-mode uuid from the name). */
    public class_745 addPlayer(String name, double x, double y, double z) {
        class_745 player = new class_745(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
        player.setPos(x, y, z);
        field_1687.addPlayer(player);
        connection.addListEntry(player.method_5667(), name);
        return player;
    }

    public void removePlayer(UUID uuid) {
        field_1687.removePlayer(uuid);
        connection.removeListEntry(uuid);
    }

    /** One client tick: GLFW events, queued tasks, world time, END_CLIENT_TICK, then one frame. */
    public void tick() {
        window.poll();
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        if (field_1687 != null) {
            field_1687.tick();
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
        // Exactly one frame is drawn per tick, while the game renders frames apart from its fixed
        // tick rate.
        render();
    }

    /** What the last frame drew, one line per draw. */
    public List<String> lastFrame() {
        return lastFrame;
    }

    private void render() {
        List<String> log = new ArrayList<>();
        int w = window.getScaledWidth();
        int h = window.getScaledHeight();
        float delta = tickCounter.method_60637(false);
        if (field_1724 != null && field_1687 != null) {
            field_1773.method_19418().update(field_1724, delta);
            WorldRenderEvents.AFTER_ENTITIES.invoker().afterEntities(new WorldRenderContext(new class_4587(), new class_4597(log)));
            HudRenderCallback.EVENT.invoker().onHudRender(new class_332(log, w, h), tickCounter);
        }
        class_437 screen = field_1755;
        if (screen != null) {
            double[] mouse = window.cursor();
            class_332 ctx = new class_332(log, w, h);
            screen.method_25420(ctx, (int) mouse[0], (int) mouse[1], delta);
            screen.method_25394(ctx, (int) mouse[0], (int) mouse[1], delta);
        }
        lastFrame = List.copyOf(log);
    }

    private void onKey(int key, int scancode, int action, int mods) {
        class_437 screen = field_1755;
        if (screen != null) {
            // Presses and repeats reach the screen but releases do not, where the game passes
            // releases to the screen's key-release handler.
            if (action != GLFW.GLFW_RELEASE) {
                screen.method_25404(new class_11908(key, scancode, mods));
            }
        } else if (action == GLFW.GLFW_PRESS) {
            class_304.onPressed(class_3675.class_307.field_1668, key);
        }
    }

    private void onMouseButton(int button, int action) {
        double[] mouse = window.cursor();
        class_437 screen = field_1755;
        if (action == GLFW.GLFW_PRESS) {
            mouseButtonDown = button;
            if (screen != null) {
                screen.click(mouse[0], mouse[1], button);
            } else {
                class_304.onPressed(class_3675.class_307.field_1672, button);
            }
        } else if (action == GLFW.GLFW_RELEASE) {
            mouseButtonDown = -1;
            if (screen != null) {
                screen.release(mouse[0], mouse[1], button);
            }
        }
    }

    private void onCursor(double x, double y) {
        class_437 screen = field_1755;
        if (screen != null && mouseButtonDown >= 0) {
            screen.drag(x, y, mouseButtonDown);
        }
    }
}
