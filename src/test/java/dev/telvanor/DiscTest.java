/*
 * Sends Plasmo source packets from the test server to a booted client and checks the speaker
 * output and the icons in the last rendered frame. played() counts bytes written to the speaker,
 * so it checks volume scaling, dropped packets and exact frame counts. Both tests use the engine's
 * static maps, so each one ends its disc with an end packet.
 */
package dev.telvanor;

import static dev.telvanor.TestHost.FRAME;
import static dev.telvanor.TestHost.client;
import static dev.telvanor.TestHost.server;
import static dev.telvanor.TestHost.until;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.io.ByteArrayDataOutput;
import com.google.common.io.ByteStreams;

import dev.telvanor.mod.client.config.TelvaNorConfig;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_2246;
import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import su.plo.slib.api.position.Pos3d;
import su.plo.voice.proto.data.audio.codec.CodecInfo;
import su.plo.voice.proto.data.audio.source.EntitySourceInfo;
import su.plo.voice.proto.data.audio.source.SourceInfo;
import su.plo.voice.proto.data.audio.source.StaticSourceInfo;
import su.plo.voice.proto.packets.tcp.PacketTcpCodec;
import su.plo.voice.proto.packets.tcp.clientbound.SourceAudioEndPacket;
import su.plo.voice.proto.packets.tcp.clientbound.SourceInfoPacket;
import su.plo.voice.proto.packets.udp.clientbound.SourceAudioPacket;

/** Job 13: a disc in a jukebox (a Plasmo static source) plays at the disc volume and shows the jukebox icon. */
class DiscTest {
    private static final String MAIN = "plasmo:voice/v2";
    private static final String INFO = "plasmo:voice/v2/source_info";
    private static final String AUDIO = "plasmo:voice/v2/source_audio";
    private static final String ICON = "world telvanor:textures/world/jukebox_active.png at ";

    @BeforeAll
    static void boot() throws Exception {
        TestHost.boot();
    }

    @Test
    void discPlaysAtDiscVolumeWithIconUntilItEnds() throws Exception {
        // Places block field_10223 below the source at (2.5, 0.5, 3.5).
        client.field_1687.setBlock(new class_2338(2, 0, 3), class_2246.field_10223);
        UUID disc = UUID.randomUUID();
        server.send(INFO, info(staticAt(disc, 2.5, 0.5, 3.5)));
        TestHost.tick(2);

        // 60 frames of a 440 Hz tone at amplitude 8000, split into 20 frames for each volume
        // phase.
        byte[][] frames = TestHost.opusFrames(TestHost.tone(440, 8000, FRAME * 60));
        int[] volume = {100, 50, 0};
        double[] rms = new double[3];
        for (int phase = 0; phase < 3; phase++) {
            // The engine reads discVolume for every packet, so setting it before each batch sets
            // the gain for that batch.
            TelvaNorConfig.INSTANCE.discVolume = volume[phase];
            long from = played();
            for (int f = phase * 20; f < phase * 20 + 20; f++) {
                server.send(AUDIO, audio(disc, f, frames[f]));
            }
            // Waits for exactly 20 frames: 20 * FRAME samples * 2 bytes.
            until("disc frames on the speaker", 3000, () -> played() == from + 20 * FRAME * 2);
            rms[phase] = TestHost.rms(TestHost.speakerSince(from, phase == 0 ? 3 * FRAME : 0));
        }
        // Restores the shared config so later tests play at full volume.
        TelvaNorConfig.INSTANCE.discVolume = 100;
        TestHost.tick(1);
        assertTrue(rms[0] > 3000, "tone at 100 %: " + rms[0]);
        assertEquals(0.5, rms[1] / rms[0], 0.05);
        // A gain of 0 rounds every sample to 0, so the RMS is exactly zero.
        assertEquals(0.0, rms[2]);
        assertTrue(client.lastFrame().contains(ICON + "2.50,-0.12,3.50"), client.lastFrame().toString());

        // The end packet stops the source, so it leaves the playing map and its icon disappears.
        server.send(MAIN, PacketTcpCodec.encode(new SourceAudioEndPacket(disc, 60)));
        until("jukebox icon gone", 2000, () -> !client.lastFrame().contains(ICON + "2.50,-0.12,3.50"));
    }

