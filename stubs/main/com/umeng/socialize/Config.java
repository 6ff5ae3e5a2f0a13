// Stand-in for the Umeng share SDK (com.umeng.socialize): not served by any registry; only the
// members this app calls. DEBUG turns on the stand-in's debug log (utils.c).
package com.umeng.socialize;

public class Config {

    public static boolean DEBUG = false;
}
