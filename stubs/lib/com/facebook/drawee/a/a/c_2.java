/*
 * Stand-in for the image library's controller builder (shrunken name c_2): c() makes a controller that shows
 * the request given to a(Uri).
 */
package com.facebook.drawee.a.a;

import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;

public class c_2 {
    private Uri request;

    public c_2 a(Uri request) {
        this.request = request;
        return this;
    }

    /** Tap to retry; this stand-in loads once. */
    public c_2 a(boolean tapToRetry) {
        return this;
    }

    /** The view's previous controller; this stand-in keeps none of it. */
    public c_2 a(SimpleDraweeView.Controller oldController) {
        return this;
    }

    public SimpleDraweeView.Controller c() {
        return new SimpleDraweeView.Controller(request);
    }
}
