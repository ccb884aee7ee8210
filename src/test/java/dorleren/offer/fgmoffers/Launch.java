/*
 * Runs the app on the JVM instead of checking it. The first screen is built from the class the
 * package's launch intent names, so the entry activity comes from the manifest rather than from
 * code. The intent that screen fires is then replayed as the second screen. Row text is gathered
 * by a recursive walk over each row's views, so any row layout prints.
 */
package dorleren.offer.fgmoffers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.TdsServer;

/**
 * The start command, mvn -q test -Dtest=Launch (not one of the tests): starts the SQL Server
 * stand-in with the sample rows of stubs/sample-rows.tsv, launches the app's launcher activity as
 * the launcher does, follows the screen it starts and prints that screen's list.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        // The sample rows are in place before any activity is built, so the first screen's queries
        // already see them.
        TdsServer.start().load("stubs/sample-rows.tsv");
        Fixtures.network(true);
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity launched = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        // The first screen is expected to start another at once, as StartHere does when the
        // network is on.
        Intent next = shadowOf(launched).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(
                (Class<Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        // Lets anything the screen posted to the main looper run before its list is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Screen: " + screen.getClass().getName());
        ListView list = Fixtures.find(screen, ListView.class);
        // A screen without a ListView prints only its class name.
        for (int i = 0; list != null && i < list.getAdapter().getCount(); i++) {
            StringBuilder row = new StringBuilder();
            texts(list.getAdapter().getView(i, null, list), row);
            System.out.println("  " + (i + 1) + "." + row);
        }
    }

    /**
     * Appends texts in tree order, each preceded by two spaces; a Button is a TextView, so its
     * label prints too, while other views add nothing.
     */
    private static void texts(View view, StringBuilder row) {
        if (view instanceof TextView) {
            row.append("  ").append(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), row);
            }
        }
    }
}
