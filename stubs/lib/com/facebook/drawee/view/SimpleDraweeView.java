/*
 * Stand-in for the image library's view: an ImageView that shows its controller's image, a drawable resource
 * (res:///id) or whatever ImageView.setImageURI can open; no pipeline, nothing fetched.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    private Controller controller;

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Controller getController() {
        return controller;
    }

    public void setController(Controller controller) {
        this.controller = controller;
        if ("res".equals(controller.uri.getScheme())) {
            setImageResource(Integer.parseInt(controller.uri.getLastPathSegment()));
        } else {
            setImageURI(controller.uri);
        }
    }

    public static final class Controller {
        final Uri uri;

        public Controller(Uri uri) {
            this.uri = uri;
        }
    }
}
