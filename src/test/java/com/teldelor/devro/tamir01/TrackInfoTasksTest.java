/*
 * Runs RemoteInfoTask, FileInfoTask and MetadataLoaderTask against a local HTTP server and
 * Robolectric's shadow MediaMetadataRetriever, collecting every callback value in results in
 * delivery order. The tasks' background work goes to one single-thread executor, so they run one
 * after another in the order executed. finish then waits for them and idles the main looper so
 * their callbacks run. The server answers /7.html with page and records the User-Agent, and while
 * hold is set it waits for release before answering.
 */
package com.teldelor.devro.tamir01;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** The three track-info tasks, run as the screens run them, and what reaches their callbacks. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTasksTest {

    /**
     * One thread keeps the tasks in execution order, which lets the tests read results by index.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Both callbacks share this list, so stream and tag results are mixed in delivery order.
     */
    private final List<Object> results = new ArrayList<Object>();
    private final MetadataCallback2 streamCallback = new MetadataCallback2() {
        public void onStreamInfo(StreamStats stats) {
            results.add(stats);
        }
    };
    private final TrackInfoListener2 tagCallback = new TrackInfoListener2() {
        public void onTrackInfo(TrackInfo info) {
            results.add(info);
        }
    };
    private HttpServer server;
    /**
     * Shared between the test thread and the server's handler thread, as are agent and hold.
     */
    private volatile String page;
    private volatile String agent;
    private final CountDownLatch release = new CountDownLatch(1);
    private volatile boolean hold;

    @Before
    public void startServer() throws IOException {
        // Sends AsyncTask background work to this executor; the callbacks still wait on the main
        // looper until finish idles it.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // Port 0 takes a free port, which streamUrl reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                agent = exchange.getRequestHeaders().getFirst("User-Agent");
                try {
                    // Waits at most ten seconds and then answers anyway, so a test that never
                    // counts down is only delayed.
                    if (hold)
                        release.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                    Thread.currentThread().interrupt();
                }
                // page must be set before any request reaches here.
                byte[] body = page.getBytes("UTF-8");
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String streamUrl() {
        // Only /7.html is served, so a task given this /live URL gets stats only by asking the
        // same host for /7.html.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
    }

    /** Waits for the queued tasks, then runs what they posted to the UI thread. */
    private void finish() throws InterruptedException {
        // shutdown lets queued tasks finish but accepts no new ones, so finish can be called once
        // per test; JUnit builds a fresh instance, and so a fresh executor, for each test.
        executor.shutdown();
        assertTrue(executor.awaitTermination(20, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void streamStatsComeFromTheServersStatusPageInItsOrder() throws Exception {
        // Seven comma-separated fields in the order asserted below; the title keeps its own comma,
        // so only the first six commas split the body.
        page = "<html><body>12,1,40,100,30,128,Band - Song, live</body></html>";
        new RemoteInfoTask(streamCallback).execute(new String[]{streamUrl()});
        finish();

        assertEquals(1, results.size());
        StreamStats stats = (StreamStats) results.get(0);
        assertEquals(12, stats.getCurrentListeners());
        assertEquals(1, stats.getStatus());
        assertEquals(40, stats.getPeakListeners());
        assertEquals(100, stats.getMaxListeners());
        assertEquals(30, stats.getUniqueListeners());
        assertEquals(128, stats.getBitrate());
        assertEquals("Band - Song, live", stats.getSongTitle());
        assertTrue(agent.startsWith("Mozilla"));
    }

    @Test
    public void unreachableStreamBadPageAndUnreadableFileGiveTheEmptyResult() throws Exception {
        // A non-number in the third field makes this page unusable.
        page = "<html><body>12,1,forty,100,30,128,Song</body></html>";
        new RemoteInfoTask(streamCallback).execute(new String[]{streamUrl()});
        // Binding port 0 and then closing the socket leaves a port with no listener, so the
        // connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        new RemoteInfoTask(streamCallback).execute(
                new String[]{"http://127.0.0.1:" + closed.getLocalPort() + "/live"});
        // The shadow throws this when a retriever's data source is set to that path.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/broken.mp3"),
                new IllegalArgumentException("unreadable"));
        new FileInfoTask(tagCallback).execute(new String[]{"/sdcard/broken.mp3"});
        finish();

        assertEquals(3, results.size());
        // assertSame holds only because empty() returns one shared instance rather than a fresh
        // equal one.
        assertSame(StreamStats.empty(), results.get(0));
        assertSame(StreamStats.empty(), results.get(1));
        assertSame(TrackInfo.empty(), results.get(2));
    }

    @Test
    public void tagsOfAnAssetAndOfFilesReachTheirFields() throws Exception {
        AssetFileDescriptor asset = RuntimeEnvironment.getApplication().getAssets()
                .openFd("Audio82712/playlist_513179_532887_82712" + "/" + "tone_a.wav");
        // The shadow matches sources by descriptor, offset and length, so the task must set its
        // source from all three of the asset's values.
        DataSource assetSource = DataSource.toDataSource(asset.getFileDescriptor(),
                asset.getStartOffset(), asset.getLength());
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Artist");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Album");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_GENRE, "Jazz");
        ShadowMediaMetadataRetriever.addMetadata(assetSource, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        // A file by its file:// URI, with only an album artist; a remote file by its URL.
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata("/sdcard/song.mp3", MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        String remote = "http://127.0.0.1:8/song.ogg";
        ShadowMediaMetadataRetriever.addMetadata(remote, MediaMetadataRetriever.METADATA_KEY_ARTIST, "Remote");
        new MetadataLoaderTask(tagCallback).execute(asset);
        // The tags are keyed by the bare path, so this matches only if the task turns the file URI
        // into that path.
        new FileInfoTask(tagCallback).execute("file:///sdcard/song.mp3");
        new FileInfoTask(tagCallback).execute(remote);
        finish();

        assertEquals(3, results.size());
        TrackInfo tags = (TrackInfo) results.get(0);
        assertEquals("Tone", tags.getTitle());
        assertEquals("Artist", tags.getArtist());
        assertEquals("Album", tags.getAlbum());
        assertEquals("1999", tags.getYear());
        assertEquals("Jazz", tags.getGenre());
        assertEquals("2000", tags.getDuration());
        TrackInfo file = (TrackInfo) results.get(1);
        // Only an album artist was registered, so the artist field is filled from it.
        assertEquals("Band", file.getArtist());
        assertEquals("Record", file.getAlbum());
        // A missing tag comes out as an empty string, not null.
        assertEquals("", file.getYear());
        assertEquals("Remote", ((TrackInfo) results.get(2)).getArtist());
    }

    @Test
    public void cancelledTasksDeliverNothing() throws Exception {
        page = "<html><body>1,1,1,1,1,1,Song</body></html>";
        // Holds the server so the stream task is still waiting for its response when it is
        // cancelled; the file task is queued behind it on the one thread.
        hold = true;
        RemoteInfoTask stream = new RemoteInfoTask(streamCallback);
        FileInfoTask file = new FileInfoTask(tagCallback);
        stream.execute(new String[]{streamUrl()});
        file.execute(new String[]{"/sdcard/song.mp3"});
        // As the screens' cancel listeners do, through the task field's type.
        for (AudioLoadTask task : new AudioLoadTask[]{stream, file})
            task.cancel(true);
        // Released after cancelling, so the held handler answers at once instead of after its
        // ten-second wait.
        release.countDown();
        finish();

        // Neither cancelled task may reach its callback, even though the server answers.
        assertTrue(results.isEmpty());
    }
}
