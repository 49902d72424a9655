package com.wellaren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.today.bago.R;

import forum.ForumServer;
import it.gmariotti.cardslib.library.view.CardViewNative;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Helpers for driving the app's screens under Robolectric against a forum on port 8089. */
final class Screens {
    private Screens() {
    }

    /** The forum stand-in with stubs/forum/forum.txt, its flags changed by "name value" pairs. */
    static HttpServer standIn(String... flags) throws Exception {
        // Copied into a list of our own so flag lines can be appended. The shared data file is
        // never changed.
        List<String> data = new ArrayList<String>(Files.readAllLines(Paths.get("stubs/forum/forum.txt")));
        for (String flag : flags) {
            // ForumServer keeps the last value read for a flag, so an appended flag replaces the
            // file's value. Each flag must be "name value", e.g. "is_open 0" to close the forum; a
            // name without a value makes ForumServer.start fail.
            data.add("flag " + flag);
        }
        Path file = Files.createTempFile("forum", ".txt");
        Files.write(file, data);
        // ForumServer.start reads the whole file at once, so the file is only needed until then.
        // The JVM deletes it when it exits.
        file.toFile().deleteOnExit();
        return ForumServer.start(8089, file);
    }

    /** A forum of the test's own that answers each method with the given reply and records the calls. */
    static HttpServer replying(Map<String, String> replies, List<String> calls) throws Exception {
        // Binds the same port as standIn and the app's forum. Only one of the two can run at a
        // time; stop the other first, or the bind fails.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 8089), 0);
        server.createContext("/", exchange -> {
            // Takes the method from the first form field and does not URL-decode it, e.g.
            // "method=login&login_name=a" gives "login". A body whose first field is not method is
            // not read correctly.
            String method = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                    .split("&")[0].substring("method=".length());
            // Added on the server's thread, in the order the app calls.
            calls.add(method);
            // A method with no reply given gets an empty JSON object.
            byte[] reply = replies.getOrDefault(method, "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        return server;
    }

    /** Runs the main looper until the condition holds (background loads post to it), then lets animations end. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // Runs at most 1000 rounds of 10 ms, about 10 s, and returns without failing if the
        // condition never holds. The sleep gives background loads time, and idle runs what they
        // posted.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Advances the looper clock by one second, so animations and delayed posts finish before
        // views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The card's header title, then each row's label. */
    static List<String> texts(CardViewNative card) {
        return texts(card, R.id.row_label);
    }

    /** The card's header title, then each row's view of the given id. */
    static List<String> texts(CardViewNative card, int rowViewId) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the header and every later child is one row. A row without the given id
            // gives null here, and reading its text throws.
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : rowViewId);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    static void savePng(View view, String path) throws Exception {
        // The view must already be laid out. A zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value 100 has no effect. The target folder must
            // exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
