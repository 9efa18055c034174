/*
 * Opens a full-screen page that loads the privacy_link string into a WebView. It has a back button
 * that is sized from a 1080x1920 design, centered in its parent, and closes the screen the same
 * way as the system Back key.
 */
package bravinex.indonesiaproxy.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * Shows the privacy policy page named by the privacy_link string.
 */
public class Policy extends AppCompatActivity {
    ImageView back;
    WebView web;
    int w, h;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_policy);
        back = findViewById(R.id.back);
        web = findViewById(R.id.web);

        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;
        // Each side is scaled from 60 design px: on a 720x1280 screen the button is 40x40 px.
        RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(w * 60 / 1080, h * 60 / 1920);
        l1.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(l1);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The page loads with the WebView's default client, because none is set on this view.
        web.loadUrl(getString(R.string.privacy_link));
    }
}
