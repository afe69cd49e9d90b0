/*
 * Tests Share.shareDay and ImageCache, and provides two helpers that other tests call.
 * awaitStarted polls for the next started activity, and assertShared rebuilds the expected short
 * link and checks the chooser against it. Each shareDay test serves a local HTTP endpoint that
 * records request methods and answers with a fixed status. The tests show that a cached image URL
 * is checked with a single HEAD request, kept in the link when the answer is 200 and left out on
 * 404.
 */
package biz.renretec.vilagnap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> requests = new ArrayList<>();
    private HttpServer server;

    /** Waits for Share's thread and the main thread until an activity is started. */
    static Intent awaitStarted() {
        // Makes up to 200 tries 50 ms apart, about ten seconds, idling the main looper before each
        // look so that starts posted there are recorded.
        for(int attempt = 0; attempt < 200; attempt++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if(intent != null)
                return intent;
            try {
                Thread.sleep(50);
            } catch(InterruptedException e) {
                // awaitStarted declares no checked exceptions, so the interrupt becomes a test
                // failure.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("nothing was started");
    }

    /** Checks the chooser that Share starts, its link built as Share builds it with this image. */
    static void assertShared(String subject, String imageUrl) {
        Application app = RuntimeEnvironment.getApplication();
        // Builds the dynamic link request with the same parameters that Share uses, so the short
        // link the library yields here must equal the one inside the shared text.
        Uri shortLink = FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix("https://dynamiclinks.example")
                .setLink(Uri.parse("https://dynamiclinks.example/app"))
                .setSocialMetaTagParameters(new DynamicLink.SocialMetaTagParameters.Builder()
                        .setTitle(subject)
                        .setDescription(app.getString(R.string.share_description))
                        .setImageUrl(Uri.parse(imageUrl))
                        .build())
                .buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT).getResult().getShortLink();
        Intent chooser = awaitStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(app.getString(R.string.share_title), chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.share_title), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text is the subject, then share_by, then the short link, with nothing between them.
        assertEquals(subject + app.getString(R.string.share_by) + shortLink, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private String serveImage(int status) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestMethod());
            // A length of -1 sends the headers with no body, which is all a HEAD request needs.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/image.png";
    }

    @After
    public void stopServer() {
        // server is set only by tests that serve an image.
        if(server != null)
            server.stop(0);
    }

    @Test
    public void aCachedImageThatAnswersGoesIntoTheLink() throws Exception {
        String imageUrl = serveImage(200);
        ImageCache.put("A béke nemzetközi napja", imageUrl);
        Share.shareDay(app, "Ma van: A béke nemzetközi napja", "A béke nemzetközi napja");
        assertShared("Ma van: A béke nemzetközi napja", imageUrl);
        // Exactly one HEAD request shows that the image is probed and not downloaded.
        assertEquals(List.of("HEAD"), requests);
    }

    @Test
    public void aCachedImageThatNoLongerAnswersIsLeftOut() throws Exception {
        ImageCache.put("A fény nemzetközi napja", serveImage(404));
        Share.shareDay(app, "Ma van: A fény nemzetközi napja", "A fény nemzetközi napja");
        assertShared("Ma van: A fény nemzetközi napja", "");
        assertEquals(List.of("HEAD"), requests);
    }

    @Test
    public void theImageCacheReadsBackWhatWasPut() {
        List<String> read = new ArrayList<>();
        ImageCache.put("A méhek világnapja", "http://127.0.0.1/bee.png");
        ImageCache.get("A méhek világnapja", read::add);
        ImageCache.get("A posta világnapja", read::add);
        // Idling lets callbacks posted to the main looper run before the list is read; a name that
        // was never put reads back as null.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://127.0.0.1/bee.png", read.get(0));
        assertNull(read.get(1));
    }
}
