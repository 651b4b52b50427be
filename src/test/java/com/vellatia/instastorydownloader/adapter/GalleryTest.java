/*
 * Tests the saved-stories gallery over files in the external Story Downloader folder: save writes
 * empty files with chosen modified times, cells reads each laid-out cell's label and file name,
 * and pullToRefresh fires the refresh listener directly. The one test checks the empty view,
 * newest-first order with 1-based labels and the banner, then that a file saved later leads the
 * list after a refresh.
 */
package com.vellatia.instastorydownloader.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.vellatia.instastorydownloader.HostTest;
import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.activities.InstaGalleryActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class GalleryTest extends HostTest {

    private static File save(String name, long minutesAgo) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Story Downloader");
        folder.mkdirs();
        File file = new File(folder, name);
        // createNewFile must return true, so a file already there under the same name fails the
        // test rather than being reused.
        assertTrue(file.createNewFile());
        // Age is set through the modified time: 60 minutes ago is now minus 3,600,000 ms.
        file.setLastModified(System.currentTimeMillis() - minutesAgo * 60000);
        return file;
    }

    /** The grid's cells as "label file", in order. */
    private static List<String> cells(InstaGalleryActivity gallery) throws InterruptedException {
        RecyclerView grid = gallery.findViewById(R.id.recycler_view);
        InstaGalleryAdapter adapter = (InstaGalleryAdapter) grid.getAdapter();
        // Cells exist only once the RecyclerView has laid them out, so this waits until the child
        // count equals the item count; child i is then paired with mediaList item i, which holds
        // only while every item is on screen.
        waitFor(() -> grid.getChildCount() == adapter.getItemCount());
        List<String> cells = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            cells.add(((TextView) grid.getChildAt(i).findViewById(R.id.name)).getText() + " "
                    + adapter.mediaList.get(i).getUri().getLastPathSegment());
        }
        return cells;
    }

    /**
     * A pull to refresh ends when the spinner's animation has run; Robolectric draws no frames, so
     * the refresh listener is told here, as that animation's end would.
     */
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The private field is read by name, so a support library that renames mListener makes
        // this throw NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void savedStoriesShowNewestFirstAndRefreshOnPull() throws Exception {
        // Built before any file is saved, so the folder is empty and the empty view shows.
        InstaGalleryActivity empty = Robolectric.buildActivity(InstaGalleryActivity.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty_list).getVisibility());

        save("middle.jpg", 60);
        save("oldest.mp4", 600);
        save("newest.jpg", 5);
        InstaGalleryActivity gallery = Robolectric.buildActivity(InstaGalleryActivity.class).setup().get();
        assertEquals(View.GONE, gallery.findViewById(R.id.empty_list).getVisibility());
        assertTrue(((RelativeLayout) gallery.findViewById(R.id.mainContainer)).getChildAt(0) instanceof AdView);
        // Ages of 5, 60 and 600 minutes give newest, middle, oldest, numbered from 1 whatever the
        // file type.
        assertEquals(List.of("Saved Stories: 1 newest.jpg", "Saved Stories: 2 middle.jpg", "Saved Stories: 3 oldest.mp4"), cells(gallery));

        // Saved 0 minutes ago, so it is newer than newest.jpg and must become cell 1 after the
        // refresh.
        save("latest.jpg", 0);
        pullToRefresh(gallery.findViewById(R.id.swipeRecyclerView));
        assertEquals("Saved Stories: 1 latest.jpg", cells(gallery).get(0));
    }
}
