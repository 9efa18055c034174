/*
 * Lists proxy servers from three parallel string-array resources and, when one is tapped, saves
 * its position, address and port into AppPreferences and closes. On a first run it also launches
 * PinActivity in new-PIN mode to set a PIN. A banner ad is requested through ConsentSDK when the
 * screen is created.
 */
package bravinex.indonesiaproxy.browser;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import bravinex.indonesiaproxy.browser.adapter.ServerAdapter;

public class ProxyServerActivity extends AppCompatActivity {
    ImageView back;
    int w, h;
    TextView title;
    ListView list;
    AppPreferences preferences;
    AdView adView;
    int SET_PIN = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_proxy_server);
        loadBanner();
        init();
        setclick();
        Resize();
        // Assigned after the view setup but before the first-run check and before any item click
        // can read it.
        preferences = new AppPreferences(this);

        if (preferences.get_First_Time()) {
            // Launched on each creation while the stored first-run flag is still true.
            getnextresult(true, SET_PIN, "Enter New PIN");
        }

        // The arrays are parallel: index i of server_name, server_ip and server_port describe the
        // same server, and each port string must parse as an int or parseInt throws on tap.
        final String[] server_ip = getResources().getStringArray(R.array.server_ip);
        final String[] server_port = getResources().getStringArray(R.array.server_port);
        final String[] server_name = getResources().getStringArray(R.array.server_name);

        ServerAdapter adapter = new ServerAdapter(this, server_name);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a server also resets the link to the home page; each setter commits on
                // its own before finish returns to the caller.
                preferences.set_Sel_Link("file:///android_asset/home.html");
                preferences.set_Sel_Pos(position);
                preferences.set_Sel_Port(Integer.parseInt(server_port[position]));
                preferences.set_Sel_Ip(server_ip[position]);
                finish();
            }
        });
        // Scrolls so the previously chosen server, or the first one by default, is in view.
        list.setSelection(preferences.get_Sel_Pos());
    }

    void init() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        list = findViewById(R.id.list);
    }

    private void Resize() {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(w * 60 / 1080, h * 60 / 1920);
        l1.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(l1);

        list.setPadding(0, h * 25 / 1920, 0, 0);
    }

    void setclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * "bool" and "title" are the extra keys PinActivity reads; requestCode comes back to
     * onActivityResult.
     */
    void getnextresult(boolean newPin, int requestCode, String t) {
        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
        intent.putExtra("bool", newPin);
        intent.putExtra("title", t);
        startActivityForResult(intent, requestCode);
    }

    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }
}
