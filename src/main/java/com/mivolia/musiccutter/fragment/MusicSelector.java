/*
 * Selector list for audio type 0; all behavior comes from AbsSelector.
 */
package com.mivolia.musiccutter.fragment;

public class MusicSelector extends AbsSelector {
    @Override
    protected int getAudioType() {
        return 0;
    }
}
