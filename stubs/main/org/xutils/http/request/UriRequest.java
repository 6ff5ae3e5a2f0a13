// Stand-in for xUtils 3 (org.xutils): UriRequest (the answered request handed to
// ResponseParser.checkResponse), written from the app's callers.
package org.xutils.http.request;

public class UriRequest {

    private final String requestUri;
    private final int responseCode;
    private final String responseMessage;

    public UriRequest(String requestUri, int responseCode, String responseMessage) {
        this.requestUri = requestUri;
        this.responseCode = responseCode;
        this.responseMessage = responseMessage;
    }

    public String getRequestUri() {
        return requestUri;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    @Override
    public String toString() {
        return requestUri;
    }
}
