// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not served on Maven Central.
// The app names this image media by its shrunk class name c; it is built from a context only.
package com.umeng.socialize.media;

import android.content.Context;

public class c {
    final Context context;

    public c(Context context) {
        this.context = context;
    }
}
