/*
 * Stand-in for Firebase Dynamic Links' DynamicLink (a link service that can't be had here). The
 * long link is the prefix with the link, title, description and image as encoded query parameters;
 * the short link is the prefix with a code computed from the long link.
 */
package com.google.firebase.dynamiclinks;

import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class DynamicLink {

    private final Uri uri;

    private DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static class Builder {

        private String domainUriPrefix;
        private Uri link;
        private SocialMetaTagParameters socialMetaTagParameters;

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix;
            return this;
        }

        public Builder setLink(Uri link) {
            this.link = link;
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters socialMetaTagParameters) {
            this.socialMetaTagParameters = socialMetaTagParameters;
            return this;
        }

        public DynamicLink buildDynamicLink() {
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon().appendQueryParameter("link", String.valueOf(link));
            appendIfSet(builder, "st", socialMetaTagParameters.title);
            appendIfSet(builder, "sd", socialMetaTagParameters.description);
            appendIfSet(builder, "si", socialMetaTagParameters.imageUrl == null ? null : socialMetaTagParameters.imageUrl.toString());
            return new DynamicLink(builder.build());
        }

        /**
         * Fails when the prefix or the link is missing, as the service refuses such a link.
         */
        public Task<ShortDynamicLink> buildShortDynamicLink(int suffix) {
            TaskCompletionSource<ShortDynamicLink> source = new TaskCompletionSource<>();
            if (TextUtils.isEmpty(domainUriPrefix) || link == null) {
                source.setException(new IllegalArgumentException("A dynamic link needs a domain prefix and a link"));
            } else {
                // Computed here from the long link's hash as an unsigned base-36 number of up to
                // seven characters, whatever the suffix, where the real service issues its own
                // code.
                String code = Long.toString(buildDynamicLink().getUri().toString().hashCode() & 0xffffffffL, 36);
                Uri shortLink = Uri.parse(domainUriPrefix).buildUpon().appendPath(code).build();
                // The task is already complete when returned; the real one finishes after a
                // network call.
                source.setResult(() -> shortLink);
            }
            return source.getTask();
        }

        private static void appendIfSet(Uri.Builder builder, String key, String value) {
            if (!TextUtils.isEmpty(value)) {
                builder.appendQueryParameter(key, value);
            }
        }
    }

    public static class SocialMetaTagParameters {

        private String title;
        private String description;
        private Uri imageUrl;

        private SocialMetaTagParameters() {}

        public static class Builder {

            private final SocialMetaTagParameters parameters = new SocialMetaTagParameters();

            public Builder setTitle(String title) {
                parameters.title = title;
                return this;
            }

            public Builder setDescription(String description) {
                parameters.description = description;
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                parameters.imageUrl = imageUrl;
                return this;
            }

            public SocialMetaTagParameters build() {
                return parameters;
            }
        }
    }
}
