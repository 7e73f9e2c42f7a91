/*
 * Turns user drags on the Audio82711 seek bar into seeks on the audio service and keeps the
 * current-time label in step with the thumb. The touch start and stop callbacks do nothing.
 */
package com.teldelor.devro.tamir01;

import android.widget.SeekBar;

final class LegacySeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

    LegacySeekListener(Audio82711 activity1)
    {
        activity = activity1;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser)
    {
        // Only user drags act here. Progress set by code arrives with fromUser false and never
        // seeks.
        if(fromUser && activity.audioService != null)
        {
            // The service seeks only while the activity plays its own playlist, but the label
            // follows the drag in either case.
            if(activity.isPlayingPlaylist())
                activity.audioService.seekTo(progress);
            activity.setCurrentTime(TimeFormatter.format(progress));
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }

    final Audio82711 activity;
}
