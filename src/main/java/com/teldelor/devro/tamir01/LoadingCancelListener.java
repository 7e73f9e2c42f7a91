package com.teldelor.devro.tamir01;

import android.content.DialogInterface;

final class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final Audio82706 audio;

    LoadingCancelListener(Audio82706 audio82706) {
        this.audio = audio82706;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        // Acts only when an info task exists. After cancelling it, the loading state and fields
        // are cleared and dialog 3 is removed.
        if (audio.infoTask != null) {
            audio.infoTask.cancel(true);
            Audio82706.resetInfoLoading(audio);
            Audio82706.clearTrackInfo(audio);
            audio.removeDialog(3);
        }
    }
}
