/*
 * Runs a tabbed browser in which each tab is a WebView kept as a child of add_lay, while
 * tab_titles and tab_icons hold each tab's title and favicon at the same index as its view.
 * open_tab appends a view and its two list entries together, and show_tab makes one child visible
 * and stores it in current. remove_tab drops the list entries for a view that is already gone, so
 * the three stay aligned. Each tab's ProxyClient fetches http and https GETs itself, through the
 * proxy address it reads from AppPreferences on every request. Bookmarks are written to and read
 * from DBHelper, and bookmark_list holds the last list shown.
 */
package bravinex.indonesiaproxy.browser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import bravinex.indonesiaproxy.browser.adapter.BookmarkAdapter;
import bravinex.indonesiaproxy.browser.adapter.TabAdapter;
import bravinex.indonesiaproxy.browser.db.DB;
import bravinex.indonesiaproxy.browser.db.DBHelper;

/**
 * The browser. Each tab is a WebView in add_lay, in the same order as tab_titles and tab_icons.
 * Every GET a tab makes over http or https goes out through the selected proxy server.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Static, so it can be reached without an activity reference; each MainActivity's init
     * replaces it with that activity's container.
     */
    public static ViewGroup add_lay;
    EditText address;
    ImageView new_tab, tabs, add_bookmark, bookmarks;
    /**
     * The visible tab, set only by show_tab; the address field, both bookmark buttons and
     * remove_tab act on it.
     */
    WebView current;
    ArrayList<String> tab_titles = new ArrayList<String>();
    ArrayList<Bitmap> tab_icons = new ArrayList<Bitmap>();
    /**
     * Refilled from the database each time the bookmarks dialog opens, so an index tapped in that
     * dialog points into this list.
     */
    List<DB> bookmark_list = new ArrayList<DB>();
    /**
     * Host names that is_ad matches, either exactly or as a parent domain.
     */
    String[] ad_hosts;
    AppPreferences preferences;
    DBHelper db;
    /**
     * Screen size in pixels, kept by Resize.
     */
    int w, h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);
        preferences = new AppPreferences(this);
        db = new DBHelper(this);
        ad_hosts = getResources().getStringArray(R.array.ad_hosts);
        // The views must be found before Resize and setclick use them.
        init();
        Resize();
        setclick();
        // Opening the first tab also sets current, which the listeners need before they can run.
        open_tab(preferences.get_Sel_Link());
    }

    void init() {
        add_lay = findViewById(R.id.add_lay);
        address = findViewById(R.id.address);
        new_tab = findViewById(R.id.new_tab);
        tabs = findViewById(R.id.tabs);
        add_bookmark = findViewById(R.id.add_bookmark);
        bookmarks = findViewById(R.id.bookmarks);
    }

    private void Resize() {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // Buttons scale from a 1080x1920 design: 150x100 px each.
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(w * 150 / 1080, h * 100 / 1920);
        // Integer division truncates: on a 720x1280 screen each button is 100x66 px with a 6 px
        // right margin, and all four buttons share this one params object.
        l1.setMargins(0, 0, w * 10 / 1080, 0);
        new_tab.setLayoutParams(l1);
        tabs.setLayoutParams(l1);
        add_bookmark.setLayoutParams(l1);
        bookmarks.setLayoutParams(l1);
    }

    void setclick() {
        address.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String url = address.getText().toString().trim();
                if (!url.equals("")) {
                    current.loadUrl(url.contains("://") ? url : "http://" + url);
                }
                // Returning true marks the action as handled for any action id, whether or not a
                // page was loaded.
                return true;
            }
        });

        new_tab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open_tab(preferences.get_Sel_Link());
            }
        });

        tabs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rows come from the live title and icon lists, so a row's index is also the
                // child index that show_tab receives.
                TabAdapter adapter = new TabAdapter(MainActivity.this, tab_titles, tab_icons);
                new AlertDialog.Builder(MainActivity.this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        show_tab(which);
                    }
                }).show();
            }
        });

        add_bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible tab's index in add_lay is its index in both lists; the title saved
                // is whatever onReceivedTitle last stored, or the start URL if no title arrived,
                // and the icon may be null.
                int i = add_lay.indexOfChild(current);
                db.add_bookmark(tab_titles.get(i), current.getUrl(), tab_icons.get(i));
                Toast.makeText(MainActivity.this, "Bookmark Added", Toast.LENGTH_SHORT).show();
            }
        });

        bookmarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloaded on every open, so bookmarks saved since the last open are included.
                bookmark_list = db.get_bookmarks();
                BookmarkAdapter adapter = new BookmarkAdapter(MainActivity.this, bookmark_list);
                new AlertDialog.Builder(MainActivity.this).setAdapter(adapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the bookmark in the visible tab, not in a new one.
                        current.loadUrl(bookmark_list.get(which).getLink());
                    }
                }).show();
            }
        });
    }

    /**
     * A new tab starts with its URL as its title and no icon, and the entries are appended at the
     * same time as the view.
     */
    void open_tab(String url) {
        WebView web = new WebView(this);
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new ProxyClient());
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // The position is looked up when the title arrives because closing earlier tabs
                // shifts indexes; a view that is already removed gives -1, and its title is then
                // dropped.
                int i = add_lay.indexOfChild(view);
                if (i >= 0) {
                    tab_titles.set(i, title);
                }
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                int i = add_lay.indexOfChild(view);
                if (i >= 0) {
                    tab_icons.set(i, icon);
                }
            }
        });
        // The view is added last, so its index matches the entries appended on the next two lines.
        add_lay.addView(web, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tab_titles.add(url);
        tab_icons.add(null);
        // The new tab becomes current before its page starts loading.
        show_tab(add_lay.getChildCount() - 1);
        web.loadUrl(url);
    }

    /**
     * Every other tab is set to GONE, so only one tab takes up layout space; position must be a
     * valid child index.
     */
    void show_tab(int position) {
        for (int i = 0; i < add_lay.getChildCount(); i++) {
            add_lay.getChildAt(i).setVisibility(i == position ? View.VISIBLE : View.GONE);
        }
        current = (WebView) add_lay.getChildAt(position);
    }

    /**
     * Called by TabAdapter once it has removed the tab's WebView from add_lay: drops the tab's
     * title and icon, and keeps a tab showing.
     */
    public void remove_tab(int position) {
        // Removes the entries at the same index as the removed view, which keeps the lists aligned
        // with add_lay.
        tab_titles.remove(position);
        tab_icons.remove(position);
        // Closing the only tab opens a fresh one at the selected link, so at least one tab always
        // remains.
        if (add_lay.getChildCount() == 0) {
            open_tab(preferences.get_Sel_Link());
        } else if (current.getParent() == null) {
            show_tab(Math.min(position, add_lay.getChildCount() - 1));
        }
    }

    /**
     * Removes the row from the database and each entry with that id from bookmark_list, so later
     * taps in an open dialog still index the right bookmark.
     */
    public void delete_bookmark(int id) {
        db.delete_bookmark(id);
        for (Iterator<DB> it = bookmark_list.iterator(); it.hasNext(); ) {
            if (it.next().getId() == id) {
                it.remove();
            }
        }
    }

    /**
     * With an entry "example.com", both "example.com" and "ads.example.com" match, but
     * "badexample.com" does not, because the suffix check includes the dot.
     */
    boolean is_ad(String host) {
        for (String ad : ad_hosts) {
            if (host.equals(ad) || host.endsWith("." + ad)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fetches each GET over http or https through the proxy chosen now, and never directly: when
     * the proxy can't be reached, the tab gets an error page. While Block Ads is on, ad hosts get
     * an empty answer.
     */
    class ProxyClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            String scheme = request.getUrl().getScheme();
            if (!request.getMethod().equals("GET") || !("http".equals(scheme) || "https".equals(scheme))) {
                return null;
            }
            // The preferences are read on each request, so a new server or a change to Block Ads
            // applies to open tabs without reloading them.
            if (preferences.get_Ads() && is_ad(request.getUrl().getHost())) {
                return new WebResourceResponse("text/plain", "utf-8", new ByteArrayInputStream(new byte[0]));
            }
            // The address is read before the try block so that the error page can name it.
            String ip = preferences.get_Sel_Ip();
            int port = preferences.get_Sel_Port();
            try {
                Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(ip, port));
                HttpURLConnection con = (HttpURLConnection) new URL(request.getUrl().toString()).openConnection(proxy);
                // Copies the WebView's request headers onto the proxied connection.
                for (Map.Entry<String, String> header : request.getRequestHeaders().entrySet()) {
                    con.setRequestProperty(header.getKey(), header.getValue());
                }
                // At status 400 or above the body comes from the error stream, which can be null;
                // that case is answered with an empty body below.
                InputStream body = con.getResponseCode() >= 400 ? con.getErrorStream() : con.getInputStream();
                // "text/html; charset=UTF-8" gives the MIME type and the encoding.
                String[] type = (con.getContentType() == null ? "text/plain" : con.getContentType()).split(";\\s*charset=");
                // A type without a charset splits into one element and gets a null encoding; a
                // missing Content-Type is treated as text/plain.
                return new WebResourceResponse(type[0].trim(), type.length > 1 ? type[1].trim() : null,
                        body == null ? new ByteArrayInputStream(new byte[0]) : body);
            } catch (IOException e) {
                // Any IOException, including a refused connection to the proxy, ends here with a
                // page that shows the proxy address and the exception text.
                String page = "<html><body><h2>Proxy server " + ip + ":" + port + " can't be reached</h2><p>" + e + "</p></body></html>";
                return new WebResourceResponse("text/html", "utf-8", new ByteArrayInputStream(page.getBytes()));
            }
        }
    }
}