    @Test
    void onlyStaticSourcesPlayAndTheIconNeedsAJukeboxNearby() throws Exception {
        byte[] frame = TestHost.opusFrames(TestHost.tone(440, 8000, FRAME))[0];
        UUID entity = UUID.randomUUID();
        // An entity source is not static, so its audio must not play.
        server.send(INFO, info(new EntitySourceInfo("pv-addon-discs", entity, UUID.randomUUID(), "e", (byte) 0,
                null, false, true, 0, client.field_1724.getId())));
        client.field_1687.setBlock(new class_2338(-3, 0, -2), class_2246.field_10223);
        UUID disc = UUID.randomUUID();
        server.send(MAIN, PacketTcpCodec.encode(new SourceInfoPacket(staticAt(disc, -2.5, 3.2, -1.5))));
        TestHost.tick(2);

        long from = played();
        server.send(AUDIO, audio(entity, 0, frame));
        server.send(AUDIO, audio(UUID.randomUUID(), 0, frame));
        // Audio for the entity source, an unknown id and three unparseable bytes must all be
        // dropped without blocking later packets.
        server.send(AUDIO, new byte[] {1, 2, 3});
        // The disc's own frame arrives on the main channel as an encoded packet and still plays.
        server.send(MAIN, PacketTcpCodec.encode(new SourceAudioPacket(0, (byte) 0, frame, disc, (short) 16)));
        until("the disc's frame", 3000, () -> played() > from);
        TestHost.tick(3);
        // Exactly one frame's bytes prove that only the static source played.
        assertEquals(from + FRAME * 2, played(), "only the static source's frame plays");
        assertTrue(client.lastFrame().contains(ICON + "-2.50,-0.12,-1.50"), "jukebox found below the source: "
                + client.lastFrame());

        // The icon lines are counted before the block is moved, so the removal can be checked as
        // exactly one fewer.
        long shown = client.lastFrame().stream().filter(l -> l.startsWith(ICON)).count();
        client.field_1687.setBlock(new class_2338(-3, 0, -2), class_2246.AIR);
        client.field_1687.setBlock(new class_2338(-1, 2, -1), class_2246.field_10223);
        TestHost.tick(1);
        assertTrue(client.lastFrame().contains(ICON + "-0.50,1.88,-0.50"), "nearest jukebox around the source");
        client.field_1687.setBlock(new class_2338(-1, 2, -1), class_2246.AIR);
        TestHost.tick(1);
        assertEquals(shown - 1, client.lastFrame().stream().filter(l -> l.startsWith(ICON)).count(),
                "no jukebox, no icon");
        // Ends the disc so it does not stay in the engine's static playing map.
        server.send(MAIN, PacketTcpCodec.encode(new SourceAudioEndPacket(disc, 1)));
    }

    private static StaticSourceInfo staticAt(UUID id, double x, double y, double z) {
        return new StaticSourceInfo("pv-addon-discs", id, UUID.randomUUID(), "disc", (byte) 0,
                new CodecInfo("opus", Map.of()), false, true, 0, new Pos3d(x, y, z), new Pos3d(0, 0, 0));
    }

    /**
     * Serialised source info alone, with no packet codec framing, as the INFO channel takes it.
     */
    private static byte[] info(SourceInfo info) {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        info.serialize(out);
        return out.toByteArray();
    }

    private static byte[] audio(UUID source, long seq, byte[] opus) throws IOException {
        ByteArrayDataOutput out = ByteStreams.newDataOutput();
        // The same form the engine reads back with SourceAudioPacket.read.
        new SourceAudioPacket(seq, (byte) 0, opus, source, (short) 16).write(out);
        return out.toByteArray();
    }

    private static long played() {
        try {
            // The IOException is made unchecked so played() can be called inside until's lambdas.
            return TestHost.speakerBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
