package com.teldelor.devro.tamir01;

// Shows the info dialog with only the item's own title and description.
final class InfoErrorPoster implements Runnable {

    final Audio82297 activity;
    final AudioItem item;

    InfoErrorPoster(Audio82297 outer, AudioItem item) {
        this.activity = outer;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Audio82297.DIALOG_GETTING_TRACK_INFO);
        activity.pendingTrack = null;
        // Unlike the tag callbacks, the task is cleared before the fields are assigned.
        activity.pendingTask = null;
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Reset to false by the info dialog's OK and cancel listeners.
        activity.showingTrackInfo = true;
        activity.showDialog(Audio82297.DIALOG_TRACK_INFO);
    }
}
