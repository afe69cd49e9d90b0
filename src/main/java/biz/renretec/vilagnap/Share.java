/*
 * Shares a day's subject as a text message with a link that previews an image. On a background
 * thread it takes the image URL cached for the search string and keeps it if a HEAD request
 * returns 200. Otherwise it asks Google Custom Search for the first image result and caches that.
 * The URL feeds the social meta tags of a Firebase Dynamic Link. The short link is requested
 * asynchronously, the long link is used if that fails, and either way the message goes to the
 * system share chooser.
 */
package biz.renretec.vilagnap;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.customsearch.Customsearch;
import com.google.api.services.customsearch.model.Search;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;

import java.net.HttpURLConnection;
import java.net.URL;

import javax.annotation.Nullable;

public class Share {

    /**
     * Connect and read timeout for search requests: 30 × 60 × 1000 = 1,800,000 ms, which is 30
     * minutes.
     */
    private static final int HTTP_REQUEST_TIMEOUT = 30 * 60 * 1000;//ms

    /**
     * Returns at once. The reachability check, the search and the final share all run later on a
     * thread started from the cache callback, because blocking network calls are not allowed on
     * Android's main thread.
     */
    static void shareDay(final Context context, final String shareSubject, String searchString) {
        //Get image url and create a dynamic link
        ImageCache.get(searchString, imageUrl -> new Thread(() -> {
            //Use the cached image url if it is still reachable
            String url = imageUrl;
            // A cached URL is reused only when reachable; a null result from the search still goes
            // on, giving a link without an image.
            if (url == null || !urlExists(url)) {
                //Search google for image
                url = searchForImage(context, searchString);
            }
            //Create dynamic link.
            dynamicLink(context, shareSubject, url);
        }).start());
    }

    /**
     * With a null imageUrl the meta tag gets an empty Uri, so the link has a title and description
     * but no image.
     */
    private static void dynamicLink(final Context context, final String shareSubject, @Nullable final String imageUrl) {
        shortLink(context, FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setDomainUriPrefix("https://dynamiclinks.example")
                .setLink(Uri.parse("https://dynamiclinks.example/app"))
                .setSocialMetaTagParameters(
                        new DynamicLink.SocialMetaTagParameters.Builder()
                                .setTitle(shareSubject)
                                .setDescription(context.getString(R.string.share_description))
                                // Set an image url
                                .setImageUrl(Uri.parse(imageUrl == null ? "" : imageUrl))
                                .build()),
                context.getString(R.string.share_title),
                shareSubject);
    }

    @Nullable
    private static String searchForImage(final Context context, final String searchString) {
        Customsearch customsearch = null;
        try {
            // The request initializer runs for every request and applies the same connect and read
            // timeouts.
            customsearch = new Customsearch(new NetHttpTransport(), new JacksonFactory(), request -> {
                try {
                    request.setConnectTimeout(HTTP_REQUEST_TIMEOUT);
                    request.setReadTimeout(HTTP_REQUEST_TIMEOUT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The API key and search engine id come from string resources; searchType image limits
            // results to images.
            Customsearch.Cse.List list = customsearch.cse().list(searchString);
            list.setKey(context.getString(R.string.search_api_key));
            list.setCx(context.getString(R.string.search_engine_id));
            list.setSearchType("image");
            Search search = list.execute();
            if (!search.isEmpty()) {
                // Only the first result is used, and it is cached under the search string so later
                // shares of the same day can skip the search.
                @Nullable String imageUrl = search.getItems().get(0).getLink();
                ImageCache.put(searchString, imageUrl);
                return imageUrl;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when the search yields nothing or any step throws; the caller then builds a link
        // without an image.
        return null;
    }

    private static void shortLink(final Context context,
                                  final DynamicLink.Builder builder,
                                  final String shareTitle,
                                  final String shareSubject) {
        // Both outcomes end in share: the short link on success, or the long link built from the
        // same builder on failure.
        builder.buildShortDynamicLink(ShortDynamicLink.Suffix.SHORT)
                .addOnFailureListener(e -> {
                    // Error
                    Log.w("BuildShortLink", e);
                    // Fall back
                    share(context, shareTitle, shareSubject, builder.buildDynamicLink().getUri());
                })
                .addOnSuccessListener(shortDynamicLink -> {
                    // Success, we got a short link
                    share(context, shareTitle, shareSubject, shortDynamicLink.getShortLink());
                });
    }

    private static void share(final Context context, final String shareTitle, final String shareSubject, @Nullable final Uri shortLink) {
        // The message is the subject, then the share_by text, then the link, or the
        // share_default_link text when the Uri is null.
        final String shareMessage = shareSubject +
                context.getString(R.string.share_by) +
                (shortLink == null ? context.getString(R.string.share_default_link) : shortLink.toString());
        // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a Context that is not an Activity, as
        // this call runs from a background callback.
        context.startActivity(Intent.createChooser(
                new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_TEXT, shareMessage)
                        .putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                , shareTitle)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    private static boolean urlExists(final String URLName) {
        boolean exists = false;
        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) new URL(URLName).openConnection();
            // Redirects are not followed, so a 3xx answer counts as unreachable; only 200 counts
            // as reachable.
            con.setInstanceFollowRedirects(false);
            // HEAD fetches headers only, so the image body is not downloaded.
            con.setRequestMethod("HEAD");
            exists = (con.getResponseCode() == HttpURLConnection.HTTP_OK);
        } catch (Exception e) {
            //It is not accessible
        } finally {
            // Disconnect runs on success and on failure; any exception above leaves exists false.
            if (con != null) con.disconnect();
        }
        return exists;
    }
}
