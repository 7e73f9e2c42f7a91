package com.teldelor.devro.tamir01;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Test host for the screens, doing what Android does around them: the launcher's tap starts the
 * screen, binding reaches the one AudioService, and every started service gets its intent.
 */
final class ScreenHost {
    final Application app = RuntimeEnvironment.getApplication();
    final AudioService audio;
    private final Map<Class<?>, Service> services = new HashMap<Class<?>, Service>();

    ScreenHost() {
        // Background tasks run at once; their results wait for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source plays for three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        audio = Robolectric.buildService(AudioService.class).create().get();
        services.put(AudioService.class, audio);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), audio.onBind(null));
    }

    /** Taps the screen's entry in the launcher and starts the activity the app asked for. */
    <T extends Activity> ActivityController<T> open(Class<T> screen) {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ListView list = main.getListView();
        int position = Arrays.asList(Main.SCREENS).indexOf(screen.getSimpleName());
        list.performItemClick(list.getChildAt(position), position, position);
        ActivityController<T> controller =
                Robolectric.buildActivity(screen, shadowOf(main).getNextStartedActivity()).setup();
        run();
        return controller;
    }

    /** Hands every started intent to its service, as Android would, until none is left. */
    void run() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<?> type = Class.forName(next.getComponent().getClassName());
                Service service = services.get(type);
                if (service == null) {
                    service = (Service) Robolectric.buildService(type.asSubclass(Service.class)).create().get();
                    services.put(type, service);
                }
                if (service instanceof IntentService) {
                    Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
                    handle.setAccessible(true);
                    handle.invoke(service, next);
                } else {
                    service.onStartCommand(next, 0, 1);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The context menu entry of the given group on the given row. */
    static RoboMenuItem contextItem(int group, int row) {
        RoboMenuItem item = new RoboMenuItem(row);
        item.setGroupId(group);
        return item;
    }
}
