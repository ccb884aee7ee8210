/*
 * Tests MainTest, whose rows come from Model rather than a query, so no database server is
 * started. Its list must have one row per entry of Fixtures.DEPARTMENTS, in that order, each with
 * a name and an icon. A click on row i must start the activity paired with it, or Disconnected
 * once the network is off.
 */
package dorleren.offer.fgmoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private MainTest menu;
    private ListView list;

    @Before
    public void setUp() {
        Fixtures.network(true);
        menu = Robolectric.buildActivity(MainTest.class).setup().get();
        list = menu.findViewById(R.id.listView);
    }

    @Test
    public void listsModelsDepartmentsWithNameAndIcon() {
        // Eighteen rows are expected, the length of Fixtures.DEPARTMENTS.
        assertEquals(Fixtures.DEPARTMENTS.length, list.getAdapter().getCount());
        for (int i = 0; i < Fixtures.DEPARTMENTS.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(Fixtures.DEPARTMENTS[i][1], ((TextView) row.findViewById(R.id.textView)).getText().toString());
            assertNotNull(((ImageView) row.findViewById(R.id.imageView)).getDrawable());
        }
        // Row 0 is the bakery item; its icon must come from R.drawable.baked, which checks the
        // step from IconFile to resource name.
        assertEquals(R.drawable.baked, shadowOf(((ImageView) list.getAdapter().getView(0, null, list)
                .findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void eachRowOpensItsScreenAndWithoutNetworkDisconnected() {
        for (int i = 0; i < Fixtures.DEPARTMENTS.length; i++) {
            // Each intent is taken off the queue as it is read, so row i is checked against its
            // own click alone.
            list.performItemClick(null, i, i);
            assertEquals(((Class<?>) Fixtures.DEPARTMENTS[i][0]).getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        Fixtures.network(false);
        // Row 5 would open Detergents, but with the network off it must open Disconnected.
        list.performItemClick(null, 5, 5);
        assertEquals(Disconnected.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
    }
}
