/*
 * Shows a four-digit PIN pad whose keys append digits to pin_edit, while a TextWatcher on that
 * field redraws four dot images and acts once the field holds four characters. The launching
 * intent picks the mode: with the "bool" extra true the PIN is entered twice and saved through
 * AppPreferences when both entries match; otherwise the entry is compared with the stored PIN. A
 * match sets RESULT_OK and finishes, which is how callers using startActivityForResult learn of
 * success; a mismatch keeps the activity open with a message in the title.
 */
package bravinex.indonesiaproxy.browser;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PinActivity extends AppCompatActivity {
    ImageView btn_clear;
    TextView btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
    LinearLayout pin_lay;
    EditText pin_edit;
    ImageView img1, img2, img3, img4;
    ArrayList<ImageView> imgs = new ArrayList<ImageView>();
    Button retry;
    /**
     * True for setting a new PIN, false for verifying; false when the launching intent carries no
     * "bool" extra.
     */
    boolean newPin;
    /**
     * str1 holds the first entry when setting or the last attempt when verifying, str2 the
     * confirmation entry, and t the intent title that the retry button restores.
     */
    String str1, str2,t;

    int w, h;

    TextView title;

    AppPreferences preferences;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin);

        str1 = "";
        str2 = "";
        preferences = new AppPreferences(this);
        // init must run first because Resize and setclick use the views it looks up.
        init();
        Resize();
        setclick();

        newPin = getIntent().getBooleanExtra("bool", false);
        t = getIntent().getStringExtra("title");
        title.setText(t);
    }

    void init() {
        pin_lay = findViewById(R.id.pin_lay);
        retry = findViewById(R.id.retry);
        pin_edit = findViewById(R.id.pin_edit);
        // Caps the field at four characters, which keeps the watcher's dot loop within the four
        // images in imgs.
        pin_edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(4)});

        img1 = findViewById(R.id.img1);
        img2 = findViewById(R.id.img2);
        img3 = findViewById(R.id.img3);
        img4 = findViewById(R.id.img4);

        imgs.clear();
        imgs.add(img1);
        imgs.add(img2);
        imgs.add(img3);
        imgs.add(img4);

        title = findViewById(R.id.title);
        btn1 = findViewById(R.id.btn1);
        btn2 = findViewById(R.id.btn2);
        btn3 = findViewById(R.id.btn3);
        btn4 = findViewById(R.id.btn4);
        btn5 = findViewById(R.id.btn5);
        btn6 = findViewById(R.id.btn6);
        btn7 = findViewById(R.id.btn7);
        btn8 = findViewById(R.id.btn8);
        btn9 = findViewById(R.id.btn9);
        btn0 = findViewById(R.id.btn0);
        btn_clear = findViewById(R.id.btn_clear);

    }

    private void Resize() {
        w=getResources().getDisplayMetrics().widthPixels;
        h=getResources().getDisplayMetrics().heightPixels;

        // Sizes scale from a 1080x1920 reference; on a 720x1280 screen each dot is 720*60/1080 =
        // 40 by 1280*60/1920 = 40 px and the margin is 1280*20/1920 = 13 px after integer
        // division.
        int p=h*20/1920;

        LinearLayout.LayoutParams l1= new LinearLayout.LayoutParams(w*60/1080,h*60/1920);
        l1.setMargins(p,p,p,p);

        img1.setLayoutParams(l1);
        img2.setLayoutParams(l1);
        img3.setLayoutParams(l1);
        img4.setLayoutParams(l1);

        setLayButton(btn0);
        setLayButton(btn1);
        setLayButton(btn2);
        setLayButton(btn3);
        setLayButton(btn4);
        setLayButton(btn5);
        setLayButton(btn6);
        setLayButton(btn7);
        setLayButton(btn8);
        setLayButton(btn9);
        setLayButton(btn_clear);

    }

    /**
     * Edits the view's existing layout params in place; both sides use the width, so keys stay
     * square, e.g. 720*170/1080 = 113 px on a 720-wide screen.
     */
    void setLayButton(View view){
        ViewGroup.LayoutParams l= view.getLayoutParams();
        l.height=w*170/1080;
        l.width=w*170/1080;
    }

    void setclick() {
        setClick(btn0, "0");
        setClick(btn1, "1");
        setClick(btn2, "2");
        setClick(btn3, "3");
        setClick(btn4, "4");
        setClick(btn5, "5");
        setClick(btn6, "6");
        setClick(btn7, "7");
        setClick(btn8, "8");
        setClick(btn9, "9");

        btn_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes only the last character and does nothing on an empty field; the deletion
                // fires the watcher, which redraws the dots.
                int l = pin_edit.getText().length();
                if (l > 0) {
                    pin_edit.getText().delete(l - 1, l);
                }
            }
        });

        retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field fires the watcher with length 0, which only empties the dots;
                // resetting str1 makes the next four digits count as a first entry again.
                pin_edit.setText("");
                str1 = "";
                str2 = "";
                retry.setVisibility(View.GONE);
                title.setText(t);
            }
        });

        pin_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // All dots are cleared and then the first l are filled, e.g. "37" fills img1 and
                // img2.
                empty_all();
                int l = s.toString().length();
                if (l > 0) {
                    for (int i = 0; i < l; i++) {
                        imgs.get(i).setImageResource(R.drawable.filled);
                    }
                }

                // newPin: set a new PIN (enter it twice); otherwise verify against the stored PIN
                if (newPin && l == 4) {
                    // First full entry: it is kept in str1 and the field is cleared (firing the
                    // watcher again with length 0) so the same pad collects the confirmation.
                    if (str1.equals("")) {
                        str1 = s.toString();
                        pin_edit.setText("");
                        title.setText("Re-Enter PIN");
                    } else {
                        str2 = s.toString();
                        if (str2.equals(str1)) {
                            preferences.set_PIN(str1);
                            Toast.makeText(PinActivity.this, "PIN Set", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            // The four mismatched digits stay in the field; the retry button
                            // resets both entries.
                            title.setText("PIN Not Match");
                            retry.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (l == 4) {
                    // Verify mode: on a wrong PIN the four digits remain, so the clear key must
                    // shorten the field before another attempt.
                    str1 = s.toString();
                    if (preferences.get_PIN().equals(str1)) {
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        title.setText("Wrong PIN");
                    }
                }


            }
        });
    }

    void empty_all() {
        for (int i = 0; i < imgs.size(); i++) {
            imgs.get(i).setImageResource(R.drawable.un_filled);
        }
    }


    void setClick(View v, final String digit) {
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputhandler(digit);
            }
        });
    }

    /**
     * Replaces the whole text with the digit appended, so each key press fires afterTextChanged
     * once with the content left after the length filter.
     */
    public void inputhandler(String digit) {
        String num=pin_edit.getText().toString();
        if (num.equals("")){
            pin_edit.setText(digit);
        }
        else{
            pin_edit.setText(num+digit);
        }
    }
}
