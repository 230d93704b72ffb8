/*
 * Every getControl call throws here because no controls exist, whereas real Java Sound lines may
 * offer gain or mute controls.
 */
package dev.telvanor.host.sound;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineEvent;
import javax.sound.sampled.LineListener;

/** Stand-in for what every sound card line and mixer shares: no controls, and line listeners. */
abstract class StubLine implements Line {
    private final List<LineListener> listeners = new CopyOnWriteArrayList<>();

    @Override
    public Control[] getControls() {
        return new Control[0];
    }

    @Override
    public boolean isControlSupported(Control.Type control) {
        return false;
    }

    @Override
    public Control getControl(Control.Type control) {
        throw new IllegalArgumentException("Unsupported control type: " + control);
    }

    @Override
    public void addLineListener(LineListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeLineListener(LineListener listener) {
        listeners.remove(listener);
    }

    protected void fire(LineEvent.Type type, long framePosition) {
        LineEvent event = new LineEvent(this, type, framePosition);
        for (LineListener l : listeners) {
            l.update(event);
        }
    }
}
