// Stand-in for Millennial Media's NVASpeechKit: only what the Mono bindings in src/main/java/mono name.
package com.millennialmedia.android;

public class NVASpeechKit {

    /**
     * This enum has no constants, unlike the library's State.
     */
    public enum State {
    }

    public interface Listener {
        void onAudioLevelUpdate(double level);

        void onAudioSampleUpdate(double sample);

        void onCustomWordsAdded();

        void onCustomWordsDeleted();

        void onError();

        void onResults();

        void onStateChange(State state);
    }
}
