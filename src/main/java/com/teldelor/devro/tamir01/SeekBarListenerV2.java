package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

// OnSeekBarChangeListener for the playback seek bar in PlaylistActivityV2.
final class SeekBarListenerV2 implements SeekBar.OnSeekBarChangeListener {

    final PlaylistActivityV2 activity;

    SeekBarListenerV2(PlaylistActivityV2 outer) {
        this.activity = outer;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // fromUser is false when progress is set from code, so periodic progress updates never
        // cause a seek.
        if (fromUser && activity.audioService != null) {
            // Seeks only when this playlist is playing, but the time label follows the thumb
            // regardless.
            if (activity.isPlayingThisPlaylist()) {
                activity.audioService.a(progress);
            }
            String timeStr = PlaylistActivityV2.formatTime(progress);
            PlaylistActivityV2.setCurrentTimeText(activity, timeStr);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar) {
    }
}
