/*
 * Seeks playback when the user drags Audio82619's seek bar; the start and end of a touch are
 * ignored.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class SeekBarListener2 implements SeekBar.OnSeekBarChangeListener {

    final Audio82619 activity;

    SeekBarListener2(final Audio82619 activity) {
        this.activity = activity;
    }

    @Override
    public final void onStartTrackingTouch(final SeekBar sb) { }

    @Override
    public final void onStopTrackingTouch(final SeekBar sb) { }

    @Override
    public final void onProgressChanged(final SeekBar sb, final int position, final boolean user) {
        // Progress set from code, with user false, is ignored, so the seek bar updates from
        // ProgressUpdater never cause a seek.
        if (user && activity.audioService != null) {
            // The time label follows the drag even when another playlist is playing, but the seek
            // happens only for this one.
            if (activity.isPlayingThisPlaylist()) activity.audioService.seekTo(position);
            Audio82619.showCurrentTime(activity, Audio82619.formatTime(position));
        }
    }
}
