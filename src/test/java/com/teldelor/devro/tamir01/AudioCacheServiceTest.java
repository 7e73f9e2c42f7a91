/*
 * Tests the audio cache service end to end against a real HTTP server on the loopback address.
 * Requests go in as intents to onStartCommand, runStartedServices runs the services those requests
 * start, and results are read from broadcasts, from files and from the service queried as an
 * InfoLoadTask. setUp starts the server and makes AsyncTasks run inline, and tearDown stops the
 * server. Action and extra names are built from the P prefix, and lastBroadcast returns the newest
 * broadcast for an action.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.teldelor.devro.tamir01.";
    private static final byte[] AUDIO = {'I', 'D', '3', 4, 0, 0, 0, 0, 0, 0, 42};

    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/track.mp3", new Reply("audio/mpeg", AUDIO));
        // page.mp3 answers 200 but as text/html, which the cache must reject; a path with no
        // context, such as /missing.mp3, gets the server's 404.
        server.createContext("/page.mp3", new Reply("text/html; charset=utf-8", "<html/>".getBytes()));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // With InlineExecutorService, AsyncTask work runs on the calling thread, so it is finished
        // once the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadThenDeleteThroughIntents() throws IOException {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String url = base + "/track.mp3";
        // AUTOPLAY is set only to check that the DOWNLOADED broadcast carries it back unchanged.
        cache.onStartCommand(cacheIntent("DOWNLOAD", url).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
        runStartedServices();

        Intent done = lastBroadcast("AudioCache.broadcast.DOWNLOADED");
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        String path = done.getStringExtra(P + "extra.TO_PATH");
        // The file at TO_PATH must hold exactly the bytes the server sent.
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertEquals("DOWNLOADED", lastBroadcast("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));

        // The binder hands back the service itself, cast to InfoLoadTask so its entries can be
        // queried by URL.
        InfoLoadTask bound = (InfoLoadTask) ((ServiceBinder) cache.onBind(new Intent())).getService();
        assertEquals(CacheState.DOWNLOADED, bound.getStatus(url));
        assertTrue(bound.hasFile(url));
        assertEquals(path, bound.getPath(url));

        cache.onStartCommand(cacheIntent("DELETE", url), 0, 2);
        // Deleting needs only the main looper idled, not a started service, and it leaves status
        // READY with no file on disk.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(path, lastBroadcast("AudioCache.broadcast.DELETED").getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(bound.hasFile(url));
        assertEquals(CacheState.READY, bound.getStatus(url));
    }

    /** A 404 and an unacceptable text/html reply each end in ERROR and leave no file. */
    @Test
    public void failedDownloadsEndInError() {
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        String[] urls = {base + "/missing.mp3", base + "/page.mp3"};
        for (int i = 0; i < urls.length; i++) {
            // Each URL gets its own startId and is checked before the next starts. new File(null)
            // would throw, so getPath must return a path even after a failed download.
            cache.onStartCommand(cacheIntent("DOWNLOAD", urls[i]), 0, i + 1);
            runStartedServices();
            assertEquals(CacheState.ERROR, cache.getStatus(urls[i]));
            assertFalse(cache.hasFile(urls[i]));
            assertFalse(new File(cache.getPath(urls[i])).exists());
        }
        int errors = 0;
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "AudioCache.broadcast.ERROR").equals(sent.getAction())) errors++;
        }
        // There is one ERROR broadcast per URL; the newest belongs to page.mp3, so its FILE extra
        // names text/html.
        assertEquals(2, errors);
        assertTrue(lastBroadcast("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.FILE").contains("text/html"));
    }

    /** The map saved by one service comes back in another, and survives a Parcel as on a device. */
    @Test
    public void saveThenLoadThroughIntents() {
        String url = base + "/track.mp3";
        AudioCacheService first = Robolectric.buildService(AudioCacheService.class).create().get();
        // Every field set on the first service is expected back on both maps checked below.
        first.setStatus(url, CacheState.QUEUED);
        first.setDownloaded(url, true);
        first.setPath(url, "/cache/track.mp3");
        first.setProgress(url, 1500);
        first.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "Audio82297_cache.dat"), 0, 1);
        runStartedServices();
        assertEquals("Audio82297_cache.dat", lastBroadcast("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        AudioCacheService second = Robolectric.buildService(AudioCacheService.class).create().get();
        // A fresh service knows nothing of the URL until LOAD_CACHE reads the file the first
        // service saved.
        assertFalse(second.isCached(url));
        second.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "Audio82297_cache.dat"), 0, 1);
        runStartedServices();
        assertNotNull(lastBroadcast("AudioCache.broadcast.LOADED"));

        Parcel parcel = Parcel.obtain();
        ((AudioCacheMap) second.cache).writeToParcel(parcel, 0);
        // The position is reset to 0 after writing; otherwise createFromParcel would start reading
        // at the end of the data.
        parcel.setDataPosition(0);
        InfoLoadTask[] maps = {second, AudioCacheMap.CREATOR.createFromParcel(parcel)};
        for (InfoLoadTask map : maps) {
            assertEquals(CacheState.QUEUED, map.getStatus(url));
            assertTrue(map.hasFile(url));
            assertEquals("/cache/track.mp3", map.getPath(url));
            assertEquals(1500, map.getItem(url).progress);
        }
    }

    private Intent cacheIntent(String action, String url) {
        return new Intent(P + "AudioCache.action." + action).putExtra(P + "extra.FROM_URI", url);
    }

    /** Runs the services that the cache started, as the system would, and delivers their broadcasts. */
    private void runStartedServices() {
        Intent next;
        // The first idle lets queued start requests reach the shadow, so getNextStartedService can
        // return them.
        shadowOf(Looper.getMainLooper()).idle();
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            String name = next.getComponent().getClassName();
            // Each service is built with its intent and onHandleIntent is called on this thread;
            // any class not matched is run as AudioCacheLoader.
            if (name.equals(FileDownloader.class.getName())) {
                Robolectric.buildService(FileDownloader.class, next).create().get().onHandleIntent(next);
            } else if (name.equals(AudioCacheSaver.class.getName())) {
                Robolectric.buildService(AudioCacheSaver.class, next).create().get().onHandleIntent(next);
            } else {
                Robolectric.buildService(AudioCacheLoader.class, next).create().get().onHandleIntent(next);
            }
            // Idling after each service delivers its broadcasts, and a service it starts in turn
            // is taken by the next pass of the loop.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private Intent lastBroadcast(String action) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Scanning from the end returns the newest match; if none exists, the AssertionError fails
        // the test and names the action.
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ((P + action).equals(sent.get(i).getAction())) return sent.get(i);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private static final class Reply implements HttpHandler {
        private final String type;
        private final byte[] body;

        Reply(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", type);
            // The exact body length is declared, so the reply has a fixed length and closing the
            // stream ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
