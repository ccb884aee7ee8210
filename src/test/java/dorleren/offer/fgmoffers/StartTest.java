/*
 * Tests the entry screen StartHere, which must open MainTest_Test with the network on and
 * Disconnected without it, and tests Disconnected, whose message must not be empty and whose
 * button must finish it.
 */
package dorleren.offer.fgmoffers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startWithNetworkOpensTheDepartmentsScreenAndFinishesOnPause() {
        Fixtures.network(true);
        ActivityController<StartHere> start = Robolectric.buildActivity(StartHere.class).setup();
        Intent next = shadowOf(start.get()).getNextStartedActivity();
        assertEquals(MainTest_Test.class.getName(), next.getComponent().getClassName());
        // Finishing is checked after pause rather than right after start, so StartHere is expected
        // to finish itself once it goes to the background.
        start.pause();
        assertTrue(start.get().isFinishing());
    }

    @Test
    public void startWithoutNetworkOpensDisconnected() {
        Fixtures.network(false);
        StartHere start = Robolectric.buildActivity(StartHere.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(Disconnected.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void disconnectedShowsItsMessageAndItsButtonClosesIt() {
        // Disconnected is built directly, so the network state left by earlier tests does not
        // matter here.
        Disconnected screen = Robolectric.buildActivity(Disconnected.class).setup().get();
        TextView message = screen.findViewById(R.id.textViewDisconnected);
        assertTrue(message.getText().length() > 0);
        ((Button) screen.findViewById(R.id.cmdDisconnected)).performClick();
        assertTrue(screen.isFinishing());
    }
}
