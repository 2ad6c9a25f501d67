/*
 * Gives signed-in tests the main screen and the screens it opens. section signs the sample user
 * in, builds MainActivity into main, switches to a drawer item and idles the main looper until the
 * container fragment has a view. open takes the next Intent the app started and builds that
 * activity from it. connected asks the service client synchronously for the ids of the user's
 * connected layers.
 */
package com.brirenix.ccme;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brirenix.ccme.network.CCMeService;
import com.brirenix.ccme.network.datamodel.Layer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Signed-in main screen with a drawer section shown, and the screens its Intents open. */
public abstract class SignedInJobsTest extends StubTest {
    protected MainActivity main;

    @SuppressWarnings("unchecked")
    protected <F> F section(NavigationDrawerFragment.SidebarNavigationItem item) throws Exception {
        signIn();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(item);
        // While the container is still empty, findFragmentById gives null and getView throws;
        // idleUntil catches that and keeps polling.
        idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.container).getView() != null);
        return (F) main.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Builds the screen the app started last, checking its class. */
    protected static <A extends android.app.Activity> A open(Class<A> screen) throws Exception {
        idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static List<String> connected() {
        List<String> ids = new ArrayList<>();
        for (Layer layer : CCMeService.get().getConnectedLayers().toBlocking().first().getResults()) {
            ids.add(layer.getId());
        }
        return ids;
    }
}
