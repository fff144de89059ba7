// Stand-in for the Nokia UI API's Sound, the phone's tone player (a device),
// which no registry serves: it takes the tune and plays nothing.
package com.nokia.mid.sound;

public class Sound {

    public static final int FORMAT_TONE = 1;

    public Sound(byte[] data, int type) {
    }

    /**
     * Plays nothing, unlike the Nokia Sound, which plays the tune.
     */
    public void play(int loop) {
    }

    public void stop() {
    }
}
