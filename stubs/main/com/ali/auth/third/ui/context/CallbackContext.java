// Stand-in for the Alibaba sign-in SDK (com.ali.auth.third): not served by any registry; only the
// member this app calls. No sign-in screen is ever started, so there is no result to take back.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
