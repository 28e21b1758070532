/*
 * Serves a three-row CSV sheet through SheetServer on a free local port and uses the moreapps.url
 * system property to aim the download at it. The test then opens MoreAppsActFragment from
 * HomeActivity and checks the pages its pager gets. Other tests register their own paths on the
 * same server for a slow first answer racing a second opening and for a row without a name value.
 * One test calls RecAppsLoadFromServer's task directly and expects no result. After each test the
 * server is stopped and the property is cleared.
 */
package com.oblanex.photo.BeautifulPhotoFrames;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sheetserver.SheetServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoreAppsActFragmentTest {

    private static final String STORE_LINK = "https://play.google.com/store/apps/details?id=frames";
    private HttpServer sheet;
    private String address;

    @Before
    public void serveTheSheet() throws Exception {
        // The first row has no name, the second is a web row, and the third has a quoted name
        // containing a comma; only the third should become a page, titled without its quotes.
        File csv = File.createTempFile("apps", ".csv");
        Files.write(csv.toPath(), Arrays.asList(
                "1,store,,https://play.google.com/store/apps/details?id=nameless",
                "2,web,Web Frames,https://frames.example/app",
                "3,store,\"Frames, Plus\"," + STORE_LINK));
        // Port 0 lets the system choose a free port, and address is then built from the port
        // actually bound.
        sheet = SheetServer.start(csv, 0);
        address = "http://127.0.0.1:" + sheet.getAddress().getPort();
        // Aims the more-apps download at the local sheet; tests that need a different answer
        // overwrite the property with their own path.
        System.setProperty("moreapps.url", address + "/tq?key=");
    }

    @After
    public void stopTheSheet() {
        System.clearProperty("moreapps.url");
        sheet.stop(0);
    }

    @Test
    public void moreAppsShowsATabForEachPlayStoreRowAndBackOpensHome() throws Exception {
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        ViewPager pager = openMoreAppsAndWaitForOnePage(home);
        // Of the three rows, only the named store row becomes a page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("Frames, Plus", pager.getAdapter().getPageTitle(0));

        WebView page = pager.findViewById(R.id.webview);
        assertEquals(STORE_LINK, shadowOf(page).getLastLoadedUrl());
        // Back first steps back through the page's history, then opens home.
        View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(page, "mListenerInfo"), "mOnKeyListener");
        KeyEvent backDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        shadowOf(page).setCanGoBack(true);
        // While the WebView has history, back must go back once, report the key as handled and
        // start nothing.
        assertTrue(back.onKey(page, KeyEvent.KEYCODE_BACK, backDown));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(page).setCanGoBack(false);
        // With no history left, back must start HomeActivity and finish the current activity.
        assertTrue(back.onKey(page, KeyEvent.KEYCODE_BACK, backDown));
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSecondOpeningKeepsItsOwnPagesWhenTheFirstDownloadEndsLate() throws Exception {
        final AtomicInteger requests = new AtomicInteger();
        // Only the first request gets data, one row after 500 ms; every later request gets a 404.
        sheet.createContext("/slow", exchange -> {
            if (requests.getAndIncrement() == 0) {
                sleep(500);
                send(exchange, 200, "setResponse({\"table\":{\"rows\":[" + row("{\"v\":\"Frames\"}") + "]}});");
            } else {
                send(exchange, 404, "");
            }
        });
        System.setProperty("moreapps.url", address + "/slow?key=");
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // Opens the fragment twice, idling between clicks, so the second fragment replaces the
        // first before the slow answer arrives.
        for (int i = 0; i < 2; i++) {
            home.findViewById(R.id.button_moreapps).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ViewPager pager = home.findViewById(R.id.pager);
        // The first fragment's answer is in before the second fragment asks.
        for (int i = 0; i < 100 && requests.get() < 2; i++) {
            sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // The second fragment must show as many pages as MoreAppsActFragment.titles, and the first
        // fragment's late one-row answer must not change that.
        assertEquals(MoreAppsActFragment.titles.length, pager.getAdapter().getCount());
        assertNotNull(pager.findViewById(R.id.webview));
    }

    @Test
    public void aRowThatDoesNotParseStillLeavesAWorkingPager() throws Exception {
        // The second row has only an f cell where the name's v value is expected.
        sheet.createContext("/broken", exchange -> send(exchange, 200, "setResponse({\"table\":{\"rows\":["
                + row("{\"v\":\"Frames\"}") + "," + row("{\"f\":\"Frames, Plus\"}") + "]}});"));
        System.setProperty("moreapps.url", address + "/broken?key=");
        ViewPager pager = openMoreAppsAndWaitForOnePage(Robolectric.setupActivity(HomeActivity.class));
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        // The broken row is dropped, and the good row still makes the one page, with its title and
        // link.
        assertEquals("Frames", pager.getAdapter().getPageTitle(0));
        assertEquals(STORE_LINK, shadowOf((WebView) pager.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    /**
     * Clicks the More apps button, then idles the main looper every 50 ms for up to 5 s until the
     * pager has exactly one page; on a timeout the pager comes back as it is and the caller's
     * assertions fail.
     */
    private static ViewPager openMoreAppsAndWaitForOnePage(HomeActivity home) {
        home.findViewById(R.id.button_moreapps).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = home.findViewById(R.id.pager);
        for (int i = 0; i < 100 && pager.getAdapter().getCount() != 1; i++) {
            sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return pager;
    }

    /** A sheet row with the given name cell and the Play Store link. */
    private static String row(String nameCell) {
        // Four cells, in the same order as the CSV columns: two null cells, the given name cell,
        // and the store link as a v value.
        return "{\"c\":[null,null," + nameCell + ",{\"v\":\"" + STORE_LINK + "\"}]}";
    }

    /**
     * With HttpServer, a length of 0 means a chunked response, so the empty 404 body is sent
     * chunked and close ends it.
     */
    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes();
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Turns an interrupt into an AssertionError, so the handlers and polling loops need no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    @Test
    public void failedDownloadOrUnparsableAnswerGivesNoResult() throws Exception {
        final List<JSONObject> results = new ArrayList<>();
        sheet.createContext("/text", exchange -> send(exchange, 200, "text"));
        // Neither path may lead to onResult, whether the download fails or the text holds no
        // wrapped JSON.
        for (String path : new String[]{"/missing", "/text"}) {
            new RecAppsLoadFromServer.DownloadWebpageTask(new RecAppsLoadFromServer.AsyncResult() {
                @Override
                public void onResult(JSONObject object) {
                    results.add(object);
                }
            }).execute(address + path).get(10, TimeUnit.SECONDS);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, results.size());
    }
}
