// Stand-in for the Umeng share SDK (com.umeng.socialize.utils): not served by any registry; only the
// member this app calls. a(..) is called when a platform is picked on the share board.
package com.umeng.socialize.utils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.shareboard.e;

public interface ShareBoardlistener {

    void a(e platform, SHARE_MEDIA media);
}
