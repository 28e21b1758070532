/*
 * Shows a tabbed pager with one tab per recommended app, and each tab loads that app's link in a
 * WebView. When the view is created, two static lists of titles and links are filled from the
 * built-in arrays, index-aligned, and a background download starts. When the download's JSON
 * arrives, both lists are cleared and refilled from the sheet rows, and a new adapter makes the
 * pager read them again. The adapter builds one WebViewFragment per index and passes only that
 * index, so each page looks up its link in the shared list, and the two lists must stay the same
 * length.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.oblanex.photo.BeautifulPhotoFrames.RecAppsLoadFromServer.AsyncResult;
import com.oblanex.photo.BeautifulPhotoFrames.RecAppsLoadFromServer.DownloadWebpageTask;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Description : Launches link from playstoreUrlsAL in webview in Tab Activities
 * */

public class MoreAppsActFragment extends Fragment {

    /**
     * Log tag used by most messages in this file.
     */
    public String TAG = "ViewPagerAct";
    /**
     * Tab titles shown before any download result, matched by index to urls, so both arrays need
     * the same length (six here).
     */
    public final static String[] titles = {"Maple Labs", "Harbor Works", "Cedar Games", "Lumen Soft", "Orbit Team", "Nova Devs"};
    public final static String[] urls = {"", "", "", "", "", ""};
    /**
     * Static so the static nested WebViewFragment can read a link by its page index; each entry
     * pairs with the entry at the same index in titlesAL.
     */
    private static ArrayList<String> playstoreUrlsAL = new ArrayList<>();
    private static ArrayList<String> titlesAL = new ArrayList<>();

