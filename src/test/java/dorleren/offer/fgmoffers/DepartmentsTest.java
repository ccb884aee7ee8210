/*
 * Tests the departments screen MainTest_Test against TdsServer and the local picture server from
 * Fixtures. Rows in the depart table must become list rows with a name and a downloaded picture.
 * An empty or missing table must show an error toast. The wake lock must follow pause and resume,
 * and the database connection must close on destroy. Each row click must open its department, or
 * Disconnected without network. The last test checks ImageLoader's memory and file caches by
 * counting picture fetches.
 */
package dorleren.offer.fgmoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import stubs.TdsServer;

/**
 * Robolectric builds and drives the activities on a simulated main looper, so posted work runs
 * only when a test idles that looper.
 */
@RunWith(RobolectricTestRunner.class)
public class DepartmentsTest {

    /** What MainTest_Test's switch opens for rows 0 to 15. */
    private static final Class<?>[] ROW_TARGETS = {Elect.class, HomeTools.class, Grocery.class, Beaty.class,
        Refeigerators.class, Herbs.class, Cans.class, Detergents.class, Sweets.class, FruitAndVegetables.class,
        Computer.class, MeatAndPoultry.class, ElectricitySupplies.class, Kids.class, Cloths.class, Papers.class};

    /**
     * One server for the whole JVM; start in setUp empties its tables, so each test begins with no
     * rows.
     */
    private TdsServer database;

    @Before
    public void setUp() throws Exception {
        Fixtures.network(true);
        database = TdsServer.start();
    }

    @Test
    public void listsEveryDepartRowWithNameAndPicture() throws Exception {
        // Values are given as the picture url then the name, because insert binds them to the
        // table's columns by position.
        database.insert("depart", Fixtures.picture("elect"), "عروض اجهزه كهربائية");
        database.insert("depart", Fixtures.picture("grocery"), "عروض البقالة");
        MainTest_Test screen = Robolectric.buildActivity(MainTest_Test.class).setup().get();

        ListView list = screen.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 must be the second row inserted, so the list is expected in insertion order.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("عروض البقالة", ((TextView) row.findViewById(R.id.txt_details_test)).getText().toString());
        ImageView picture = row.findViewById(R.id.img_test);
        // The picture arrives through ImageLoader's pool thread and a post to the main looper, so
        // the test idles the looper until the picture is set.
        Fixtures.idleUntil(() -> picture.getDrawable() != null);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        RoboMenu menu = new RoboMenu(screen);
        assertTrue(screen.onCreateOptionsMenu(menu));
        assertEquals("Settings", menu.findItem(R.id.action_settings).getTitle().toString());
        // No toast is expected, since the query found rows.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void emptyDepartTableShowsTheErrorToast() {
        Robolectric.buildActivity(MainTest_Test.class).setup();
        // The expected text begins with a space, because the toast text must match exactly.
        assertEquals(" عفوا حدث خطا فى الاتصال بقاعدة البيانات", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedQueryShowsTheErrorToast() throws Exception {
        // A row is inserted first, so the toast can come only from the failing query and not from
        // an empty table.
        database.insert("depart", "", "عروض البقالة");
        Fixtures.rename("depart", "departGone");
        // The table is renamed back in finally because the H2 database outlives the test, and
        // start's clear in the next setUp would fail on a missing depart table.
        try {
            Robolectric.buildActivity(MainTest_Test.class).setup();
        } finally {
            Fixtures.rename("departGone", "depart");
        }
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.db_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wakeLockIsLetGoOnPauseAndConnectionClosedOnDestroy() throws Exception {
        ActivityController<MainTest_Test> controller = Robolectric.buildActivity(MainTest_Test.class).setup();
        // The latest wake lock is the one the screen acquired during setup.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        controller.pause();
        assertFalse(lock.isHeld());
        controller.resume();
        assertTrue(lock.isHeld());
        // The connection is read from the activity's conn field; pause and resume must not close
        // it.
        assertFalse(Fixtures.connection(controller.get()).isClosed());
        controller.pause().stop().destroy();
        assertTrue(Fixtures.connection(controller.get()).isClosed());
    }

    @Test
    public void eachRowOpensItsDepartmentAndWithoutNetworkDisconnected() throws Exception {
        for (Class<?> target : ROW_TARGETS) {
            // Sixteen rows, each named after the activity it should open; only the started
            // activity is checked.
            database.insert("depart", "", target.getSimpleName());
        }
        MainTest_Test screen = Robolectric.buildActivity(MainTest_Test.class).setup().get();
        ListView list = screen.findViewById(R.id.listView);
        for (int i = 0; i < ROW_TARGETS.length; i++) {
            // getNextStartedActivity takes each intent off the queue, so every check sees only the
            // click just made.
            list.performItemClick(null, i, i);
            assertEquals(ROW_TARGETS[i].getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        }
        Fixtures.network(false);
        // Row 3 is clicked again with the network off and must now open Disconnected instead of
        // Beaty.
        list.performItemClick(null, 3, 3);
        assertEquals(Disconnected.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void picturesAreCachedUntilClearCache() throws Exception {
        String url = Fixtures.picture("kids");
        String path = "/kids.png";
        // Counts are taken relative to the start value, since Fixtures.fetches is static and
        // shared with earlier tests in the same JVM.
        int before = Fixtures.fetches.getOrDefault(path, 0);
        ImageLoader loader = new ImageLoader(RuntimeEnvironment.getApplication());
        ImageView first = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage(url, first);
        Fixtures.idleUntil(() -> first.getDrawable() != null);
        assertEquals(before + 1, (int) Fixtures.fetches.get(path));

        ImageView fromMemory = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage(url, fromMemory);
        // No idling is needed here: a memory hit is set synchronously inside DisplayImage.
        assertNotNull(fromMemory.getDrawable());
        ImageView fromFile = new ImageView(RuntimeEnvironment.getApplication());
        // A new loader has an empty memory map but the same cache directory, so it reads the file
        // and the fetch count stays at before + 1.
        new ImageLoader(RuntimeEnvironment.getApplication()).DisplayImage(url, fromFile);
        Fixtures.idleUntil(() -> fromFile.getDrawable() != null);
        assertEquals(before + 1, (int) Fixtures.fetches.get(path));

        loader.clearCache();
        ImageView again = new ImageView(RuntimeEnvironment.getApplication());
        loader.DisplayImage(url, again);
        // After clearCache both caches are empty, so this load fetches again and the count reaches
        // before + 2.
        Fixtures.idleUntil(() -> again.getDrawable() != null);
        assertEquals(before + 2, (int) Fixtures.fetches.get(path));
    }
}
