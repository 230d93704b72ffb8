/*
 * Tests the Plasmo Voice compatibility layer: add-ons loaded into the running client, and, on
 * their own, the event bus, add-on manager and field injection beneath them. Probe records the API
 * it is handed and the events it receives. Needy and Relaxed differ only in whether their missing
 * dependency is optional. The first test drives real traffic: mic capture, a tone relayed from
 * Bob, and a source_info message for an entity source. The other tests build a fresh
 * RoseEventBusImpl and RoseAddonManager, or call injection directly, so they leave the loaded
 * add-ons alone.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.telvanor.compat.plasmo.PlasmoCompat;
import dev.telvanor.compat.plasmo.PlasmoVoiceInjection;
import dev.telvanor.compat.plasmo.RoseAddonManager;
import dev.telvanor.compat.plasmo.RoseEventBusImpl;
import dev.telvanor.host.GameServer;
import dev.telvanor.mod.client.net.RoseNet;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.class_745;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import su.plo.voice.api.PlasmoVoice;
import su.plo.voice.api.addon.AddonInitializer;
import su.plo.voice.api.addon.AddonManager;
import su.plo.voice.api.addon.ClientAddonsLoader;
import su.plo.voice.api.addon.InjectPlasmoVoice;
import su.plo.voice.api.addon.InjectPlasmoVoiceDelegate;
import su.plo.voice.api.addon.annotation.Addon;
import su.plo.voice.api.addon.annotation.Dependency;
import su.plo.voice.api.client.PlasmoVoiceClient;
import su.plo.voice.api.client.audio.device.source.AlSource;
import su.plo.voice.api.client.audio.source.ClientAudioSource;
import su.plo.voice.api.client.event.audio.capture.AudioCaptureProcessedEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceClosedEvent;
import su.plo.voice.api.client.event.audio.device.source.AlSourceWriteEvent;
import su.plo.voice.api.event.EventCancellable;
import su.plo.voice.api.event.EventHandler;
import su.plo.voice.api.event.EventPriority;
import su.plo.voice.api.event.EventSubscribe;
import su.plo.voice.proto.data.audio.source.EntitySourceInfo;

/** Job 17: Plasmo add-ons on the running mod, and the bus, manager and injection rules under them. */
class PlasmoApiTest {

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
        until("voice session", 5000, RoseNet::isVoiceConnected);
    }

    /**
     * Probe depends on plasmovoice, which the running client provides. It copies the injected
     * field in onAddonInitialize to show that injection comes first, and copy-on-write lists let
     * the test read them while handlers add to them.
     */
    @Addon(id = "pv-probe", dependencies = @Dependency(id = "plasmovoice"))
    public static class Probe implements AddonInitializer {
        @InjectPlasmoVoice
        PlasmoVoiceClient voice;
        /**
         * Injection fills this field with the API, as the test checks through getValue. Target
         * shows that a $delegate field holding some other value, or null, is left alone.
         */
        final InjectPlasmoVoiceDelegate api$delegate = new InjectPlasmoVoiceDelegate();
        PlasmoVoice atInit;
        boolean shutdown;
        final List<short[]> mic = new CopyOnWriteArrayList<>();
        final List<AlSourceWriteEvent> writes = new CopyOnWriteArrayList<>();
        final List<AlSource> closed = new CopyOnWriteArrayList<>();

        @Override
        public void onAddonInitialize() {
            atInit = voice;
        }

        @Override
        public void onAddonShutdown() {
            shutdown = true;
        }

        @EventSubscribe
        public void onMic(AudioCaptureProcessedEvent e) {
            // Keeps the mono samples of each processed capture frame; the test expects FRAME
            // samples in each.
            mic.add(e.getProcessed().getMono());
        }

        @EventSubscribe
        public void onWrite(AlSourceWriteEvent e) {
            writes.add(e);
        }

        @EventSubscribe
        public void onClosed(AlSourceClosedEvent e) {
            closed.add(e.getSource());
        }
    }

    /**
     * Needy has a hard dependency on an add-on that is never loaded, so loading it must throw
     * IllegalStateException and inject nothing.
     */
    @Addon(id = "pv-needy", dependencies = @Dependency(id = "pv-absent"))
    public static class Needy {
        @InjectPlasmoVoice
        PlasmoVoiceClient voice;
    }

    /**
     * Relaxed names the same missing add-on but marks it optional, so it must load.
     */
    @Addon(id = "pv-relaxed", dependencies = @Dependency(id = "pv-absent", optional = true))
    public static class Relaxed {
    }

    @Test
    void addonGetsTheApiAndMicVoiceAndSourceEventsWhileTheModRuns() throws Exception {
        PlasmoVoiceClient api = PlasmoCompat.client();
        Probe probe = new Probe();
        ClientAddonsLoader.INSTANCE.load(probe);
        assertSame(api, probe.voice);
        assertSame(api, probe.atInit, "injected before onAddonInitialize");
        assertSame(api, probe.api$delegate.getValue());
        assertSame(probe, api.getAddonManager().getAddon("pv-probe").orElseThrow().getInstance().orElseThrow());

        Needy needy = new Needy();
        assertThrows(IllegalStateException.class, () -> ClientAddonsLoader.INSTANCE.load(needy));
        assertFalse(api.getAddonManager().isLoaded("pv-needy"));
        assertNull(needy.voice, "nothing injected into a refused add-on");
        ClientAddonsLoader.INSTANCE.load(new Relaxed());
        assertTrue(api.getAddonManager().isLoaded("pv-relaxed"), "a missing optional dependency is no bar");

        until("processed mic frames", 3000, () -> probe.mic.size() >= 3);
        assertEquals(TestHost.FRAME, probe.mic.get(0).length);

        class_745 bob = client.addPlayer("Bob", 2, 0, 0);
        GameServer.Peer peer = server.openSession(bob.method_5667(), "Bob");
        // Ten Opus frames of a 440 Hz tone go out 10 ms apart, with rising sequence numbers and
        // flag 1.
        byte[][] frames = TestHost.opusFrames(TestHost.tone(440, 8000, TestHost.FRAME * 10));
        for (int i = 0; i < frames.length; i++) {
            peer.sendVoice(i, (byte) 1, frames[i]);
            TestHost.sleep(10);
        }
        // The test waits for at least eight of the ten frames to reach the add-on as write events.
        until("Bob's voice at the add-on", 3000, () -> probe.writes.size() >= 8);
        AlSourceWriteEvent last = probe.writes.get(probe.writes.size() - 1);
        // The write's samples are little-endian bytes; an RMS above 2000 shows they hold the tone,
        // not silence.
        assertTrue(rms(last.getSamples()) > 2000, "Bob's tone");
        ClientAudioSource<?> bobSource = api.getSourceManager().getPlayerSources(bob.method_5667()).iterator().next();
        // The write event must name the same source object that the source manager holds for Bob.
        assertSame(bobSource.getSource(), last.getSource());
        bobSource.getSource().closeAsync();
        // The check comes right after closeAsync, so the closed event must already be recorded by
        // the time that call returns.
        assertEquals(List.of(bobSource.getSource()), probe.closed);
        peer.close();

        UUID id = UUID.randomUUID();
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // Describes an entity source bound to Bob's entity id, sent on the source_info channel;
        // the source manager must then find it by id.
        new EntitySourceInfo("pv-probe", id, UUID.randomUUID(), "bob", (byte) 0, null, false, true, 0, bob.getId())
                .serialize(out);
        server.send("plasmo:voice/v2/source_info", out.toByteArray());
        until("source info", 2000, () -> api.getSourceManager().getSourceById(id).isPresent());
        ClientAudioSource<?> source = api.getSourceManager().getSourceById(id).orElseThrow();
        assertEquals(bob.getId(), ((EntitySourceInfo) source.getSourceInfo()).getEntityId());
        float[] pos = new float[3];
        // Bob stands at 2,0,0, so the source position read back must be x 2 and y 1.62, his eye
        // height.
        source.getSource().getFloatArray(0x1004, pos);
        assertEquals(2f, pos[0]);
        assertEquals(1.62f, pos[1], 1e-4, "at Bob's eyes");
    }

    /** A cancellable test event; {@link SubPing} checks exact-class dispatch. */
    public static class Ping implements EventCancellable {
        /**
         * cancelAtHigh is the value the HIGH handler sets cancelled to, and cancelled is the
         * event's starting state.
         */
        final boolean cancelAtHigh;
        boolean cancelled;

        Ping(boolean cancelAtHigh, boolean cancelled) {
            this.cancelAtHigh = cancelAtHigh;
            this.cancelled = cancelled;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
        }
    }

    /**
     * SubPing is a Ping subclass, and handlers subscribed to Ping must not receive it.
     */
    public static final class SubPing extends Ping {
        SubPing() {
            super(false, false);
        }
    }

    /**
     * Handlers at three priorities that write their names to a shared log; only the HIGHEST one
     * sets ignoreCancelled.
     */
    public static class Listener {
        final List<String> log;

        Listener(List<String> log) {
            this.log = log;
        }

        @EventSubscribe(priority = EventPriority.LOW)
        public void low(Ping e) {
            log.add("low");
        }

        @EventSubscribe(priority = EventPriority.HIGH)
        public void high(Ping e) {
            log.add("high");
            e.setCancelled(e.cancelAtHigh);
        }

        /**
         * The asserts show this handler is skipped only when the event arrives already cancelled,
         * not when the HIGH handler cancels it later.
         */
        @EventSubscribe(priority = EventPriority.HIGHEST, ignoreCancelled = true)
        public void first(Ping e) {
            log.add("first");
        }
    }

    @Test
    void eventBusOrdersByPrioritySkipsCancelledForIgnoringHandlersAndUnregisters() {
        RoseEventBusImpl bus = new RoseEventBusImpl();
        List<String> log = new ArrayList<>();
        Object owner = new Object();
        Object other = new Object();
        Listener listener = new Listener(log);
        EventHandler<Ping> lambda = e -> log.add("lambda");
        // The same listener is registered twice under one owner, yet each handler logs once, so a
        // repeated registration adds nothing.
        bus.register(owner, listener);
        bus.register(owner, listener);
        bus.register(other, Ping.class, EventPriority.NORMAL, lambda);

        // Handlers run in the order HIGHEST, HIGH, NORMAL, LOW. When HIGH cancels the event,
        // NORMAL and LOW still run. An event that starts out cancelled skips only the HIGHEST
        // handler.
        assertEquals(List.of("first", "high", "lambda", "low"), fire(bus, log, new Ping(false, false)));
        assertEquals(List.of("first", "high", "lambda", "low"), fire(bus, log, new Ping(true, false)),
                "handlers that don't ignore cancelled events still run");
        assertEquals(List.of("high", "lambda", "low"), fire(bus, log, new Ping(true, true)), "ignoreCancelled skips");
        assertEquals(List.of(), fire(bus, log, new SubPing()), "exact class only");

        // Unregistering the owner removes all its handlers. Unregistering owner and listener
        // removes just that listener, and unregistering the lambda empties the bus.
        bus.unregister(owner);
        assertEquals(List.of("lambda"), fire(bus, log, new Ping(false, false)));
        bus.register(owner, listener);
        bus.unregister(owner, listener);
        assertEquals(List.of("lambda"), fire(bus, log, new Ping(false, false)));
        bus.unregister(other, lambda);
        // With every handler gone, fire returns false and logs nothing.
        assertFalse(bus.fire(new Ping(false, false)));
        assertEquals(List.of(), log);
    }

    @Test
    void addonManagerNeedsAddonAnnotationAndUnloadShutsDownAndUnregisters() {
        RoseEventBusImpl bus = new RoseEventBusImpl();
        AddonManager manager = new RoseAddonManager(PlasmoCompat.client(), bus);
        // A class without @Addon is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.load(new Listener(new ArrayList<>())));
        ((RoseAddonManager) manager).registerDependencyStub("plasmovoice");
        Probe probe = new Probe();
        manager.load(probe);
        // A write fired straight on the bus, with a null source and two bytes, reaches Probe
        // exactly once.
        bus.fire(new AlSourceWriteEvent(null, new byte[2]));
        assertEquals(1, probe.writes.size());

        // Unloading calls onAddonShutdown, drops the add-on from the manager and unregisters its
        // handlers.
        manager.unload(probe);
        assertTrue(probe.shutdown);
        assertFalse(manager.isLoaded("pv-probe"));
        assertFalse(manager.getAddon(probe).isPresent());
        bus.fire(new AlSourceWriteEvent(null, new byte[2]));
        assertEquals(1, probe.writes.size(), "handlers unregistered");
    }

    static class Base {
        @InjectPlasmoVoice
        PlasmoVoice inherited;
    }

    /**
     * A mix of fields for the injection rules: an annotated field inherited from Base gets the
     * API, while an annotated String, a non-delegate $delegate value, a null delegate and an
     * unannotated field all stay as they were.
     */
    static class Target extends Base {
        @InjectPlasmoVoice
        String notApi = "kept";
        Object other$delegate = "not a delegate";
        InjectPlasmoVoiceDelegate unset$delegate;
        PlasmoVoiceClient unannotated;
    }

    @Test
    void injectionReachesSuperclassFieldsAndSkipsOtherFields() {
        PlasmoVoiceClient api = PlasmoCompat.client();
        Target t = new Target();
        PlasmoVoiceInjection.inject(t, api);
        assertSame(api, t.inherited);
        assertEquals("kept", t.notApi);
        assertEquals("not a delegate", t.other$delegate);
        assertNull(t.unset$delegate);
        assertNull(t.unannotated);
    }

    private static List<String> fire(RoseEventBusImpl bus, List<String> log, Ping event) {
        // The log is cleared before and after, so each call returns only this event's entries. It
        // is copied so that the clear afterwards leaves the result intact.
        log.clear();
        bus.fire(event);
        List<String> got = List.copyOf(log);
        log.clear();
        return got;
    }

    private static double rms(byte[] le) {
        // An odd byte count drops the last byte.
        short[] s = new short[le.length / 2];
        for (int i = 0; i < s.length; i++) {
            // The low byte is masked to its unsigned value and the high byte is shifted with its
            // sign. For example, bytes 0x10 and 0xFF give -256 | 16 = -240.
            s[i] = (short) ((le[i * 2] & 0xFF) | (le[i * 2 + 1] << 8));
        }
        return TestHost.rms(s);
    }
}
