package com.wellaren;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.today.bago.R;
import com.wellaren.activity.MainActivity;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void guestSeesSignInAndStatistics() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        CardViewNative accountCard = activity.findViewById(R.id.card_account);
        CardViewNative forumCard = activity.findViewById(R.id.card_forum);
        Screens.await(() -> forumCard.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("Account", "Sign in"), Screens.texts(accountCard));
        assertEquals(Arrays.asList("Forum", "Statistics"), Screens.texts(forumCard));
    }
}
