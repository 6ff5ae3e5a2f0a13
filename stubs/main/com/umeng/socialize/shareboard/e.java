// Stand-in for the Umeng share SDK (com.umeng.socialize.shareboard): not served by any registry.
// The share-board platform item handed to ShareBoardlistener.a; the app only receives it.
package com.umeng.socialize.shareboard;

public class e {
}
