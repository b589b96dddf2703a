/*
 * Selector list for audio type 2; all behavior comes from AbsSelector.
 */
package com.mivolia.musiccutter.fragment;

public class AlarmSelector extends AbsSelector {
    @Override
    protected int getAudioType() {
        return 2;
    }
}
