/*
 * Holds the local player's UUID and talking flag in volatile static fields, so one thread's write
 * is seen by readers on any other thread. There is no locking, so each getter returns only the
 * latest single write.
 */
package dev.telvanor.mod.client.audio;

import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Whether the local player is transmitting, as the voice sender last decided.
 */
@Environment(EnvType.CLIENT)
public final class TalkingState {
    private static volatile UUID selfUuid;
    private static volatile boolean localTalking;

    private TalkingState() {
    }

    public static UUID getSelfUuid() {
        return selfUuid;
    }

    public static void setSelfUuid(UUID uuid) {
        selfUuid = uuid;
    }

    public static boolean isLocalTalking() {
        return localTalking;
    }

    public static void setLocalTalking(boolean talking) {
        localTalking = talking;
    }
}
