/*
 * At launch a stored flag decides between the sign-in screen and the story tray. On the tray path,
 * the stored cookie, csrf, user id and session id are copied into InstaAction's static state
 * before any request starts. The list is bound to InstaAction.userMap and InstaAction.userModel,
 * which GetUserList fills on a worker thread before the adapter is refreshed. A tap copies that
 * row's username and id into fields. GetStories then fetches the stories and opens StoriesActivity
 * with both as extras, or shows a toast when none came back.
 */
package com.vellatia.instastorydownloader.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.adapter.ListAdapter;
import com.vellatia.instastorydownloader.model.UserModel;
import com.vellatia.instastorydownloader.utils.InstaAction;
import com.vellatia.instastorydownloader.utils.Prefs;

import java.util.List;

/**
 * The launcher. Without a signed-in session it hands over to LoginWithFB; with one it restores the
 * session into InstaAction and lists the accounts whose stories are live.
 */
public class AllStoryActivity extends AppCompatActivity {
    ListView listView;
    ListAdapter adapter;
    ProgressDialog progressDialog;
    String username;
    long pkId;
    List<String> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any stored value other than the string "true" counts as signed out. finish plus return
        // keeps this screen out of the back stack and skips all the setup below.
        if (!Prefs.getStringPreference(this, "value").equals("true")) {
            startActivity(new Intent(this, LoginWithFB.class));
            finish();
            return;
        }
        InstaAction.setCookies(Prefs.getStringPreference(this, "cooki"));
        // setCsrf keeps a non-null first argument as the token, so passing null for the cookie
        // string means nothing is parsed.
        InstaAction.setCsrf(Prefs.getStringPreference(this, "csrf"), null);
        InstaAction.setDs_user_id(Prefs.getStringPreference(this, "userid"));
        InstaAction.setSessionId(Prefs.getStringPreference(this, "sessionid"));
        setContentView(R.layout.activity_all_story);
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Please Wait...");
        // The dialog cannot be dismissed by the user; each task's onPostExecute closes it.
        progressDialog.setCancelable(false);
        listView = findViewById(R.id.listView);
        // The adapter gets InstaAction's own collections rather than copies, so what GetUserList
        // stores there later is what refresh redraws.
        adapter = new ListAdapter(this, InstaAction.userMap, InstaAction.userModel);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position is used as an index into userModel, so the list rows must follow
                // userModel's order.
                UserModel userModel = InstaAction.userModel.get(position);
                username = userModel.getUser().getUsername();
                // Both values are kept in fields because GetStories reads them later, username for
                // the request and both for the extras.
                pkId = userModel.getId();
                new GetStories().execute();
            }
        });
        findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllStoryActivity.this, SearchActivity.class));
            }
        });
        findViewById(R.id.galleryButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AllStoryActivity.this, InstaGalleryActivity.class));
            }
        });
        // This starts only after the session is restored and the adapter attached, so the result
        // has a list to refresh.
        new GetUserList().execute();
    }

    /**
     * Loads the story tray off the main thread; the list is redrawn from InstaAction's lists.
     */
    private class GetUserList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // This runs on a worker thread; the UI touches the result only in onPostExecute, back
            // on the main thread.
            InstaAction.getUserList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            adapter.refresh(InstaAction.userMap);
            progressDialog.dismiss();
        }
    }

    /**
     * Fetches the stories of username, as SearchActivity does, and opens StoriesActivity when there
     * are any.
     */
    private class GetStories extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            if (userList != null && !userList.isEmpty())
                userList.clear();
            progressDialog.setMessage("Fetching the Instagram stories of " + username + "... Please wait..");
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The result replaces userList outright; a null or empty result leads to the toast
            // below.
            userList = InstaAction.stories(username);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // Null and empty are treated alike: either means no story, and nothing is opened.
            if (userList != null && !userList.isEmpty()) {
                // The fetched list is not put in the intent; only uname and pkId travel as extras.
                Intent intent = new Intent(getApplicationContext(), StoriesActivity.class);
                intent.putExtra("uname", username);
                intent.putExtra("pkId", pkId);
                startActivity(intent);
            } else {
                Toast.makeText(AllStoryActivity.this, "No Story Available", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
