// Stand-in for firebase-dynamic-links' DynamicLink: shortening needs Google's servers, so the long
// link (prefix?link=...&params) and its short form (prefix/hash of the long link) are made locally.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * buildDynamicLink appends the Android, iOS and social parameter maps to the domain prefix, with
 * link first. buildShortDynamicLink then derives a short path from that long link locally, where
 * the real class asks the Firebase servers for it.
 */
public final class DynamicLink {

    private final Uri uri;

    DynamicLink(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public static final class Builder {
        private final Map<String, String> params = new LinkedHashMap<>();
        private String domainUriPrefix;
        private Uri longLink;

        Builder() {
        }

        public Builder setLink(Uri link) {
            params.put("link", link.toString());
            return this;
        }

        public Builder setDomainUriPrefix(String domainUriPrefix) {
            this.domainUriPrefix = domainUriPrefix.endsWith("/")
                    ? domainUriPrefix.substring(0, domainUriPrefix.length() - 1) : domainUriPrefix;
            return this;
        }

        public Builder setLongLink(Uri longLink) {
            this.longLink = longLink;
            return this;
        }

        public Builder setAndroidParameters(AndroidParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public Builder setIosParameters(IosParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public Builder setSocialMetaTagParameters(SocialMetaTagParameters parameters) {
            params.putAll(parameters.params);
            return this;
        }

        public DynamicLink buildDynamicLink() {
            if (longLink != null) {
                return new DynamicLink(longLink);
            }
            if (domainUriPrefix == null) {
                throw new IllegalArgumentException("FDL domain is missing. Set with setDomainUriPrefix() or setDynamicLinkDomain().");
            }
            // "link" first, as set by setLink
            Map<String, String> ordered = new LinkedHashMap<>();
            if (params.containsKey("link")) {
                ordered.put("link", params.get("link"));
            }
            ordered.putAll(params);
            Uri.Builder builder = Uri.parse(domainUriPrefix).buildUpon();
            for (Map.Entry<String, String> entry : ordered.entrySet()) {
                if (entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
            return new DynamicLink(builder.build());
        }

        public Task<ShortDynamicLink> buildShortDynamicLink() {
            Uri longUri;
            try {
                longUri = buildDynamicLink().getUri();
            } catch (IllegalArgumentException e) {
                return Tasks.forException(e);
            }
            String prefix = domainUriPrefix != null ? domainUriPrefix : longUri.getScheme() + "://" + longUri.getAuthority();
            Uri shortLink = Uri.parse(prefix + "/" + shortHash(longUri.toString()));
            synchronized (FirebaseDynamicLinks.SHORT_LINKS) {
                // The real class keeps no such local table; here FirebaseDynamicLinks.SHORT_LINKS
                // is where the short link is mapped back to its long form.
                FirebaseDynamicLinks.SHORT_LINKS.put(shortLink, longUri);
            }
            // The Task is already complete and never waits on a server, unlike the real one. The
            // same long link always yields the same short link, since the path is a hash of it.
            return Tasks.forResult(() -> shortLink);
        }

        private static String shortHash(String text) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
                return new BigInteger(1, Arrays.copyOf(digest, 6)).toString(36);
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final class AndroidParameters {
        final Map<String, String> params;

        AndroidParameters(Map<String, String> params) {
            this.params = params;
        }

        public static final class Builder {
            private final Map<String, String> params = new LinkedHashMap<>();

            /** For this app's package (the default FirebaseApp's), like the real one. */
            public Builder() {
                try {
                    params.put("apn", FirebaseApp.getInstance().getApplicationContext().getPackageName());
                } catch (IllegalStateException noDefaultApp) {
                    // no default FirebaseApp: the link names no package
                }
            }

            public Builder setMinimumVersion(int minimumVersion) {
                params.put("amv", Integer.toString(minimumVersion));
                return this;
            }

            public AndroidParameters build() {
                return new AndroidParameters(params);
            }
        }
    }

    public static final class IosParameters {
        final Map<String, String> params;

        IosParameters(Map<String, String> params) {
            this.params = params;
        }

        public static final class Builder {
            private final Map<String, String> params = new LinkedHashMap<>();

            public Builder(String bundleId) {
                params.put("ibi", bundleId);
            }

            public Builder setFallbackUrl(Uri fallbackUrl) {
                params.put("ifl", fallbackUrl.toString());
                return this;
            }

            public IosParameters build() {
                return new IosParameters(params);
            }
        }
    }

    public static final class SocialMetaTagParameters {
        final Map<String, String> params;

        SocialMetaTagParameters(Map<String, String> params) {
            this.params = params;
        }

        public static final class Builder {
            private final Map<String, String> params = new LinkedHashMap<>();

            public Builder setTitle(String title) {
                params.put("st", title);
                return this;
            }

            public Builder setDescription(String description) {
                params.put("sd", description);
                return this;
            }

            public Builder setImageUrl(Uri imageUrl) {
                params.put("si", imageUrl.toString());
                return this;
            }

            public SocialMetaTagParameters build() {
                return new SocialMetaTagParameters(params);
            }
        }
    }
}
