package net.fabricmc.api;

/** Stand-in for Fabric's client entrypoint interface. */
@FunctionalInterface
public interface ClientModInitializer {
    void onInitializeClient();
}
