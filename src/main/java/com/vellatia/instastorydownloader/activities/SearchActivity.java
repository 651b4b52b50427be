/*
 * Searches accounts by name and, when a public result is tapped, fetches that account's stories
 * and opens StoriesActivity. The Enter key or the search button passes the query to search. search
 * strips a pasted profile URL down to the username, URL-encodes it and sends a Volley GET to the
 * top-search endpoint. ParseData turns the JSON reply into StoryUser rows, adds marker rows
 * between them, and swaps the result into the list the adapter shares. Tapping a private account
 * only shows an alert. Tapping any other account sets the username field and runs GetStories,
 * which calls InstaAction.stories in the background and starts StoriesActivity when the returned
 * list is non-empty.
 */
package com.vellatia.instastorydownloader.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.vellatia.instastorydownloader.AdapterOnClickListener;
import com.vellatia.instastorydownloader.App;
import com.vellatia.instastorydownloader.R;
import com.vellatia.instastorydownloader.adapter.SearchAdapter;
import com.vellatia.instastorydownloader.model.StoryUser;
import com.vellatia.instastorydownloader.utils.InstaAction;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends AppCompatActivity {
    EditText searchET;
    ImageButton imageButton;
    RecyclerView recyclerView;
    /**
     * Passed to SearchAdapter by reference; it is changed only on the main thread, each time
     * followed by notifyDataSetChanged.
     */
    List<StoryUser> users = new ArrayList<>();
    SearchAdapter adapter;
    ProgressDialog progressDialog;
    /**
     * The account picked from the results; GetStories reads it on both threads and passes it on as
     * the "uname" extra.
     */
    String username;
    /**
     * The result of the last story fetch; it is written on the background thread and read in
     * onPostExecute.
     */
    List<String> userList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initView();
        listeners();
    }

    private void initView() {
        searchET = findViewById(R.id.search_et);
        imageButton = findViewById(R.id.search_button);
        recyclerView = findViewById(R.id.recyclerView);
        searchET.requestFocus();
        progressDialog = new ProgressDialog(SearchActivity.this);
        progressDialog.setMessage("Please Wait...");
        progressDialog.setCancelable(false);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(SearchActivity.this);
        recyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps this same users list, so later clear and addAll calls on users appear
        // after notifyDataSetChanged.
        adapter = new SearchAdapter(getApplicationContext(), users);
        recyclerView.setAdapter(adapter);

    }

    private void listeners() {
        searchET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

                // Only key-down events are handled. Enter is consumed even for an empty query,
                // while other keys return false and type as usual.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_ENTER:
                            String username = searchET.getText().toString();
                            // An empty query is ignored, but a query made only of spaces is still
                            // searched.
                            if (!username.equals("")) {
                                search(username);
                            }
                            return true;
                    }
                }
                return false;
            }
        });

        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String username = searchET.getText().toString();
                if (!username.equals("")) {
                    search(username);
                }
            }
        });

        adapter.setListener(new AdapterOnClickListener() {
            @Override
            public void onClick(View v, int position) {
                StoryUser storyUser = users.get(position);
                if(storyUser.isIs_private()){
                   showDialog("The account is private. Follow this account to see their stories.");
                }else {
                    username =storyUser.getUsername();
                    // Each click starts a new GetStories, which reads the username field, so it
                    // fetches whichever account was clicked last.
                    new GetStories().execute();
                }
            }


            @Override
            public void onLongClick(View view, int position) {

            }
        });

    }
    /**
     * Shows a non-cancelable alert whose only button, OK, just closes it.
     */
    private void showDialog(String msg) {
        android.support.v7.app.AlertDialog.Builder alertDialogBuilder = new android.support.v7.app.AlertDialog.Builder(SearchActivity.this);
        // set title
        alertDialogBuilder.setTitle("Alert!");
        alertDialogBuilder.setMessage(msg);
        alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();


            }
        });
        // create alert dialog
        android.support.v7.app.AlertDialog alertDialog = alertDialogBuilder.create();
        // show it
        alertDialog.show();
    }


    private void search(String username) {
        hideKeyBoard();
        username = username.replace("https://instagram.com/", "");
        username = username.replace("https://www.instagram.com/", "");
        username = username.replace("/", "");
        if (username.contains("?")) {
            String arr[] = username.split("\\?");
            username = arr[0];
        }
        System.out.println("username--->" + username);

        try {
            // Encoding stops spaces and symbols from breaking the query string; "a b" becomes
            // "a+b". Every JVM must support UTF-8, so the catch is not expected to run.
            username = URLEncoder.encode(username, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = "https://www.instagram.com/web/search/topsearch/?context=blended&query=" + username;
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Volley delivers the response on the main thread, so parsing is handed to an
                // AsyncTask.
                new ParseData().execute(response);
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("error-->" + error);
                // On failure only the dialog closes, and the list keeps what it showed before.
                progressDialog.dismiss();
            }
        });
        App.getApp().addToRequestQueue(stringRequest);
        // ParseData's onPostExecute or the error listener later dismisses this dialog.
        progressDialog.show();
    }

    private void hideKeyBoard() {
        try {
            searchET.clearFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles one search reply. The background step fills a private list, and the main thread
     * moves it into users, so the adapter's list is never touched off the main thread.
     */
    public class ParseData extends AsyncTask<String, Void, Void> {
        /** Filled off the main thread; the adapter's list takes it on the main thread. */
        private final List<StoryUser> parsed = new ArrayList<>();

        @Override
        protected Void doInBackground(String... strings) {
            System.out.println("response-->" + strings[0]);
            try {
                JSONObject jsonObj = new JSONObject(strings[0]);
                JSONArray array = jsonObj.getJSONArray("users");
                // Reads at most the first 50 users: 80 results give 50, and 12 give all 12.
                int length = 50;
                if (array.length() < 50) {
                    length = array.length();
                }
                for (int i = 0; i < length; i++) {
                    StoryUser user = new Gson().fromJson(array.getJSONObject(i).getJSONObject("user").toString(), StoryUser.class);
                    parsed.add(user);
                    // After the real users at indexes 5, 10, 15 and so on, a StoryUser with
                    // display type 1 is added. So 12 users give 14 rows: 6 users, a marker, 5
                    // users, a marker, 1 user.
                    if (i > 0 && i % 5 == 0) {
                        StoryUser user1 = new StoryUser();
                        user1.setDisplay_type(1);
                        parsed.add(user1);
                    }
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // Cleared and redrawn on the main thread before the background parse, so a new search
            // replaces the results.
            users.clear();
            adapter.notifyDataSetChanged();
            progressDialog.show();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            users.addAll(parsed);
            adapter.notifyDataSetChanged();
            progressDialog.dismiss();
        }
    }
    /**
     * Fetches the stories for username off the main thread. doInBackground always returns null, so
     * success is judged by userList being non-null and non-empty.
     */
    private class GetStories extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... voids) {
            try {
                userList = InstaAction.stories(username);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The previous result is cleared so that a leftover list cannot make a failed fetch
            // look successful.
            if (userList != null && !userList.isEmpty())
                userList.clear();
            // The shared progressDialog field is replaced, so later searches show and dismiss this
            // dialog. setCancelable is not called on it, so it keeps the dialog's default setting.
            progressDialog = new ProgressDialog(SearchActivity.this);
            progressDialog.setMessage("Fetching the Instagram stories of " + username + "... Please wait..");
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Only the username goes into the intent; the fetched list itself is not passed.
            if (userList != null && !userList.isEmpty()) {
                progressDialog.dismiss();
                Intent intent = new Intent(getApplicationContext(), StoriesActivity.class);
                intent.putExtra("uname", username);
                startActivity(intent);
            } else {
                progressDialog.dismiss();
                Toast.makeText(SearchActivity.this, "No Story Available", Toast.LENGTH_SHORT).show();

            }
        }

    }
}
