/*
 * Resolves links against the environment's base URL: it tells whether a link leaves the base host
 * and turns relative links into absolute ones on it.
 */
package com.soldetra.embrace.util;

import android.net.Uri;

public class UrlResolver {

    private final Uri baseUri;

    public UrlResolver(String environmentUrl) {
        baseUri = Uri.parse(environmentUrl);
    }

    public boolean isExternal(Uri uri) {
        if(uri.isRelative()) {
            return false;
        }
        String baseHost = baseUri.getHost();
        String uriHost = uri.getHost();

        return !baseHost.equals(uriHost);
    }

    public boolean isExternal(String url) {
        return isExternal(Uri.parse(url));
    }


    public Uri toAbsoluteUri(Uri uri) {

        if ( uri.isAbsolute() ) {
            return uri;
        } else {
            return baseUri.buildUpon().path(uri.getPath())
                    .encodedQuery(uri.getEncodedQuery())
                    .build();
        }
    }

    /**
     * Convenience method, parses url and resolves path to environment URL
     * @param url url to parse
     * @return resolved absolute url
     */
    public String toAbsoluteUrl(String url) {
        return toAbsoluteUri(Uri.parse(url)).toString();
    }

}
