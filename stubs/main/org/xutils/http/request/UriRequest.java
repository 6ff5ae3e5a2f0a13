// Stand-in for xUtils 3 (org.xutils): UriRequest (the answered request handed to
// ResponseParser.checkResponse), written from the app's callers, which read none of it.
package org.xutils.http.request;

/**
 * Empty, unlike xUtils, whose UriRequest carries the response code and headers.
 */
public class UriRequest {
}
