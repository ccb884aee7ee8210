/*
 * Static helpers shared by the screen tests. network sets the shadow ConnectivityManager. picture
 * starts, once per JVM, an HTTP server that serves files from src/main/res/drawable and counts
 * requests per path in fetches. find walks a view tree, rename alters a table directly in the H2
 * database behind TdsServer, connection reads an activity's conn field, and idleUntil pumps the
 * main looper while background threads finish. The server and its counter live as long as the JVM,
 * so counts build up across tests.
 */
package dorleren.offer.fgmoffers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubs.TdsServer;

/** What the screen tests share: the network state, a picture server and the department screens. */
final class Fixtures {

    /** The department screens with the dep name each one lists, in Model's order. */
    static final Object[][] DEPARTMENTS = {
        {MainActivity.class, "عروض المخبوزات"},
        {Beaty.class, "عروض التجميل"},
        {Cans.class, "عروض المعلبات"},
        {Cloths.class, "عروض ملابس"},
        {Computer.class, "عروض كمبيوتر"},
        {Detergents.class, "عروض المنظفات"},
        {Elect.class, "عروض اجهزه كهربائية"},
        {ElectricitySupplies.class, "عروض مستلزمات كهرباء"},
        {FruitAndVegetables.class, "عروض خضار وفاكهة"},
        {Grocery.class, "عروض البقالة"},
        {Herbs.class, "عروض العطارة"},
        {HomeTools.class, "عروض ادوات منزليه"},
        {Kids.class, "عروض مستلزمات و لعب الأطفال"},
        {MeatAndPoultry.class, "عروض لحوم ودواجن"},
        {Papers.class, "عروض ورقيات"},
        {Refeigerators.class, "عروض الثلاجات"},
        {Roasted.class, "عروض المحمصة"},
        {Sweets.class, "عروض حلويات"},
    };

    /**
     * Concurrent because the HTTP handler updates it on a server thread while tests read it.
     */
    static final Map<String, Integer> fetches = new ConcurrentHashMap<>();
    private static HttpServer pictures;

    /** Makes ConnectivityManager report a connected wifi network, or no network at all. */
    static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Mobile is cleared in both cases, so when on is true wifi is the only network the app can
        // see.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, on ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    /** The url of a picture on a local web server that counts how often each path is fetched. */
    static synchronized String picture(String drawable) throws Exception {
        // The method is synchronized so that concurrent callers still create only one server.
        if (pictures == null) {
            // Port 0 lets the system choose a free port, which the returned url reads back.
            pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            pictures.createContext("/", exchange -> {
                String path = exchange.getRequestURI().getPath();
                fetches.merge(path, 1, Integer::sum);
                // The request path maps straight to a file; for example, /kids.png reads
                // src/main/res/drawable/kids.png, and a missing file throws before any 200 is
                // sent.
                byte[] png = Files.readAllBytes(Paths.get("src/main/res/drawable" + path));
                exchange.sendResponseHeaders(200, png.length);
                exchange.getResponseBody().write(png);
                exchange.close();
            });
            pictures.start();
        }
        return "http://127.0.0.1:" + pictures.getAddress().getPort() + "/" + drawable + ".png";
    }

    /** The first view of the type on the screen. */
    static <T extends View> T find(View view, Class<T> type) {
        // Searches depth first, children in order, so the first match in layout order wins; gives
        // null if none matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static <T extends View> T find(Activity screen, Class<T> type) {
        // Starts at android.R.id.content, the parent of the activity's own layout.
        return find(screen.findViewById(android.R.id.content), type);
    }

    /** Renames a table of the stand-in's database, so that the app's queries of it fail. */
    static void rename(String table, String to) throws Exception {
        try (Connection h2 = DriverManager.getConnection(TdsServer.H2_URL)) {
            // Goes to H2 directly rather than through the TDS server; the change is seen by every
            // connection to the in-memory database.
            h2.createStatement().execute("ALTER TABLE " + table + " RENAME TO " + to);
        }
    }

    /** The app's own connection to the database, which each screen keeps in its field conn. */
    static Connection connection(Activity screen) throws Exception {
        // getDeclaredField looks only at the activity's own class, and access is not widened, so
        // conn must be declared there and not be private.
        return (Connection) screen.getClass().getDeclaredField("conn").get(screen);
    }

    /** Runs the main looper until the condition holds, as background work posts to it. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms each, about five seconds, before the assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
