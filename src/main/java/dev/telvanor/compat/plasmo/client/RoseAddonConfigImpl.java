package dev.telvanor.compat.plasmo.client;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import su.plo.voice.api.client.config.addon.AddonConfig;

/**
 * Add-on config with nothing to hold: add-ons get a working instance, and TelvaNor keeps no
 * per-add-on settings.
 */
@Environment(EnvType.CLIENT)
final class RoseAddonConfigImpl implements AddonConfig {
}
