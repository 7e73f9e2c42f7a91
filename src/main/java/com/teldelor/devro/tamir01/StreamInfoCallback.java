/*
 * On a stream result, removes dialog 3 and clears trackInfoItem. It then builds the title and a
 * multi-line statistics text, blanks the tag fields, resets the scroll and opens dialog 2.
 * trackInfoTask is cleared only after every field is set.
 */
package com.teldelor.devro.tamir01;

/**
 * Fills the metadata fields of an Audio82711 from stream statistics, then opens dialog 2 with
 * them.
 */
final class StreamInfoCallback implements MetadataCallback2
{
    final Audio82711 audio;
    final AudioItem item;

    StreamInfoCallback(Audio82711 audio, AudioItem item)
    {
        this.audio = audio;
        this.item = item;
    }

    public final void onStreamInfo(StreamStats result)
    {
        audio.removeDialog(3);
        audio.trackInfoItem = null;
        // StreamStats.empty() is compared with ==, so only that value or null falls back to the
        // plain item title with no statistics text.
        if(result == null || result == StreamStats.empty())
        {
            audio.trackTitle = item.getTitle();
            audio.trackShoutcast = "";
        } else
        {
            String separator = System.getProperty("line.separator");
            // Example: item title "A" and song title "B" give A, separator, separator, B; an empty
            // song title leaves just "A".
            if(result.getSongTitle().length() > 0)
                audio.trackTitle = (new StringBuilder()).append(item.getTitle()).append(separator).append(separator).append(result.getSongTitle()).toString();
            else
                audio.trackTitle = item.getTitle();
            String status;
            // Any nonzero status counts as online; only zero is offline.
            if(result.getStatus() != 0)
                status = audio.getString(R.string.metadata_status_online);
            else
                status = audio.getString(R.string.metadata_status_offline);
            // Five parts are joined by the platform line separator with none after the last:
            // status, current and unique listeners, peak, maximum and bitrate, each count passed
            // as an Integer format argument.
            audio.trackShoutcast = (new StringBuilder()).append(status).append(separator).append(audio.getString(R.string.metadata_current_listeners, new Object[] {
                Integer.valueOf(result.getCurrentListeners()), Integer.valueOf(result.getUniqueListeners())
            })).append(separator).append(audio.getString(R.string.metadata_peak_listeners, new Object[] {
                Integer.valueOf(result.getPeakListeners())
            })).append(separator).append(audio.getString(R.string.metadata_max_listeners, new Object[] {
                Integer.valueOf(result.getMaxListeners())
            })).append(separator).append(audio.getString(R.string.metadata_bitrate, new Object[] {
                Integer.valueOf(result.getBitrate())
            })).toString();
        }
        // Stream info has no artist, album or year, so values left from an earlier item are
        // cleared.
        audio.trackArtist = "";
        audio.trackAlbum = "";
        audio.trackYear = "";
        audio.trackDescription = item.getDescription();
        // Zero makes the new info open scrolled to the top instead of at the earlier item's
        // offset.
        audio.trackInfoScrollY = 0;
        audio.showingTrackInfo = true;
        audio.trackInfoTask = null;
        audio.showDialog(2);
    }
}
