package net.fabricmc.api;

/** Stand-in for Fabric's environment type: which side a class belongs to. */
public enum EnvType {
    CLIENT,
    SERVER
}
