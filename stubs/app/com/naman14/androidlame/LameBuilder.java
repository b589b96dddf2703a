/*
 * Stand-in for com.naman14.androidlame.LameBuilder (the AndroidLame library, a JNI wrapper of LAME;
 * not served on Maven Central). Holds the encoder settings for AndroidLame, which encodes with
 * jump3r, a Java port of LAME.
 */
package com.naman14.androidlame;

public class LameBuilder {

    // AndroidLame's defaults; an output sample rate of 0 lets LAME choose it.
    int inSampleRate = 44100;
    int outChannels = 2;
    int outBitrate = 128;
    int outSampleRate = 0;

    public LameBuilder setInSampleRate(int inSampleRate) {
        this.inSampleRate = inSampleRate;
        return this;
    }

    public LameBuilder setOutChannels(int outChannels) {
        this.outChannels = outChannels;
        return this;
    }

    public LameBuilder setOutBitrate(int outBitrate) {
        this.outBitrate = outBitrate;
        return this;
    }

    public LameBuilder setOutSampleRate(int outSampleRate) {
        this.outSampleRate = outSampleRate;
        return this;
    }

    public AndroidLame build() {
        return new AndroidLame(this);
    }
}
