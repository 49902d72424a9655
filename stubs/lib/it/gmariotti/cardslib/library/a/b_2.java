/*
 * Stand-in for the card library's card (shrunken name b_2): it holds the context the card was made for.
 */
package it.gmariotti.cardslib.library.a;

import android.content.Context;

public class b_2 {
    protected Context v;

    public b_2(Context context) {
        v = context;
    }
}
