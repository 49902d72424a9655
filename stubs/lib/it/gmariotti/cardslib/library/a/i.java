/*
 * Stand-in for the card library's card header (shrunken name i): a layout and a title, bound by a(View).
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class i {
    public String A;
    public final int layoutResId;

    public i(Context context, int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public void a(android.view.View view) {
    }
}
