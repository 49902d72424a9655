package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.today.bago.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Helpers for driving the app's screens under Robolectric. */
final class Screens {
    private Screens() {
    }

    /** Runs the main looper until the condition holds (background loads post to it), then lets animations end. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The card's header title, then each row's label. */
    static List<String> texts(CardViewNative card) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            TextView title = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(title.getText().toString());
        }
        return texts;
    }

    static void savePng(View view, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
