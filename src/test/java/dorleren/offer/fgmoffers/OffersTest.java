/*
 * Inserts offers into fgmOffer tagged with a screen's department name and checks each screen's
 * list, branch spinner and toasts. Offers must appear only on their own screen with a numbered
 * title, branch, details and dates. The spinner must hold every branchs row and narrow the list.
 * No offers, or a failed query, must give a toast. The back button must finish the screen, and
 * destroy must close its connection.
 */
package dorleren.offer.fgmoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubs.TdsServer;

/** Walks all 18 department screens for each rule. */
@RunWith(RobolectricTestRunner.class)
public class OffersTest {

    private static final String ALL = "كل الفروع";
    private static final String DOWNTOWN = "وسط البلد";
    private static final String MALL = "Mall d'Egypte";

    private TdsServer database;

    @Before
    public void setUp() throws Exception {
        Fixtures.network(true);
        database = TdsServer.start();
        // ALL is inserted first and is expected at spinner position 0, where both branches' offers
        // show.
        for (String branch : new String[] {ALL, DOWNTOWN, MALL}) {
            database.insert("branchs", branch);
        }
    }

    private void offer(Object[] department, String branch) throws Exception {
        String screen = ((Class<?>) department[0]).getSimpleName();
        // Values in column order: a title naming the screen and branch, a picture url, details,
        // branch, start and end dates, and the department name that picks the screen.
        database.insert("fgmOffer", screen + " at " + branch, Fixtures.picture("icon"), "details of " + screen,
                branch, "2026-12-01", "2026-12-31", (String) department[1]);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Object[] department) {
        Activity screen = Robolectric.buildActivity((Class<Activity>) department[0]).setup().get();
        // Idling here lets anything the screen posted to the main looper run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void eachScreenListsOnlyItsOwnDepartmentsOffers() throws Exception {
        for (Object[] department : Fixtures.DEPARTMENTS) {
            offer(department, DOWNTOWN);
        }
        for (Object[] department : Fixtures.DEPARTMENTS) {
            // The toast record is reset so the count of 0 below refers to this screen only.
            ShadowToast.reset();
            ListView list = Fixtures.find(open(department), ListView.class);
            String screen = ((Class<?>) department[0]).getSimpleName();
            // One row per screen out of 18 inserted shows the query is narrowed by department
            // name.
            assertEquals(screen, 1, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            // Titles carry their 1-based row number and " - " before the offer's own title.
            assertEquals("1 - " + screen + " at " + DOWNTOWN, text(row, R.id.txt_name2));
            assertEquals("الفرع : " + DOWNTOWN, text(row, R.id.textbranch));
            assertEquals("details of " + screen, text(row, R.id.txt_details));
            // The exact spacing of the date line is part of the expected text.
            assertEquals("العرض سارى من  :  2026-12-01   الى   2026-12-31", text(row, R.id.textTime));
            assertEquals(screen + " opened with its no-offers toast", 0, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void branchSpinnerHoldsEveryBranchAndNarrowsTheList() throws Exception {
        for (Object[] department : Fixtures.DEPARTMENTS) {
            offer(department, DOWNTOWN);
            offer(department, MALL);
        }
        for (Object[] department : Fixtures.DEPARTMENTS) {
            Activity screen = open(department);
            Spinner branches = Fixtures.find(screen, Spinner.class);
            String name = screen.getClass().getSimpleName();
            String[] expected = {ALL, DOWNTOWN, MALL};
            // The branch list is expected to be ALL, DOWNTOWN and MALL.
            assertEquals(name, expected.length, branches.getCount());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], branches.getItemAtPosition(i));
                branches.setSelection(i);
                // Idles so the selection's effect on the list has run before the list is read.
                shadowOf(Looper.getMainLooper()).idle();
                ListView list = Fixtures.find(screen, ListView.class);
                // ALL must show both offers, and each named branch only its own: 2, then 1, then
                // 1.
                assertEquals(name + " on " + expected[i], i == 0 ? 2 : 1, list.getAdapter().getCount());
                if (i > 0) {
                    assertEquals("الفرع : " + expected[i], text(list.getAdapter().getView(0, null, list), R.id.textbranch));
                }
            }
        }
    }

    @Test
    public void eachScreenWithoutOffersShowsItsNoOffersToast() {
        for (Object[] department : Fixtures.DEPARTMENTS) {
            ShadowToast.reset();
            open(department);
            // Only the start of the toast is fixed, so the rest may differ per screen.
            assertTrue(department[1] + "", ShadowToast.getTextOfLatestToast().startsWith("لا يوجد عروض حاليا داخل قسم"));
        }
    }

    @Test
    public void aFailedOffersQueryShowsTheErrorToastAndTheSpinnerStillWorks() throws Exception {
        // Only fgmOffer is renamed, so branchs still fills the spinner with its 3 rows; the
        // finally block restores the table for later tests.
        Fixtures.rename("fgmOffer", "fgmOfferGone");
        try {
            for (Object[] department : Fixtures.DEPARTMENTS) {
                ShadowToast.reset();
                Spinner branches = Fixtures.find(open(department), Spinner.class);
                assertEquals(department[1] + "", 3, branches.getCount());
                assertEquals(RuntimeEnvironment.getApplication().getString(R.string.db_error),
                        ShadowToast.getTextOfLatestToast());
            }
        } finally {
            Fixtures.rename("fgmOfferGone", "fgmOffer");
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void backButtonClosesEachScreenAndItsConnection() throws Exception {
        for (Object[] department : Fixtures.DEPARTMENTS) {
            ActivityController<Activity> controller = Robolectric.buildActivity((Class<Activity>) department[0]).setup();
            Activity screen = controller.get();
            // The first Button in the layout is taken as the back button.
            Fixtures.find(screen, Button.class).performClick();
            assertTrue(screen.getClass().getSimpleName(), screen.isFinishing());
            // Finishing alone must leave the connection open; only destroy closes it.
            assertFalse(Fixtures.connection(screen).isClosed());
            controller.pause().stop().destroy();
            assertTrue(screen.getClass().getSimpleName(), Fixtures.connection(screen).isClosed());
        }
    }
}
