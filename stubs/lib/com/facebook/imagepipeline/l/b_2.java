/*
 * Stand-in for the image library's request builder (shrunken name b_2): a request for a drawable resource
 * (as a res:///id Uri) or for a Uri; a() gives the request.
 */
package com.facebook.imagepipeline.l;

import android.net.Uri;

public class b_2 {
    private final Uri uri;

    private b_2(Uri uri) {
        this.uri = uri;
    }

    public static b_2 a(int resId) {
        return new b_2(Uri.parse("res:///" + resId));
    }

    public static b_2 a(Uri uri) {
        return new b_2(uri);
    }

    public Uri a() {
        return uri;
    }
}