    DemoCollectionPagerAdapter mDemoCollectionPagerAdapter;
    ViewPager mViewPager;
    private static final String moreAppsSpreadSheetKey = "YOUR_SPREADSHEET_KEY";

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreateView: 123");
        final View fragmentView = inflater.inflate(R.layout.nav_more_apps_fragment_activity, container, false);
        Log.d(TAG, "onCreateView: 345");
        // The pager lives in this fragment's view, so its pages belong to the child fragment manager.
        mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());
        // Copied into ArrayLists because processJsonForRecApps clears and refills these lists, and
        // a fixed-size Arrays.asList view would throw on clear.
        titlesAL = new ArrayList<>(Arrays.asList(titles));
        playstoreUrlsAL = new ArrayList<>(Arrays.asList(urls));
        mViewPager = fragmentView.findViewById(R.id.pager);
        mViewPager.setAdapter(mDemoCollectionPagerAdapter);
        Log.d("Collection demo", "onCreate: " + mViewPager.getOffscreenPageLimit());
        mViewPager.setCurrentItem(0);

        // The built-in tabs stay on screen while this runs.
        downloadDynamicRecApps(getActivity());
        // The listener only logs paging events and changes nothing.
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                Log.d(TAG, "onPageScrolled: " + position);
            }

            @Override
            public void onPageSelected(int position) {
                Log.d(TAG, "onPageSelected: " + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                Log.d(TAG, "onPageScrollStateChanged: " + state);

            }
        });

        return fragmentView;
    }

    /**
     * Fetches the recommended-apps sheet off the UI thread; the result arrives later, so the pager
     * keeps showing the built-in titles until processJsonForRecApps swaps the lists. The system
     * property moreapps.url can point it at another server than Google's.
     */
    public void downloadDynamicRecApps(final Context context) {
        new DownloadWebpageTask(new AsyncResult() {
            @Override
            public void onResult(JSONObject object) {
                // A fragment that is gone by now leaves the shared lists to the one that replaced it.
                if (getActivity() != null)
                    processJsonForRecApps(context, object);
            }
        })
                .execute(System.getProperty("moreapps.url", "https://spreadsheets.google.com/tq?key=") + moreAppsSpreadSheetKey);

    }

    /**
     * Expects a "rows" array whose cells "c" hold the name at index 2 and the link at index 3; a
     * row whose name or link cell is empty is skipped.
     */
    private void processJsonForRecApps(Context context, JSONObject object) {
        try {
            // getJSONArray throws before the clears below, so a response without "rows" leaves the
            // current lists untouched.
            JSONArray rowsJa = object.getJSONArray("rows");
            playstoreUrlsAL.clear();
            titlesAL.clear();
            for (int i = 0; i < rowsJa.length(); i++) {
                JSONArray checkingRowJa = rowsJa.getJSONObject(i).getJSONArray("c");
                // isNull is also true for an index past the row's end, so a row with fewer than
                // four cells counts as missing; a cell that is not an object throws and ends the
                // loop early.
                String name = checkingRowJa.isNull(2) ? null : checkingRowJa.getJSONObject(2).getString("v");
                String url = checkingRowJa.isNull(3) ? null : checkingRowJa.getJSONObject(3).getString("v");

                if (url != null && name != null) {
                    Log.d(TAG, url + " processJson: " + name);
                    // Example: rows (A, play-store link), (B, no link), (C, link to another site)
                    // leave only A, so the pager shows one tab.
                    if (url.contains("https://play.google.com")) {
                        playstoreUrlsAL.add(url);
                        titlesAL.add(name);
                    }
                } else {
                    Log.d(TAG, "processJson: something went wrong");
                }

            }
        } catch (JSONException e) {
            // The lists may already be cleared or partly refilled, so the adapter is still rebuilt.
            e.printStackTrace();
        }
        // Setting a new adapter, rather than keeping the old one, makes the pager query getCount
        // and the titles again from the refilled lists.
        if (getActivity() != null) {
            if (mViewPager != null) {
                if (getChildFragmentManager() != null) {

                    mDemoCollectionPagerAdapter = new DemoCollectionPagerAdapter(getChildFragmentManager());
                    mViewPager.setAdapter(mDemoCollectionPagerAdapter);
                    Log.d(TAG, "processJsonForRecApps: if");
                }
            }
        }
        Log.d(TAG, "processJsonForRecApps: if 2");
    }


    public class DemoCollectionPagerAdapter extends FragmentPagerAdapter {
        public DemoCollectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Only the index travels in the arguments; the link is looked up later in
            // onActivityCreated.
            WebViewFragment webViewFragment = new WebViewFragment();
            Bundle args = new Bundle();
            args.putInt("pos", position);
            webViewFragment.setArguments(args);
            return webViewFragment;
        }

        @Override
        public int getCount() {
            // The count comes from titlesAL while the pages read playstoreUrlsAL; the sizes stay
            // equal because both lists are filled in pairs.
            return titlesAL.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titlesAL.get(position);
        }
    }

    // Instances of this class are fragments representing a single
    // object in our collection.
    public static class WebViewFragment extends Fragment {
        WebView webview;
        ProgressBar progressBar;
        int position;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.nav_fragment_web_view, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            Bundle args = getArguments();
            position = args.getInt("pos");
            // Reads the shared list as it is when this page is created, so a page made after a
            // refill gets the downloaded link.
            final String url = playstoreUrlsAL.get(position);
            // getView is non-null here because onCreateView returned the inflated layout.
            webview = this.getView().findViewById(R.id.webview);
            progressBar = this.getView().findViewById(R.id.progressBar);
            Log.d(getActivity().getLocalClassName(), "onCreateView: " + url);
            CustomWebViewClient myWebViewClient = new CustomWebViewClient();
            webview.setWebViewClient(myWebViewClient);
            // Wide viewport together with overview mode scales the page to fit the view's width.
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setUseWideViewPort(true);
            WebSettings webSettings = webview.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setJavaScriptEnabled(true);
            // Calling the client method directly just loads the url into this WebView through the
            // same path as later navigations.
            myWebViewClient.shouldOverrideUrlLoading(webview, url);
            webview.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only key-down is handled, and the matching key-up falls through to false.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (webview.canGoBack()) {
                                    webview.goBack();
                                } else {
                                    // With no history left, back opens HomeActivity and closes the
                                    // hosting activity.
                                    startActivity(new Intent(getActivity(), HomeActivity.class));
                                    getActivity().finish();
                                }

                                // Consuming the back key keeps the activity's own back handling
                                // from also running.
                                return true;
                        }
                    }

                    return false;
                }
            });

        }

        private class CustomWebViewClient extends WebViewClient {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // Each navigation, including clicked links, loads inside this WebView; returning
                // true tells WebView the load is already handled.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The bar shows on each page start and hides in onPageFinished, so it tracks every
                // load in this WebView, redirects included.
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
                progressBar.setVisibility(View.GONE);
            }
        }
    }


}
