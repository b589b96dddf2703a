/*
 * Selector list for audio type 3, which accepts every trim result.
 */
package com.mivolia.musiccutter.fragment;

public class CroppedSelector extends AbsSelector {
    @Override
    protected int getAudioType() {
        return 3;
    }
}
