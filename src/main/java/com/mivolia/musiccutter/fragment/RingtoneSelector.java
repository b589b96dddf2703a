/*
 * Selector list for audio type 1; all behavior comes from AbsSelector.
 */
package com.mivolia.musiccutter.fragment;

public class RingtoneSelector extends AbsSelector {
    @Override
    protected int getAudioType() {
        return 1;
    }
}
