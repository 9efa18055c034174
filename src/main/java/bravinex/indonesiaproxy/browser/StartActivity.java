/*
 * Launch screen that runs full-screen, sizes its logo, title image and three buttons from a
 * 1080x1920 reference layout, and sends each button to a PIN check, the proxy list or the settings
 * screen. Each button shows an interstitial first if one has loaded, and navigates only when it
 * closes. On the first run it opens PinActivity to set a PIN, and onActivityResult either records
 * that or closes the screen. Ad loading waits for the consent check, which runs once per install
 * when online, in the EEA and not yet recorded. Init must run before Resize and SetClick, since
 * both use the view fields it fills.
 */
package bravinex.indonesiaproxy.browser;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

public class StartActivity extends AppCompatActivity {

    ImageView start, change_proxy, btn_setting;
    /**
     * Request codes that let onActivityResult tell a PIN-setup result from a PIN-check result.
     */
    int SET_PIN=123;
    int CHECK_PIN=456;
    AppPreferences preferences;
    RelativeLayout lay_logo;
    ImageView name_graph;

    int w,h;

    /**
     * Null until loadInterstitial first runs, so every click handler checks for null before
     * showing it.
     */
    InterstitialAd interstitialAd;
    private ConsentSDK consentSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the first layout pass already has no status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);

        Init();
        Resize();
        SetClick();

        initConsentSDK(this);
        // The consent dialog is only needed when no answer is stored and the network is up; every
        // other path loads the ad at once.
        if (!isConsentDone() && isNetworkAvailable()) {
            if (ConsentSDK.isUserLocationWithinEea(this)) {
                consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                    @Override
                    public void onResult(boolean isRequestLocationInEeaOrUnknown) {

                        // Stores the flag that isConsentDone reads, so later launches skip this
                        // branch.
                        setPref();
                        ConsentSDK.Builder.dialog.dismiss();
                        goToMain();

                    }
                });
            } else {
                goToMain();
            }
        } else {
            goToMain();
        }
    }

    private void Init() {
        start = findViewById(R.id.start);
        change_proxy = findViewById(R.id.change_proxy);
        btn_setting = findViewById(R.id.btn_setting);
        lay_logo=findViewById(R.id.lay_logo);
        name_graph=findViewById(R.id.name_graph);
    }

    private void Resize() {
        w = getResources().getDisplayMetrics().widthPixels;
        h = getResources().getDisplayMetrics().heightPixels;

        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(w,830*h/1920);
        lay_logo.setLayoutParams(params);

        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(701*w/1080,108*h/1920);
        params1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params1.addRule(RelativeLayout.CENTER_HORIZONTAL);

        name_graph.setLayoutParams(params1);
        LinearLayout.LayoutParams params2=new LinearLayout.LayoutParams(806*w/1080,216*h/1920);
        params2.setMargins(0,0,0,70*h/1920);
        start.setLayoutParams(params2);
        change_proxy.setLayoutParams(params2);
        btn_setting.setLayoutParams(params2);

    }

    private void SetClick() {
        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a loaded ad, navigation waits for onAdClosed; loadInterstitial then
                // replaces the ad with a fresh instance for the next click.
                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            getnextresult(false,CHECK_PIN,"ENTER PIN");
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }else {

                    // No ad yet, or still loading, so the user goes straight on without waiting.
                    getnextresult(false,CHECK_PIN,"ENTER PIN");
                }

            }
        });
        change_proxy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            next(ProxyServerActivity.class);
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }else {

                    next(ProxyServerActivity.class);
                }


            }
        });

        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (interstitialAd != null && interstitialAd.isLoaded()) {
                    interstitialAd.setAdListener(new AdListener() {
                        @Override
                        public void onAdClosed() {
                            next(SettingActivity.class);
                            loadInterstitial();
                        }
                    });
                    interstitialAd.show();
                }else {

                    next(SettingActivity.class);
                }


            }
        });

        // preferences is first assigned here, and onActivityResult uses it, so SetClick must have
        // run before any PIN result comes back.
        preferences=new AppPreferences(this);
        if (preferences.get_First_Time()){
            // On a first run the PIN-setup screen opens at once, with newPin true.
            getnextresult(true,SET_PIN,"Enter New PIN");
        }


    }
    /**
     * Plain navigation: the result of the started screen is not read.
     */
    void next(Class obj){
        Intent intent = new Intent(getApplicationContext(), obj);
        startActivity(intent);
    }
    /**
     * Passes newPin under "bool" and the prompt text under "title"; the outcome comes back to
     * onActivityResult under requestCode.
     */
    void getnextresult(boolean newPin,int requestCode,String text){
        Intent intent=new Intent(getApplicationContext(),PinActivity.class);
        intent.putExtra("bool",newPin);
        intent.putExtra("title",text);

        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A confirmed new PIN clears the first-run flag so setup is not asked for again; any other
        // result, such as backing out, closes this screen.
        if (requestCode==SET_PIN){
            if (resultCode==RESULT_OK){
                preferences.set_First_Time(false);
            }else {
                finish();
            }
        }
        // Only a successful check opens MainActivity; otherwise the user stays here.
        if (requestCode==CHECK_PIN){
            if (resultCode==RESULT_OK){
                next(MainActivity.class);


            }
        }
    }





    /**
     * Builds a new instance each call, dropping the old one; the ad request comes from ConsentSDK.
     */
    private void loadInterstitial() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }


    private void initConsentSDK(Context context) {

        // consentSDK must be built before the checkConsent call in onCreate uses it.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG")
                .addPrivacyPolicy(getString(R.string.privacy_link))
                .addPublisherId(getString(R.string.admob_publisher_id))

                .build();
    }
    /**
     * Only starts loading the interstitial; the screen itself stays put.
     */
    private void goToMain() {
        // Initialize ad
        loadInterstitial();
    }

    void setPref(){

        // "consentpreff" and "isDone" must match the names read in isConsentDone.
        SharedPreferences.Editor editor = getSharedPreferences("consentpreff", MODE_PRIVATE).edit();
        editor.putBoolean("isDone", true);
        editor.apply();
    }
    boolean isConsentDone(){
        SharedPreferences prefs = getSharedPreferences("consentpreff", MODE_PRIVATE);
        // Defaults to false, so a fresh install always goes through the consent branch.
        return prefs.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null with no active network, which counts as offline.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }




}
