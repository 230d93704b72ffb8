/*
 * Pull-style source of PCM16 audio frames that reports whether it is active.
 */
package dev.telvanor.api;

public interface ExternalVoiceSource {
    boolean isActive();

    /** 填充 PCM16，返回写入采样数；0 表示本帧无数据。 */
    int readFrame(short[] out, int max, int channels);
}
