package bravinex.indonesiaproxy.browser;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import bravinex.indonesiaproxy.browser.db.DBHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Browsing through the proxy, Block Ads, tabs and bookmarks. A page server
 * and a proxy run on 127.0.0.1; the proxy records each request line's target and forwards only
 * to 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * The tests expect each new tab to open this address without a link being set first.
     */
    static final String HOME = "file:///android_asset/home.html";
    HttpServer page, proxy;
    String pageUrl;
    /**
     * Counted only by the page server, so an unchanged count proves that nothing reached it.
     */
    int pageHits;
    /**
     * A client using an HTTP proxy sends the full absolute URL in the request line, so these
     * entries are complete URLs.
     */
    final List<String> proxied = new ArrayList<String>();
    AppPreferences preferences;

    @Before
    public void servers() throws IOException {
        // Port 0 lets the system pick a free port.
        page = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        page.createContext("/", exchange -> {
            pageHits++;
            answer(exchange, 200, "text/html; charset=utf-8", "<html><title>Page</title>page</html>".getBytes());
        });
        page.start();
        pageUrl = "http://127.0.0.1:" + page.getAddress().getPort() + "/page";

        proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        proxy.createContext("/", exchange -> {
            proxied.add(exchange.getRequestURI().toString());
            // A non-local host gets a 502 and is never forwarded, so a request that gets past
            // Block Ads still stays on this machine.
            if (!"127.0.0.1".equals(exchange.getRequestURI().getHost())) {
                answer(exchange, 502, "text/plain", new byte[0]);
                return;
            }
            // NO_PROXY makes the forwarded request go directly to the page server.
            HttpURLConnection con = (HttpURLConnection) exchange.getRequestURI().toURL().openConnection(Proxy.NO_PROXY);
            answer(exchange, con.getResponseCode(), con.getContentType(), read(con.getInputStream()));
        });
        proxy.start();
        // Uses the same stored preferences the activity reads, so values set here reach
        // ProxyClient on its next request.
        preferences = new AppPreferences(RuntimeEnvironment.getApplication());
    }

    @After
    public void stop() {
        page.stop(0);
        proxy.stop(0);
    }

    static void answer(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        // A length of -1 tells HttpServer there is no body, whereas 0 would mean a chunked body.
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at the end of the stream.
        for (int b; (b = in.read()) >= 0; ) {
            out.write(b);
        }
        return out.toByteArray();
    }

    /**
     * A minimal request with empty headers, so no header copying happens in ProxyClient.
     */
    static WebResourceRequest request(final String method, final String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return method; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** What the tab's own WebViewClient answers for a GET of url. */
    static WebResourceResponse fetch(WebView tab, String url) {
        return shadowOf(tab).getWebViewClient().shouldInterceptRequest(tab, request("GET", url));
    }

    static String body(WebResourceResponse response) throws IOException {
        return new String(read(response.getData()), "UTF-8");
    }

    static WebChromeClient chrome(WebView tab) {
        return shadowOf(tab).getWebChromeClient();
    }

    static ListAdapter openList(MainActivity main, int button) {
        main.findViewById(button).performClick();
        // The latest dialog is the one that the click just opened.
        return ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
    }

    static View row(ListAdapter adapter, int position) {
        // Builds a new row view on each call, so it reflects the adapter's current data.
        return adapter.getView(position, null, new ListView(RuntimeEnvironment.getApplication()));
    }

    MainActivity launch() {
        // Only the host is set here; each test sets the proxy port after launch, and the tests
        // rely on ProxyClient reading it per request.
        preferences.set_Sel_Ip("127.0.0.1");
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void tabBrowsesThroughSelectedProxyAndNeverDirectly() throws Exception {
        MainActivity main = launch();
        WebView tab = main.current;
        assertEquals(HOME, shadowOf(tab).getLastLoadedUrl());
        preferences.set_Sel_Port(proxy.getAddress().getPort());

        WebResourceResponse response = fetch(tab, pageUrl);
        assertEquals("text/html", response.getMimeType());
        assertEquals("utf-8", response.getEncoding());
        assertEquals("<html><title>Page</title>page</html>", body(response));
        // The proxy saw exactly one request for pageUrl, and the page server was hit once, by that
        // forward.
        assertEquals(Arrays.asList(pageUrl), proxied);
        assertEquals(1, pageHits);

        proxy.stop(0);
        // With the proxy stopped the tab gets the error page, and the unchanged hit count shows
        // there was no direct fallback.
        assertTrue(body(fetch(tab, pageUrl)).contains("can't be reached"));
        assertEquals(1, pageHits);
    }

    @Test
    public void onlyWebGetsAreFetchedByTheTab() {
        WebView tab = launch().current;
        assertNull(shadowOf(tab).getWebViewClient().shouldInterceptRequest(tab, request("POST", pageUrl)));
        assertNull(fetch(tab, HOME));
        assertEquals(0, pageHits);
    }

    @Test
    public void addressFieldLoadsTypedAddress() {
        MainActivity main = launch();
        EditText address = (EditText) main.findViewById(R.id.address);
        address.setText("example.test/a");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.test/a", shadowOf(main.current).getLastLoadedUrl());
        address.setText("  ");
        // Whitespace alone loads nothing, so the last loaded URL stays the same.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.test/a", shadowOf(main.current).getLastLoadedUrl());
    }

    @Test
    public void blockAdsAnswersAdHostsEmpty() throws Exception {
        WebView tab = launch().current;
        preferences.set_Sel_Port(proxy.getAddress().getPort());
        preferences.set_Ads(true);
        // The ad host gets an empty body and the proxy records nothing; the test relies on this
        // host matching an ad_hosts entry.
        assertEquals("", body(fetch(tab, "http://ads.doubleclick.net/x")));
        assertTrue(proxied.isEmpty());
        preferences.set_Ads(false);
        // With Block Ads off, the same request reaches the proxy, which records it and answers
        // 502.
        fetch(tab, "http://ads.doubleclick.net/x");
        assertEquals(Arrays.asList("http://ads.doubleclick.net/x"), proxied);
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        MainActivity main = launch();
        ViewGroup tabs = MainActivity.add_lay;
        WebView first = main.current;
        chrome(first).onReceivedTitle(first, "First");
        main.findViewById(R.id.new_tab).performClick();
        WebView second = main.current;
        assertEquals(2, tabs.getChildCount());
        assertEquals(View.GONE, first.getVisibility());
        assertEquals(HOME, shadowOf(second).getLastLoadedUrl());

        ListAdapter list = openList(main, R.id.tabs);
        assertEquals(2, list.getCount());
        assertEquals("First", ((TextView) row(list, 0).findViewById(R.id.txt_lang)).getText().toString());
        // Tapping row 0 calls show_tab(0), which brings the first tab back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertSame(first, main.current);
        assertEquals(View.VISIBLE, first.getVisibility());

        // Closing the visible first tab leaves the second at index 0, and remove_tab shows min(0,
        // 0) = 0, so the second tab becomes current.
        row(list, 0).findViewById(R.id.close).performClick();
        assertEquals(1, list.getCount());
        assertSame(second, tabs.getChildAt(0));
        assertSame(second, main.current);
        assertEquals(View.VISIBLE, second.getVisibility());

        // Closing the only tab left opens a new tab, so the title list then holds only that tab's
        // start URL.
        row(list, 0).findViewById(R.id.close).performClick();
        assertEquals(1, tabs.getChildCount());
        assertNotSame(second, main.current);
        assertEquals(HOME, shadowOf(main.current).getLastLoadedUrl());
        assertEquals(Arrays.asList(HOME), main.tab_titles);
    }

    @Test
    public void bookmarksAreAddedListedOpenedAndDeleted() {
        MainActivity main = launch();
        chrome(main.current).onReceivedTitle(main.current, "Home");
        // The first bookmark gets an icon and the second gets none, so both icon paths in DBHelper
        // are covered.
        chrome(main.current).onReceivedIcon(main.current, Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        main.findViewById(R.id.add_bookmark).performClick();
        main.current.loadUrl(pageUrl);
        chrome(main.current).onReceivedTitle(main.current, "Page");
        chrome(main.current).onReceivedIcon(main.current, null);
        main.findViewById(R.id.add_bookmark).performClick();

        // A second activity reads the same database, which shows the bookmarks were saved.
        MainActivity again = launch();
        ListAdapter list = openList(again, R.id.bookmarks);
        assertEquals(2, list.getCount());
        View home = row(list, 0);
        assertEquals("Home", ((TextView) home.findViewById(R.id.txt_lang)).getText().toString());
        assertNotEquals(R.drawable.icn_server, shadowOf(((ImageView) home.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        // A bookmark without an icon is shown with the icn_server placeholder, while one with an
        // icon is not.
        assertEquals(R.drawable.icn_server, shadowOf(((ImageView) row(list, 1).findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Tapping row 1 opens the second bookmark in the current tab.
        assertEquals(pageUrl, shadowOf(again.current).getLastLoadedUrl());

        // The row view for the first bookmark was built before this click, and its close button
        // deletes that bookmark.
        home.findViewById(R.id.close).performClick();
        assertEquals(1, list.getCount());
        assertEquals("Page", ((TextView) row(list, 0).findViewById(R.id.txt_lang)).getText().toString());
        launch();
        // Reading the table directly confirms that the deletion reached the database.
        assertEquals(1, new DBHelper(RuntimeEnvironment.getApplication()).get_bookmarks().size());
        assertEquals("Page", new DBHelper(RuntimeEnvironment.getApplication()).get_bookmarks().get(0).getTitle());
    }
}
