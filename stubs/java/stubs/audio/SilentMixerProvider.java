/*
 * Stand-in for the sound card these machines lack: registered as a Java Sound mixer provider, it
 * offers one mixer whose audio lines take the samples and drop them at the pace of real playback.
 * Not part of the game; on a phone the device plays the sound.
 */
package stubs.audio;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] { SilentMixer.INFO };
    }

    public Mixer getMixer(Mixer.Info info) {
        if (info == null || info == SilentMixer.INFO) {
            return new SilentMixer();
        }
        throw new IllegalArgumentException("not this provider's mixer: " + info);
    }
}
