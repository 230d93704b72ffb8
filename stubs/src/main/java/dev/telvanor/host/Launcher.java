package dev.telvanor.host;

import java.io.IOException;
import java.util.List;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1041;
import net.minecraft.class_310;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Example host launcher: game server stand-in on loopback, the Minecraft stand-in with its GLFW
 * window, the mod's client entrypoints, CLIENT_STARTED, JOIN, then 20 ticks a second until the
 * window closes or {@code telvanor.duration} seconds (0 = no limit) run out.
 */
public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("telvanor");

    private Launcher() {}

    /** A booted run: the client stand-in and the game server it joined. */
    public record Run(class_310 client, GameServer server) {
    }

    /** Everything before the tick loop; the client has joined the server when this returns. */
    public static Run boot() throws IOException {
        String provider = "dev.telvanor.host.sound.StubMixerProvider";
        if (System.getProperty("javax.sound.sampled.TargetDataLine") == null) {
            System.setProperty("javax.sound.sampled.TargetDataLine", provider);
        }
        if (System.getProperty("javax.sound.sampled.SourceDataLine") == null) {
            System.setProperty("javax.sound.sampled.SourceDataLine", provider);
        }
        GameServer server = GameServer.start();
        class_310 client = new class_310(new class_1041());
        for (String name : FabricLoader.getInstance().getEntrypointClassNames("client")) {
            LOG.info("Client entrypoint {}", name);
        }
        for (ClientModInitializer init : FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class)) {
            init.onInitializeClient();
        }
        ClientLifecycleEvents.CLIENT_STARTED.invoker().onClientStarted(client);
        client.join(server);
        LOG.info("Joined as {}", client.field_1724.method_5477().getString());
        return new Run(client, server);
    }

    /** One client tick; prints the frame when system property telvanor.printFrame is set and the frame changed. */
    public static void tick() {
        class_310 client = class_310.method_1551();
        List<String> before = client.lastFrame();
        client.tick();
        if (System.getProperty("telvanor.printFrame") != null && !client.lastFrame().equals(before)) {
            LOG.info("Frame:\n  {}", String.join("\n  ", client.lastFrame()));
        }
    }

    public static void main(String[] args) throws Exception {
        Run run = boot();
        double seconds = Double.parseDouble(System.getProperty("telvanor.duration", "0"));
        long end = seconds > 0 ? System.nanoTime() + (long) (seconds * 1e9) : Long.MAX_VALUE;
        long next = System.nanoTime();
        while (!run.client().method_22683().shouldClose() && System.nanoTime() < end) {
            tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            }
        }
        LOG.info("Stopping");
        run.client().disconnect();
        run.server().stop();
        run.client().method_22683().close();
    }
}
