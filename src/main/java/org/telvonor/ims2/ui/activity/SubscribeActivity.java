/*
 * Walks the user through five server-supplied lists (state, district, block, panchayat and
 * village) to record a subscription for one village. Report_Details_Task fetches the list for the
 * current level and shows each row's name in the ListView. A click runs sendOne, which stores the
 * matching row's id for that level and starts the next fetch. The shared level counter equals the
 * number of lists already requested, which tells sendOne which id the clicked row carries. Once a
 * village is picked, Report_SEND posts all five ids with the saved email, and the activity
 * finishes whatever the reply.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.helperClasses.PreferenceManager;
import org.telvonor.ims2.model.SubscribeInsert;
import org.telvonor.ims2.model.SubscribeModel;

public class SubscribeActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Parsed rows of the last fetched list, each a JSONArray of [name, id]; every
     * Report_Details_Task rebuilds it.
     */
    ArrayList<JSONArray> list;
    private JSONArray jsonArray = null;
    /**
     * Row names in the same order as list; they back the ListView adapter.
     */
    ArrayList<String> arr;
    /**
     * Row count of the last list; sendOne scans list up to this bound.
     */
    int len;
    private ProgressDialog pDialog;
    /**
     * Number of lists requested so far: 0 before the state list and 5 once the village list has
     * been requested. sendOne resets it to 0 when a village is chosen.
     */
    private int level=0;
    /**
     * Reset to 0 on each list request and set to 1 only when the village list is requested.
     */
    int lastListRequested=0;
    private PreferenceManager manager;
    TextView tv;
    /**
     * Ids picked at each level, taken from the second element of the clicked row; all five go into
     * the SubscribeInsert.
     */
    String state, dist, block, panch, vill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        tv = findViewById(R.id.tv_as);

        manager = new PreferenceManager(getBaseContext());

        listView=findViewById(R.id.list_db);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Log.d("### exx 1###",adapterView.getItemAtPosition(pos).toString());
                sendOne(adapterView.getItemAtPosition(pos).toString());
            }
        });

        // Starts the chain at level 0 with the state list.
        new Report_Details_Task().execute();
    }

    /**
     * Matches rows by display text, so for levels 1 to 4, when two rows share a name each match
     * overwrites the id and the last one wins. Example: once the state list has loaded, level is
     * 1, so a click stores state, relabels the prompt and falls through to fetch districts.
     */
    public void sendOne(String str){
        for (int i=0;i<len;i++) {
            try {
                // Rows have the form [name, id]. The row whose name is the clicked text sets the
                // id.
                if (list.get(i).get(0).toString().equals(str)) {
                    switch (level){
                        case 1:
                            state = list.get(i).get(1).toString();

                            tv.setText("Select district from below:");
                            break;
                        case 2:
                            dist = list.get(i).get(1).toString();

                            tv.setText("Select block from below:");
                            break;
                        case 3:
                            block = list.get(i).get(1).toString();

                            tv.setText("Select panchayat from below:");
                            break;
                        case 4:
                            panch = list.get(i).get(1).toString();

                            tv.setText("Select village from below:");
                            break;
                        case 5:
                            // Reset before sending so that a new pass would begin at the state
                            // list; the return skips the list fetch below.
                            level = 0;
                            vill = list.get(i).get(1).toString();
                            new Report_SEND().execute();
                            return;
                        default:
                            break;

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Reached for every level except 5; the task uses the level as it now stands to request
        // the next list.
        new Report_Details_Task().execute();
    }

    class Report_Details_Task extends AsyncTask<String, String, String> {
        public Report_Details_Task() {

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // pDialog is shared with Report_SEND; each task creates its own dialog here and
            // dismisses it in onPostExecute.
            pDialog = new ProgressDialog(SubscribeActivity.this);
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... strings) {

            SubscribeModel model = null;
            lastListRequested = 0;
            // Each case sends only the id chosen one level up; for example, level 2 sends dist to
            // get the blocks of that district.
            switch (level){
                case 0:
                     model = new
                                SubscribeModel.Builder()
                                .setKey("API_KEY_PLACEHOLDER").setDtype("get_state")
                                .build();
                    break;
                case 1:
                    Log.e("### ####","asxhasj");
                     model = new
                                SubscribeModel.Builder()
                                .setKey("API_KEY_PLACEHOLDER").setDtype("get_dist").setState(state)
                                .build();
                    break;
                case 2:

                     model = new
                                SubscribeModel.Builder()
                                .setKey("API_KEY_PLACEHOLDER").setDtype("get_block").setDist(dist)
                                .build();
                    break;
                case 3:

                     model = new
                                SubscribeModel.Builder()
                                .setKey("API_KEY_PLACEHOLDER").setDtype("get_panch").setBlock(block)
                                .build();
                    break;
                case 4:

                     model = new
                                SubscribeModel.Builder()
                                .setKey("API_KEY_PLACEHOLDER").setDtype("get_vill").setPanch(panch)
                                .build();
                    Log.e("### ###",panch+"LL");
                    // Only the village request sets this flag.
                    lastListRequested = 1;
                    break;
                default:
                    break;
            }

            // Advanced after the request is built, so on the next click sendOne sees the level of
            // the list now shown.
            level++;


            return JsonToJava.post("https://ims-server.example/ims/GetSub.php",
                    model, SubscribeModel.class);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Any reply containing error, in any letter case, ends the activity instead of showing
            // a list.
            if (s != null && s.toLowerCase().contains("error")) {
                Log.e("### ###", s);
                Toast.makeText(SubscribeActivity.this,
                        "Cannot connect to server", Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // A fresh list on each reply, so rows from the previous level never mix with the
                // new ones.
                list = new ArrayList<JSONArray>();
                try {
                    jsonArray = new JSONArray(s);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (jsonArray == null) {
                    Log.e("## async ###", "empty json");
                } else {


                    len = jsonArray.length();
                    arr = new ArrayList<String>();
                    for (int i = 0; i < len; i++) {
                        try {
                            // Each element is re-parsed from its string form into its own
                            // JSONArray row.
                            list.add(new JSONArray(jsonArray.get(i).toString()));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    for(int i=0;i<len;i++)
                    {
                        try {
                            // The first element of each row is its display name.
                            arr.add(list.get(i).get(0).toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }


                    ArrayAdapter<String> arrayAdapter=new ArrayAdapter<String>(SubscribeActivity.this,R.layout.sub_adapater,arr);
                    // Setting a new adapter replaces the previous level's rows on screen.
                    listView.setAdapter(arrayAdapter);
                }
            }
        }


        @Override
        protected void onCancelled(String s) {
            // Drops the dialog reference after dismissing it; the next task's onPreExecute creates
            // a fresh one.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }
    class Report_SEND extends AsyncTask<String, String, String> {
        public Report_SEND() {

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            pDialog = new ProgressDialog(SubscribeActivity.this);
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();


        }

        @Override
        protected String doInBackground(String... strings) {
            // Email saved under the same key that SettingsActivity shows as a summary.
            String email = manager.getString("org.telvonor.ims2.EmailId");


            SubscribeInsert model = new
                    SubscribeInsert.Builder()
                    .setState(state)
                    .setDist(dist)
                    .setBlock(block)
                    .setPanchayat(panch)
                    .setVillage(vill)
                    .setEmailId(email)
                    .build();



            return JsonToJava.post("https://ims-server.example/ims/SubInsert.php",
                    model, SubscribeInsert.class);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            pDialog.dismiss();
            // Success needs an exact match ignoring case, while already_sub is only a substring
            // check; every branch finishes the activity.
            if(s.toLowerCase().equals("success"))
            {
                Toast.makeText(SubscribeActivity.this,
                        "You have subscribed successfully",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            else if(s.toLowerCase().contains("already_sub"))
            {
                Toast.makeText(SubscribeActivity.this,
                        "You have already subscribed",
                        Toast.LENGTH_LONG).show();
                finish();
            }
            else
            {
                // Any other reply is logged before the generic connection message is shown.
                Log.e("## responce ##",s);
                Toast.makeText(SubscribeActivity.this,
                        "Cannot connect to server",
                        Toast.LENGTH_LONG).show();
                finish();
            }

        }

        @Override
        protected void onCancelled(String s) {
            // Same cleanup as in Report_Details_Task, since both tasks write the same pDialog
            // field.
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        }
    }
}
