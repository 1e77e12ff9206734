/*
 * Exercises the promo web layer against a local HTTP server. Preparing downloads and unpacks a
 * language zip when the server reports a new version. Modal pages, handle-based views and the
 * subscribe page are shown as WebViews in the content view. Results of the asynchronous prepare
 * and of closing the modal page arrive in static lists on ShadowAndroidPromo, which setup clears,
 * and the server stops after each test.
 */
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garbevel.mkftp2.free.Main;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PromoTest
{
    Main main;
    AndroidPromo promo = new AndroidPromo();
    HttpServer server;
    String base;
    /**
     * Status for the version endpoint; a test sets 500 to make the check fail.
     */
    volatile int versionStatus = 200;
    /**
     * Counts zip requests, so a test can prove that an unchanged version is not fetched again.
     */
    volatile int zipDownloads = 0;

    @Before
    public void start() throws Exception
    {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowAndroidPromo.prepared.clear();
        ShadowAndroidPromo.modal.clear();
        // The promo server: answers the version POST and serves the zip for the device's language.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version", exchange -> {
            // The one-byte body is the version number, which the test later finds stored in
            // preferences.
            exchange.sendResponseHeaders(versionStatus, 1);
            exchange.getResponseBody().write('2');
            exchange.close();
        });
        server.createContext("/en/promo.zip", exchange -> {
            zipDownloads++;
            // The third entry climbs out of the target directory, and unpacking must not write it.
            byte[] zip = zip("index_full.html", "pages/a.html", "../outside.html");
            exchange.sendResponseHeaders(200, zip.length);
            exchange.getResponseBody().write(zip);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop()
    {
        server.stop(0);
    }

    static byte[] zip(String... names) throws java.io.IOException
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes))
        {
            for (String name : names)
            {
                zip.putNextEntry(new ZipEntry(name));
                // Each entry's content is its own name in a paragraph, for example
                // <p>pages/a.html</p>.
                zip.write(("<p>" + name + "</p>").getBytes());
            }
        }
        return bytes.toByteArray();
    }

    int prepare() throws Exception
    {
        int before = ShadowAndroidPromo.prepared.size();
        // ANDROID_LANGUAGE is replaced by the device language, so this fetches /en/promo.zip. The
        // call returns 0 at once and reports its result later.
        assertEquals(0, promo.AndroidPromoPrepare(base + "ANDROID_LANGUAGE/promo.zip", base + "version"));
        synchronized (ShadowAndroidPromo.prepared)
        {
            long end = System.currentTimeMillis() + 10000;
            // Waits up to 10 s, waking every 100 ms, for a result beyond the ones counted before
            // the call.
            while (ShadowAndroidPromo.prepared.size() == before && System.currentTimeMillis() < end)
                ShadowAndroidPromo.prepared.wait(100);
        }
        return ShadowAndroidPromo.prepared.get(before);
    }

    WebView shownWebView()
    {
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = content.getChildCount() - 1; i >= 0; i--)
            if (content.getChildAt(i) instanceof WebView)
                return (WebView) content.getChildAt(i);
        return null;
    }

    @Test
    public void preparesDownloadsUnpacksAndChecksTheVersion() throws Exception
    {
        // 1 means the promo is ready. The second prepare below must also give 1 while leaving the
        // download count at 1.
        assertEquals(1, prepare());
        String dir = promo.GetPromoDirectory();
        assertTrue(new File(dir + "index_full.html").exists());
        assertTrue(new File(dir + "pages/a.html").exists());
        assertFalse(new File(dir + "../outside.html").exists());
        assertEquals(2, main.getSharedPreferences("PromoPrefs", Context.MODE_PRIVATE).getInt("Version", 0));

        assertEquals(1, prepare());
        assertEquals("the same version is not downloaded again", 1, zipDownloads);
    }

    @Test
    public void preparesNothingWithoutServerOrStorage() throws Exception
    {
        // A failed version check reports 0 before any download.
        versionStatus = 500;
        assertEquals(0, prepare());
        assertEquals(0, zipDownloads);

        // With no external storage, prepare reports 0 too. The list is checked right after this
        // call, so the failure must be reported before it returns.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        promo.AndroidPromoPrepare(base + "promo.zip", base + "version");
        assertEquals(List.of(0, 0), ShadowAndroidPromo.prepared);
    }

    @Test
    public void showsTheModalPageAndClosesItOnBack() throws Exception
    {
        // The game asks from its own thread, so the view is created later on the UI thread.
        int[] shown = new int[1];
        Thread game = new Thread(() -> shown[0] = promo.AndroidPromoShow());
        game.start();
        game.join();
        shadowOf(main.getMainLooper()).idle();
        // 0 means the modal page was accepted; a second request while it is open returns 2.
        assertEquals(0, shown[0]);
        WebView view = shownWebView();
        // The page is index_full.html from the promo directory, with the device language appended.
        assertEquals("file://" + promo.GetPromoDirectory() + "index_full.html?lang=en", shadowOf(view).getLastLoadedUrl());
        assertEquals(2, promo.AndroidPromoShow());

        // Back removes the page and reports 0 through the modal callback.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(shownWebView());
        assertEquals(List.of(0), ShadowAndroidPromo.modal);
    }

    @Test
    public void modalPageLinksOpenOutsideLoadInsideOrClose()
    {
        promo.AndroidPromoShow();
        WebView view = shownWebView();
        WebViewClient client = shadowOf(view).getWebViewClient();

        // Web links are handed to an ACTION_VIEW activity and are not loaded in the view.
        assertTrue(client.shouldOverrideUrlLoading(view, "http://games.example/"));
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://games.example/", opened.getDataString());
        // file URLs return false, so they load inside the page.
        assertFalse(client.shouldOverrideUrlLoading(view, "file:///promo/next.html"));

        assertTrue(client.shouldOverrideUrlLoading(view, "cmd://close"));
        assertNull(shownWebView());
        assertEquals(List.of(0), ShadowAndroidPromo.modal);
        assertEquals("a new modal opens once the old one is closed", 0, promo.AndroidPromoShow());
    }

    @Test
    public void handlesNavigateShowHideAndDestroy()
    {
        // Views made here are addressed by this handle and never trigger the modal callback, as
        // the last check shows.
        int handle = promo.AndroidPromoCreate();
        assertEquals(0, promo.AndroidPromoShow(handle));
        WebView view = shownWebView();
        assertEquals(0, promo.AndroidPromoNavigate(handle, "file:///banner.html"));
        assertEquals("file:///banner.html", shadowOf(view).getLastLoadedUrl());
        assertEquals(0, promo.AndroidPromoHide(handle));
        assertNull(shownWebView());

        assertEquals(0, promo.AndroidPromoDestroy(handle));
        // Each call on a destroyed or unknown handle returns 1.
        assertEquals(1, promo.AndroidPromoDestroy(handle));
        assertEquals(1, promo.AndroidPromoNavigate(handle, "file:///banner.html"));
        assertEquals(1, promo.AndroidPromoShow(handle + 1));
        assertTrue(ShadowAndroidPromo.modal.isEmpty());
    }

    @Test
    public void subscribeShowsASpinnerUntilThePageHasLoaded()
    {
        // ANDROID_LANGUAGE is replaced in the query as well, and a progress dialog opens with the
        // page.
        assertEquals(0, promo.AndroidPromoSubscribe("http://promo.example/gamelist/subscribe?lang=ANDROID_LANGUAGE"));
        ProgressDialog spinner = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        WebView view = shownWebView();
        String url = shadowOf(view).getLastLoadedUrl();
        assertEquals("http://promo.example/gamelist/subscribe?lang=en", url);

        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        // The dialog is still showing 100 ms after the page finished but gone by 200 ms, so it is
        // dismissed after a delay inside that window.
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(spinner.isShowing());
        shadowOf(main.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(spinner.isShowing());
    }
}
