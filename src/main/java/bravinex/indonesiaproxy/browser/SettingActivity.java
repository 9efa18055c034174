/*
 * Settings screen with six rows: an ads toggle, change PIN, clear data, share, rate and privacy
 * policy. The ads row flips the Ads flag in AppPreferences and check() redraws the toggle image
 * from the stored value. Changing the PIN chains two PinActivity launches through
 * onActivityResult: the current PIN is verified under CHECK_PIN, and only on RESULT_OK is a new
 * one requested under SET_PIN. Clearing data first asks in a dialog, and the share, rate and
 * policy rows start other activities through intents.
 */
package bravinex.indonesiaproxy.browser;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

public class SettingActivity extends AppCompatActivity {
    TextView title;
    ImageView back;
    int w, h;
    LinearLayout lay1, lay2, lay3, lay4, lay5, lay6;
    TextView txt_block_ads, txt_change_pin, txt_clear_data;
    ImageView change_pin, clear_data, share, rate, pp, img_ads_toggle;
    AppPreferences preferences;
    /**
     * Request codes tell results apart; only a CHECK_PIN result is acted on in onActivityResult.
     */
    int SET_PIN = 123, CHECK_PIN = 456;
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_setting);
        loadBanner();
        // Must be set before check() at the end of onCreate and before any row listener can fire.
        preferences = new AppPreferences(this);
        init();
        setclick();
        Resize();
        // Shows the stored ads state at start; with nothing stored the flag is false and
        // toggle_off is drawn.
        check();
    }

    void init() {
        back = findViewById(R.id.back);
        title = findViewById(R.id.title);
        lay1 = findViewById(R.id.lay1);
        lay2 = findViewById(R.id.lay2);
        lay3 = findViewById(R.id.lay3);
        lay4 = findViewById(R.id.lay4);
        lay5 = findViewById(R.id.lay5);
        lay6 = findViewById(R.id.lay6);
        txt_block_ads = findViewById(R.id.txt_block_ads);
        txt_change_pin = findViewById(R.id.txt_change_pin);
        txt_clear_data = findViewById(R.id.txt_clear_data);
        img_ads_toggle = findViewById(R.id.img_ads_toggle);
        change_pin = findViewById(R.id.change_pin);
        clear_data = findViewById(R.id.clear_data);
        share = findViewById(R.id.share);
        rate = findViewById(R.id.rate);
        pp = findViewById(R.id.pp);
    }

    private void Resize() {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        // On a 720x1280 screen rows 1 to 3 become 720*1020/1080 = 680 by 1280*200/1920 = 133 px
        // with a 23 px top margin; the one params object is shared by all three rows.
        LinearLayout.LayoutParams l1 = new LinearLayout.LayoutParams(w * 1020 / 1080, h * 200 / 1920);
        l1.gravity = Gravity.CENTER;
        l1.setMargins(0, h * 35 / 1920, 0, 0);
        lay1.setLayoutParams(l1);
        lay2.setLayoutParams(l1);
        lay3.setLayoutParams(l1);

        LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(w * 1020 / 1080, h * 180 / 1920);
        l2.gravity = Gravity.CENTER;
        l2.setMargins(0, h * 35 / 1920, 0, 0);
        lay4.setLayoutParams(l2);
        lay5.setLayoutParams(l2);
        lay6.setLayoutParams(l2);

        RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams(w * 150 / 1080, h * 80 / 1920);
        l3.addRule(RelativeLayout.CENTER_IN_PARENT);
        img_ads_toggle.setLayoutParams(l3);

        RelativeLayout.LayoutParams l4 = new RelativeLayout.LayoutParams(w * 120 / 1080, h * 64 / 1920);
        l4.addRule(RelativeLayout.CENTER_IN_PARENT);
        change_pin.setLayoutParams(l4);

        RelativeLayout.LayoutParams l5 = new RelativeLayout.LayoutParams(w * 100 / 1080, h * 68 / 1920);
        l5.addRule(RelativeLayout.CENTER_IN_PARENT);
        clear_data.setLayoutParams(l5);

        RelativeLayout.LayoutParams l6 = new RelativeLayout.LayoutParams(w * 63 / 1080, h * 63 / 1920);
        l6.addRule(RelativeLayout.CENTER_IN_PARENT);

        share.setLayoutParams(l6);
        rate.setLayoutParams(l6);
        pp.setLayoutParams(l6);

        RelativeLayout.LayoutParams l7 = new RelativeLayout.LayoutParams(w * 60 / 1080, h * 60 / 1920);
        l7.addRule(RelativeLayout.CENTER_IN_PARENT);
        back.setLayoutParams(l7);
    }

    void setclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lay1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the opposite of the current flag, then check() re-reads it so the image
                // matches what was committed.
                if (preferences.get_Ads()) {
                    preferences.set_Ads(false);
                } else {
                    preferences.set_Ads(true);
                }
                check();
            }
        });

        lay2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First step of a PIN change: verify mode, handled in onActivityResult under
                // CHECK_PIN.
                getnextresult(false, CHECK_PIN, "Enter Current PIN");
            }
        });

        lay3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Dialog dialog = new Dialog(SettingActivity.this);
                // Transparent window background lets the dialog layout's own shape show; the
                // no-title feature is requested before setContentView, as Android requires.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.delete_dialog);

                final ImageView ivYes = dialog.findViewById(R.id.ivYes);
                final ImageView ivNo = dialog.findViewById(R.id.ivNo);
                LinearLayout liner = dialog.findViewById(R.id.liner);
                // Both buttons are sized from the width alone, 300 by 110 per 1080, so their
                // aspect ratio stays fixed on any screen height.
                RelativeLayout.LayoutParams l1 = new RelativeLayout.LayoutParams(w * 300 / 1080, w * 110 / 1080);


                ivYes.setLayoutParams(l1);
                ivNo.setLayoutParams(l1);


                LinearLayout.LayoutParams l2 = new LinearLayout.LayoutParams(w * 965 / 1080, h * 584 / 1920);

                liner.setLayoutParams(l2);

                ivYes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteAppData();
                        dialog.dismiss();


                    }
                });

                ivNo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
        });


        lay4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shared text is the store listing address built from this package's name.
                String shareBody = "https://play.google.com/store/apps/details?id=" + getPackageName();
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
            }
        });

        lay5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app's market scheme first; ActivityNotFoundException means no
                // app handles it, so the web listing opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        lay6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getApplicationContext(), Policy.class));
            }
        });

    }


    // Wipes all app data through the package manager
    private void deleteAppData() {
        try {
            // exec starts the command as a separate process and returns without waiting, so the
            // toast appears as soon as it starts; any exception is only printed.
            String packageName = getApplicationContext().getPackageName();
            Runtime runtime = Runtime.getRuntime();
            runtime.exec("pm clear " + packageName);
            Toast.makeText(getApplicationContext(), "Cache Cleared", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void check() {
        // Maps the stored Ads flag to the image: true draws toggle_on, false toggle_off.
        if (preferences.get_Ads()) {
            img_ads_toggle.setImageResource(R.drawable.toggle_on);
        } else {
            img_ads_toggle.setImageResource(R.drawable.toggle_off);
        }
    }

    /**
     * Same extras as ProxyServerActivity uses, so PinActivity reads the mode from "bool" and the
     * heading from "title".
     */
    void getnextresult(boolean newPin, int requestCode, String t) {
        Intent intent = new Intent(getApplicationContext(), PinActivity.class);
        intent.putExtra("bool", newPin);
        intent.putExtra("title", t);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a verified current PIN leads to the new-PIN screen; pressing back in PinActivity
        // returns RESULT_CANCELED and leaves the PIN unchanged.
        if (requestCode == CHECK_PIN) {
            if (resultCode == Activity.RESULT_OK) {
                getnextresult(true, SET_PIN, "Enter New PIN");
            }
        }
    }

    private void loadBanner() {
        // The banner view is looked up here rather than in init, so this must follow
        // setContentView.
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));

    }
}
