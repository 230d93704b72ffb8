/** Stand-in for the Plasmo Voice API's Kotlin injection delegate: holds the API in a field named value. */
package su.plo.voice.api.addon;

import su.plo.voice.api.PlasmoVoice;

public class InjectPlasmoVoiceDelegate {
    /** Set reflectively by the host; looked up by this exact name. */
    private PlasmoVoice value;

    public PlasmoVoice getValue() {
        return value;
    }
}
