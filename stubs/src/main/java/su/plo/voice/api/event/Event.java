/** Stand-in for the Plasmo Voice API's event marker interface. */
package su.plo.voice.api.event;

public interface Event {
}
