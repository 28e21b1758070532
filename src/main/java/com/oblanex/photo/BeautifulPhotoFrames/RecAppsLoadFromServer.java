package com.oblanex.photo.BeautifulPhotoFrames;

import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Reads the recommended-apps sheet, a Google Visualization query answer.
 */
public class RecAppsLoadFromServer {

    private static final String TAG = "RecAppsLoadFromServer";

    public interface AsyncResult {
        void onResult(JSONObject object);
    }

    /**
     * Downloads the answer off the UI thread, then hands its "table" object to onResult on the UI
     * thread. A failed download or an answer that doesn't parse is logged and onResult isn't called.
     */
    public static class DownloadWebpageTask extends AsyncTask<String, Void, String> {
        private final AsyncResult callback;

        public DownloadWebpageTask(AsyncResult callback) {
            this.callback = callback;
        }

        @Override
        protected String doInBackground(String... urls) {
            try (InputStream in = new URL(urls[0]).openStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            } catch (IOException | RuntimeException e) {
                Log.e(TAG, "download failed: " + urls[0], e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (result == null) return;
            try {
                // The text wraps the JSON: google.visualization.Query.setResponse({...});
                String json = result.substring(result.indexOf('(') + 1, result.lastIndexOf(')'));
                callback.onResult(new JSONObject(json).getJSONObject("table"));
            } catch (JSONException | IndexOutOfBoundsException e) {
                Log.e(TAG, "answer doesn't parse: " + result, e);
            }
        }
    }
}
