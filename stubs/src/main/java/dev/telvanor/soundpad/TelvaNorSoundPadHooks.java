package dev.telvanor.soundpad;

import dev.telvanor.mod.client.config.RoseInputBind;

import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the Sound Pad mod's hooks class (optional mod id telvanor_soundpad) that TelvaNor calls by reflection. */
public final class TelvaNorSoundPadHooks {
    private static final Logger LOG = LoggerFactory.getLogger("telvanor_soundpad");
    private static final AtomicInteger OPENED = new AtomicInteger();
    private static volatile RoseInputBind openMenuBind = RoseInputBind.key(0);

    private TelvaNorSoundPadHooks() {
    }

    /** Opens the Sound Pad menu: here, counts the opening and logs it. */
    public static void openMenu() {
        int n = OPENED.incrementAndGet();
        LOG.info("Sound Pad menu opened ({} time(s))", n);
    }

    /** How many times openMenu was called. */
    public static int openCount() {
        return OPENED.get();
    }

    public static RoseInputBind getOpenMenuBind() {
        return openMenuBind;
    }

    public static void setOpenMenuBind(RoseInputBind bind) {
        openMenuBind = bind == null ? RoseInputBind.key(0) : bind;
        LOG.info("Sound Pad menu bind set to {} {}", openMenuBind.type, openMenuBind.code);
    }
}
