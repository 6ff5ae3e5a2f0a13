// Stand-in for the Umeng share SDK (com.umeng.socialize.media): not served by any registry; only the
// members this app calls. A web page to share: its url, title, thumbnail and description.
package com.umeng.socialize.media;

public class f {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public f(String url) {
        this.url = url;
    }

    /** 标题 */
    public void b(String title) {
        this.title = title;
    }

    /** 缩略图 */
    public void a(UMImage thumb) {
        this.thumb = thumb;
    }

    /** 描述 */
    public void a(String description) {
        this.description = description;
    }

    /** The text ShareAction sends for this page: title and url. */
    public String toShareText() {
        if (title == null || title.length() == 0) {
            return url;
        }
        return title + " " + url;
    }
}
