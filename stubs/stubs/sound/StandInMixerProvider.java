// Stand-in for a sound device's javax.sound.sampled.spi.MixerProvider: these machines have no sound
// device, so this provider (registered in META-INF/services for tests and the example only) offers
// one mixer whose clips keep their data and move their position with the clock.
package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider {
    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {StandInMixer.INFO};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info != null && info != StandInMixer.INFO) {
            throw new IllegalArgumentException("unknown mixer: " + info);
        }
        return StandInMixer.INSTANCE;
    }
}
