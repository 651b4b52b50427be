/*
 * These tests drive SearchActivity through its text field, its button and the Enter key against
 * standIn's data. Each search waits for the progress dialog to close before asserting. Rows are
 * read as a user sees them, each scrolled into view first. The cases cover the result list with
 * its trailing ad row, opening stories or getting a toast, and the private-account alert. They
 * also cover a search that finishes while the old list is scrolled, and the bare name taken from a
 * profile link or a name with a query.
 */
package com.vellatia.instastorydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.vellatia.instastorydownloader.activities.SearchActivity;
import com.vellatia.instastorydownloader.activities.StoriesActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends HostTest {
    private SearchActivity search;
    private RecyclerView results;

    private void search(String text, boolean byEnter) throws InterruptedException {
        EditText field = search.findViewById(R.id.search_et);
        field.setText(text);
        // byEnter chooses between Enter, sent to the field as a key-down event, and a click on the
        // search button, so both triggers get exercised.
        if (byEnter) {
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        } else {
            search.findViewById(R.id.search_button).performClick();
        }
        waitForDialogToClose();
    }

    /** The row at position, scrolled into view as a person would. */
    private RecyclerView.ViewHolder row(int position) throws InterruptedException {
        // An off-screen row has no view holder yet. Scrolling and then running the looper until it
        // exists avoids a null from findViewHolderForAdapterPosition.
        results.scrollToPosition(position);
        waitFor(() -> results.findViewHolderForAdapterPosition(position) != null);
        return results.findViewHolderForAdapterPosition(position);
    }

    private String username(int position) throws InterruptedException {
        return ((TextView) row(position).itemView.findViewById(R.id.usernameTv)).getText().toString();
    }

    private void tap(int position) throws InterruptedException {
        row(position).itemView.performClick();
    }

    private void open() {
        search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        results = search.findViewById(R.id.recyclerView);
    }

    @Test
    public void searchListsAccountsWithAdRowsAndOpensStories() throws Exception {
        open();
        search("", false);
        // An empty query starts no search, so no dialog has been shown at all.
        assertNull(ShadowDialog.getLatestDialog());

        search("travel", false);
        // That is six accounts at positions 0 to 5 plus one row of view type 1 at position 6,
        // whose first child is an AdView: 7 items in all.
        assertEquals(7, results.getAdapter().getItemCount());
        assertEquals("travel_jo", username(0));
        assertEquals("travel_ivo", username(5));
        assertEquals(1, results.getAdapter().getItemViewType(6));
        RelativeLayout adRow = (RelativeLayout) row(6).itemView;
        assertTrue(adRow.getChildAt(0) instanceof AdView);

        tap(0);
        waitForDialogToClose();
        Intent stories = shadowOf(search).getNextStartedActivity();
        assertEquals(StoriesActivity.class.getName(), stories.getComponent().getClassName());
        assertEquals("travel_jo", stories.getStringExtra("uname"));

        // The second account has no live stories, so a toast appears and no screen is started.
        tap(1);
        waitForDialogToClose();
        assertEquals("No Story Available", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(search).getNextStartedActivity());

        search("sam", true);
        assertEquals(1, results.getAdapter().getItemCount());
        tap(0);
        // The only result is private: the tap shows this alert at once, without background work,
        // and starts nothing.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals("The account is private. Follow this account to see their stories.",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(search).getNextStartedActivity());
    }

    @Test
    public void theShownListScrollsWhileANewSearchIsParsed() throws Exception {
        open();
        search("travel", false);
        row(6);
        List<Runnable> parses = new ArrayList<>();
        // From here on, AsyncTask bodies are collected instead of run. The new search stays
        // pending while the old list is scrolled, and running parses.get(0) by hand finishes it.
        ShadowPausedAsyncTask.overrideExecutor(parses::add);
        ((EditText) search.findViewById(R.id.search_et)).setText("chef");
        search.findViewById(R.id.search_button).performClick();
        waitFor(() -> !parses.isEmpty());
        // The old 7-row list is scrolled back to the top while the new result is still pending.
        results.scrollBy(0, -10000);
        parses.get(0).run();
        waitForDialogToClose();
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("chef_mia", username(0));
    }

    @Test
    public void aProfileLinkOrANameWithAQuerySearchesTheBareName() throws Exception {
        open();
        // Only the path segment is searched, so the "travel" in the query has no effect and a
        // single chef_mia row comes back.
        search("https://www.instagram.com/chef_mia/?igshid=travel", false);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("chef_mia", username(0));

        // Everything from '?' on is dropped, so travel_max is searched and the name after
        // utm_source is not.
        search("travel_max?utm_source=chef_mia", true);
        assertEquals(1, results.getAdapter().getItemCount());
        assertEquals("travel_max", username(0));
    }
}
