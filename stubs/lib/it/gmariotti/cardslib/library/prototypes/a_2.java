/*
 * Stand-in for the card library's card with a list (shrunken name a_2): a header and one row per child.
 * w() builds them; CardViewNative shows them.
 */
package it.gmariotti.cardslib.library.prototypes;

import android.content.Context;
import android.view.View;

import it.gmariotti.cardslib.library.a.b_2;
import it.gmariotti.cardslib.library.a.i;

import java.util.List;

public abstract class a_2 extends b_2 {
    public i header;
    public List<c_2> children;

    public a_2(Context context) {
        super(context);
    }

    /** Makes the header. */
    protected abstract i a();

    /** Sets the card up before its header and rows are made. */
    protected abstract void b();

    /** Makes the rows. */
    protected abstract List<c_2> c();

    /** Binds a row to its view, inflated from the layout d(). */
    public abstract View a(c_2 child, View view);

    public abstract int d();

    /** Whether the card shows an empty view; this stand-in shows none. */
    protected void a(boolean useEmptyView) {
    }

    public void w() {
        b();
        header = a();
        children = c();
    }

    public interface c_2 {
        d_2 a();
    }

    public interface d_2 {
        void a(c_2 child);
    }

    public static class a_3 implements c_2 {
        private d_2 listener;

        public a_3(b_2 parentCard) {
        }

        public void a(d_2 listener) {
            this.listener = listener;
        }

        public d_2 a() {
            return listener;
        }
    }
}
