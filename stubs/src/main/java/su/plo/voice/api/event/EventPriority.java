/** Stand-in for the Plasmo Voice API's handler priority: the ordinal grows with priority. */
package su.plo.voice.api.event;

public enum EventPriority {
    LOWEST,
    LOW,
    NORMAL,
    HIGH,
    HIGHEST
}
