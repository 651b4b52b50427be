/*
 * Checks the launcher's story tray: after signIn, AllStoryActivity lists the followed accounts
 * that have live stories, its adapter filters and restores them, and a row click starts
 * StoriesActivity with that account's username and pk. Other tests cover the launcher sending a
 * user without a session to LoginWithFB, the time-left text ListAdapter forms from expiring_at,
 * and a tray refused for an unknown session.
 */
package com.vellatia.instastorydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vellatia.instastorydownloader.activities.AllStoryActivity;
import com.vellatia.instastorydownloader.activities.InstaGalleryActivity;
import com.vellatia.instastorydownloader.activities.LoginWithFB;
import com.vellatia.instastorydownloader.activities.SearchActivity;
import com.vellatia.instastorydownloader.activities.StoriesActivity;
import com.vellatia.instastorydownloader.model.UserModel;
import com.vellatia.instastorydownloader.utils.InstaAction;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StoryTrayTest extends HostTest {

    /**
     * Renders a row with no recycled view and joins its username, full-name and time-left texts
     * with " | ", so one string states the whole row.
     */
    private static String row(ListAdapter adapter, int position, ListView parent) {
        View row = adapter.getView(position, null, parent);
        return ((TextView) row.findViewById(R.id.txt)).getText() + " | " + ((TextView) row.findViewById(R.id.fulltxt)).getText()
                + " | " + ((TextView) row.findViewById(R.id.time)).getText();
    }

    @Test
    public void launcherListsLiveStoriesAndOpensAnAccount() throws Exception {
        signIn("vella_reader", "stories-please");
        AllStoryActivity tray = Robolectric.buildActivity(AllStoryActivity.class).setup().get();
        waitForDialogToClose();
        ListView list = tray.findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        // The server sets expiring_at a day after the newest story and the text shows whole units,
        // so 23h means travel_jo's newest story is under an hour old and 29mins that chef_mia's is
        // about 23.5 hours old.
        assertEquals("travel_jo | Jo Travels | 23h", row(list.getAdapter(), 0, list));
        assertEquals("chef_mia | Mia Cooks | 29mins", row(list.getAdapter(), 1, list));
        com.vellatia.instastorydownloader.adapter.ListAdapter adapter =
                (com.vellatia.instastorydownloader.adapter.ListAdapter) list.getAdapter();
        // "chef" keeps only chef_mia; the empty filter brings both rows back, which shows
        // filtering works from the full list, not the last result.
        adapter.filter("chef");
        assertEquals(1, adapter.getCount());
        assertEquals("chef_mia | Mia Cooks | 29mins", row(adapter, 0, list));
        adapter.filter("");
        assertEquals(2, adapter.getCount());

        // Row 0 is travel_jo, so its intent carries the tray entry's id, the account pk 202, as
        // pkId.
        list.performItemClick(null, 0, 0);
        waitForDialogToClose();
        Intent stories = shadowOf(tray).getNextStartedActivity();
        assertEquals(StoriesActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("travel_jo", stories.getStringExtra("uname"));
        assertEquals(202, stories.getLongExtra("pkId", 0));

        // getNextStartedActivity consumes each intent, so each check sees only the start made by
        // the click just before it.
        tray.findViewById(R.id.searchButton).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(tray).getNextStartedActivity().getComponent().getClassName());
        tray.findViewById(R.id.galleryButton).performClick();
        assertEquals(InstaGalleryActivity.class.getName(), shadowOf(tray).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launcherWithoutASessionOpensTheSignInScreen() {
        // No signIn is made, so with no session the launcher starts LoginWithFB and finishes
        // itself.
        AllStoryActivity launcher = Robolectric.buildActivity(AllStoryActivity.class).setup().get();
        assertEquals(LoginWithFB.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void timeLeftIsInHoursAndUnderAnHourInMinutes() {
        long now = System.currentTimeMillis() / 1000;
        ArrayList<UserModel> users = new ArrayList<>();
        // Each user expires a whole unit plus a half from now, 5h30m and 45m30s; the half unit is
        // slack, so seconds passing before getView still leave 5 whole hours and 45 whole minutes.
        for (long left : new long[]{5 * 3600 + 1800, 45 * 60 + 30}) {
            users.add(new Gson().fromJson("{\"expiring_at\":" + (now + left) + ",\"user\":{\"username\":\"u\"}}", UserModel.class));
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        com.vellatia.instastorydownloader.adapter.ListAdapter adapter =
                new com.vellatia.instastorydownloader.adapter.ListAdapter(activity, new HashMap<>(), users);
        // The JSON has no full_name, so the middle text is empty; 19800 s left shows as 5h, while
        // 2730 s, under an hour, shows as 45mins.
        assertEquals("u |  | 5h", row(adapter, 0, parent));
        assertEquals("u |  | 45mins", row(adapter, 1, parent));
    }

    @Test
    public void refusedTrayIsEmpty() {
        // The server lets in only a sessionid it handed out at sign-in, paired with that account's
        // ds_user_id, so this pair is refused and both the returned list and InstaAction.userModel
        // must stay empty.
        InstaAction.setDs_user_id("101");
        InstaAction.setSessionId("not-a-session");
        assertTrue(InstaAction.getUserList().isEmpty());
        assertTrue(InstaAction.userModel.isEmpty());
    }
}
