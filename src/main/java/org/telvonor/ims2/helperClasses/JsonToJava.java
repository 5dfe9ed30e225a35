/*
 * Converts objects to JSON with Gson and POSTs them synchronously through OkHttp, returning the
 * raw response body. It also flattens a login-style JSON reply into a map of fixed app keys.
 * Missing fields become empty strings, and any unusable reply becomes a single "Login_Failed"
 * result.
 */
package org.telvonor.ims2.helperClasses;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonToJava {

    /**
     * Blocks the calling thread until the server answers, so it has to run off Android's main
     * thread. On an IOException it returns the empty string.
     */
    public static String  post(String url,Object obj,Type typeofObject)
    {
        String result="";
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Gson gson = new Gson();

        // Gson uses typeofObject to serialize generic objects such as a List of a model class,
        // whose element type is erased at runtime.
        String jsonData = gson.toJson(obj,typeofObject);

        OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(JSON, jsonData);
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("content-type", "application/json; charset=utf-8")
                .build();

        Response response;
        try {
            // OkHttp does not throw for HTTP error statuses, so the body of a 4xx or 5xx response
            // is returned just like a success.
            response = client.newCall(request).execute();
            // string() reads the entire body into memory and closes it.
            result=response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * A null input returns null rather than a map. Every other input returns a map that at least
     * holds LOGIN_RESULT_KEY.
     */
    public static HashMap<String,String> getJsonHashMap(String result)
    {
        if(result==null)
        {
            return  null;
        }
        HashMap<String,String> resultSet=new HashMap<String,String>();

        // The comparison ignores case. When the reply matches this sentinel, JSON parsing is
        // skipped and the map holds only "Login_Failed".
        boolean login_failed=result.compareToIgnoreCase("org.telvonor.ims2.UNEXPECTED_ERROR_OCCURED")==0;
            if(login_failed==false) {
                JSONObject resultObject;
                try {
                    resultObject = new JSONObject(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Text that is not valid JSON becomes an empty object. The "Details" lookup
                    // below then finds nothing, and the result falls through to "Login_Failed".
                    resultObject = new JSONObject();
                }
                // Expects the shape {"Details":[{...}]}. Only the first element of the array is
                // read.
                JSONArray detailsArray = resultObject.optJSONArray("Details");
                if (detailsArray != null) {
                    JSONObject detailsObject
                            = detailsArray.optJSONObject(0);
                    if (detailsObject != null) {
                        // A missing RESULT_VALUE defaults to "Login_Failed", and the other fields
                        // default to "". For example, {"Details":[{"RESULT_VALUE":" OK
                        // ","Name":"Ann"}]} gives LOGIN_RESULT_KEY "OK", Username "Ann" and empty
                        // strings for the rest.
                        resultSet.put("org.telvonor.ims2.LOGIN_RESULT_KEY", detailsObject.optString("RESULT_VALUE", "Login_Failed").trim());
                        resultSet.put("org.telvonor.ims2.EmailId", detailsObject.optString("EmailId", "").trim());
                        resultSet.put("org.telvonor.ims2.Username", detailsObject.optString("Name", "").trim());
                        // Unlike the other fields, the phone number is stored without trimming, so
                        // any surrounding spaces stay in the value.
                        resultSet.put("org.telvonor.ims2.Phone_Number", detailsObject.optString("Phone_Number", ""));
                        resultSet.put("org.telvonor.ims2.Reg_Number", detailsObject.optString("Vehicle_Registration_Number", "").trim());
                        resultSet.put("org.telvonor.ims2.DL_Number", detailsObject.optString("Driver_License_Number", "").trim());
                        resultSet.put("org.telvonor.ims2.Address", detailsObject.optString("Address", "").trim());
                        resultSet.put("org.telvonor.ims2.Emergency_Contact_Number1", detailsObject.optString("Emergency_Contact_Number_1", "").trim());
                        resultSet.put("org.telvonor.ims2.Emergency_Contact_Number2", detailsObject.optString("Emergency_Contact_Number_2", "").trim());
                        resultSet.put("org.telvonor.ims2.Emergency_Contact_Number3", detailsObject.optString("Emergency_Contact_Number_3", "").trim());
                        resultSet.put("org.telvonor.ims2.Emergency_Contact_Number4", detailsObject.optString("Emergency_Contact_Number_4", "").trim());
                        resultSet.put("org.telvonor.ims2.Emergency_Contact_Number5", detailsObject.optString("Emergency_Contact_Number_5", "").trim());
                        resultSet.put("org.telvonor.ims2.PROFILE_PIC_PATH_KEY", detailsObject.optString("Profile_pic_path", "").trim());
                        resultSet.put("org.telvonor.ims2.PROFILE_PIC_KEY", detailsObject.optString("Profile_pic", "").trim());
                        resultSet.put("org.telvonor.ims2.LoginType_ID_KEY", detailsObject.optString("Login_Type", "").trim());
                        resultSet.put("org.telvonor.ims2.External_Id", detailsObject.optString("External_Id", "").trim());
                    } else
                        resultSet.put("org.telvonor.ims2.LOGIN_RESULT_KEY", "Login_Failed");
                } else
                    resultSet.put("org.telvonor.ims2.LOGIN_RESULT_KEY", "Login_Failed");

            }else
            {
                resultSet.put("org.telvonor.ims2.LOGIN_RESULT_KEY", "Login_Failed");
            }
        return  resultSet;
    }

    private static String convertInputStreamToString(InputStream inputStream) throws IOException{
        BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
