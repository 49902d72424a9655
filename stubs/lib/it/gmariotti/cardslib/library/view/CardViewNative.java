/*
 * Stand-in for the card library's card view: the card's header, then one row per child; a tap on a row calls
 * the child's listener.
 */
package it.gmariotti.cardslib.library.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import it.gmariotti.cardslib.library.prototypes.a_2;

public class CardViewNative extends LinearLayout {
    private a_2 card;

    public CardViewNative(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public a_2 getCard() {
        return card;
    }

    public void setCard(a_2 card) {
        this.card = card;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Unlike the library's view, the header and rows are direct children here, as
        // Screens.texts expects.
        View headerView = inflater.inflate(card.header.layoutResId, this, false);
        card.header.a(headerView);
        addView(headerView);
        for (final a_2.c_2 child : card.children) {
            View row = card.a(child, inflater.inflate(card.d(), this, false));
            if (child.a() != null) {
                row.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        child.a().a(child);
                    }
                });
            }
            addView(row);
        }
    }

    /** Replaces the shown card. */
    public void a(a_2 card) {
        setCard(card);
    }
}
