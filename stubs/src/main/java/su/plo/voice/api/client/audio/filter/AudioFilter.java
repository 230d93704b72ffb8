/** Stand-in for the Plasmo Voice client's audio filter: only named as a type by TelvaNor. */
package su.plo.voice.api.client.audio.filter;

public interface AudioFilter {
    /** Order in which a device would run its filters. */
    enum Priority {
        LOW,
        NORMAL,
        HIGH
    }
}
