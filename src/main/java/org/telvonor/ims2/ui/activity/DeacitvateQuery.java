/*
 * Reads a query number from the text field and, when it is non-empty, posts a DeactivateReport
 * carrying that id to the deactivation endpoint on a background task. The task shows the
 * activity's progress dialog while the request runs, and its result string picks one of three
 * toasts.
 */
package org.telvonor.ims2.ui.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import org.telvonor.ims2.R;
import org.telvonor.ims2.helperClasses.JsonToJava;
import org.telvonor.ims2.model.DeactivateReport;

public class DeacitvateQuery extends AppCompatActivity {
    EditText et;
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deacitvate_query);
        et = findViewById(R.id.qryNum);
    }

    public void submitQuery(View v) {
        // Only the empty string is refused; the text is not trimmed, so a value made only of
        // spaces passes and is sent as the id.
        if (et.getText().toString().equals("")) {
            et.setError("Required field");
            return;
        } else

            new Deactivate_Task(et.getText().toString()).execute();
    }

    class Deactivate_Task extends AsyncTask<String, String, String> {
        String Query_Num = "";

        public Deactivate_Task(String qryNum) {
            Query_Num = qryNum;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(DeacitvateQuery.this);
            pDialog.setMessage("Please Wait....");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(true);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            // Runs off the UI thread; the string JsonToJava.post returns goes to onPostExecute,
            // which allows for it being null.
            DeactivateReport model = new DeactivateReport.Builder()
                    .setQueryId(Query_Num)
                    .build();
            return JsonToJava.post("https://api.example/ims/DeactivateQuery.php", model, DeactivateReport.class);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pDialog.dismiss();
            // Lower-casing makes the test ignore case, so SUCCESS or Success both count as
            // deactivated, but surrounding spaces do not.
            if (result != null && result.toLowerCase().equals("success")) {
                Toast.makeText(DeacitvateQuery.this, "Query deactivated", Toast.LENGTH_SHORT).show();
            } else {
                // Any reply without the word lands here, null included; one that contains it but
                // is not exactly it, such as "success " with a trailing space, falls through to
                // "No query found".
                if (result == null || !result.toLowerCase().contains("success")) {
                    Log.e("### log ###", String.valueOf(result));
                    Toast.makeText(DeacitvateQuery.this, "Sorry an error is occurred", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DeacitvateQuery.this, "No query found", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        protected void onCancelled(String s) {
            if (pDialog.isShowing()) {
                pDialog.dismiss();
                pDialog = null;
            }
        }

    }

}
