package dev.telvanor.compat.plasmo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.audio.device.source.DeviceSourceParams;

/**
 * Empty {@code DeviceSourceParams} marker.
 */
@Environment(EnvType.CLIENT)
public final class RoseEmptySourceParams implements DeviceSourceParams {
}
