/*
 * Collects a path suffix and optional settings through chained add methods; build then asks the
 * Firebase Dynamic Links builder for a long link on fixed hosts with a social preview and appends
 * whichever app and fallback parameters were set.
 */
package com.cynorel.rmp.utils;

import android.net.Uri;

import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;

/**
 * Builds a long share link for a path suffix ("/spot/slug"), on the same hosts as
 * AppUtils.getDynamicLinkBuilder.
 */
public class DynamicLinkBuilder {

    private static final String LINK_HOST = "https://www.app.example";
    private static final String DOMAIN_URI_PREFIX = "https://link.app.example";

    /**
     * Appended to LINK_HOST with no separator added, so "/spot/slug" yields the host followed by
     * that path.
     */
    private final String suffix;
    private String desktopUrl;
    private String fallbackUrl;
    private String iosUrl;
    /**
     * Zero, the default, means no amv parameter is added.
     */
    private int minVersion;
    private String packageName;
    private String socialMediaDescription;
    private String socialMediaTitle;
    private String socialMediaLogo;

    public DynamicLinkBuilder(String suffix) {
        this.suffix = suffix;
    }

    public DynamicLinkBuilder addDesktopUrl(String desktopUrl) {
        this.desktopUrl = desktopUrl;
        return this;
    }

    public DynamicLinkBuilder addFallbackUrl(String fallbackUrl) {
        this.fallbackUrl = fallbackUrl;
        return this;
    }

    public DynamicLinkBuilder addIosUrl(String iosUrl) {
        this.iosUrl = iosUrl;
        return this;
    }

    public DynamicLinkBuilder addMinVersion(int minVersion) {
        this.minVersion = minVersion;
        return this;
    }

    public DynamicLinkBuilder addPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }

    public DynamicLinkBuilder addSocialMediaDescription(String socialMediaDescription) {
        this.socialMediaDescription = socialMediaDescription;
        return this;
    }

    public DynamicLinkBuilder addSocialMediaTitle(String socialMediaTitle) {
        this.socialMediaTitle = socialMediaTitle;
        return this;
    }

    public DynamicLinkBuilder addSocialMediaLogo(String socialMediaLogo) {
        this.socialMediaLogo = socialMediaLogo;
        return this;
    }

    /**
     * The link, its domain and the social preview come from the Firebase builder; the package, its
     * minimum version and the fallbacks are added as the long link's own parameters (apn, amv,
     * afl, ifl, ofl).
     */
    public String build() {
        DynamicLink.SocialMetaTagParameters.Builder social = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(socialMediaTitle)
                .setDescription(socialMediaDescription);
        // Only a logo that was set becomes the preview image.
        if (socialMediaLogo != null) {
            social.setImageUrl(Uri.parse(socialMediaLogo));
        }
        // buildDynamicLink assembles the long link locally without a network call; buildUpon lets
        // the extra parameters be added to its query.
        Uri.Builder link = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse(LINK_HOST + suffix))
                .setDomainUriPrefix(DOMAIN_URI_PREFIX)
                .setSocialMetaTagParameters(social.build())
                .buildDynamicLink()
                .getUri()
                .buildUpon();
        appendIfSet(link, "apn", packageName);
        // A positive version is written as text, so 42 gives amv=42; zero or a negative value adds
        // nothing.
        appendIfSet(link, "amv", minVersion > 0 ? String.valueOf(minVersion) : null);
        appendIfSet(link, "afl", fallbackUrl);
        appendIfSet(link, "ifl", iosUrl);
        appendIfSet(link, "ofl", desktopUrl);
        return link.build().toString();
    }

    /**
     * Skips null values, so a parameter whose add method was never called is left out, while an
     * empty string is still appended.
     */
    private static void appendIfSet(Uri.Builder link, String key, String value) {
        if (value != null) {
            link.appendQueryParameter(key, value);
        }
    }
}
