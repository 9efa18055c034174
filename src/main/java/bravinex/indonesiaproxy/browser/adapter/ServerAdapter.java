/*
 * Shows a fixed array of server names, each with the same server icon and a radio image marking
 * the chosen one. The choice is read from AppPreferences on every bind, so after the stored
 * position changes, notifyDataSetChanged redraws the marks.
 */
package bravinex.indonesiaproxy.browser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bravinex.indonesiaproxy.browser.AppPreferences;
import bravinex.indonesiaproxy.browser.R;

public class ServerAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context mContext;
    String[] title;
    AppPreferences preferences;
    public ServerAdapter(Context context, String[] mytitle) {
        mContext = context;
        preferences=new AppPreferences(mContext);
        title = mytitle;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// LayoutInflater to inflate the row layout

    }

    @Override
    public int getCount() {
        // Row count follows the array length; an empty array gives an empty list.
        return title.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, which callers can compare with the stored selection.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        if (convertView == null)
            vi = inflater.inflate(R.layout.tab_adapter1, null);
        TextView t = vi.findViewById(R.id.txt_lang);
        final ImageView close = vi.findViewById(R.id.close);
        ImageView icon=vi.findViewById(R.id.icon);
        LinearLayout lay1=vi.findViewById(R.id.lay1);

        t.setText(title[position]);

        int w= mContext.getResources().getDisplayMetrics().widthPixels;
        int h= mContext.getResources().getDisplayMetrics().heightPixels;

        // Row size scales from 1080x1920: on 720x1280 it is 1020*720/1080 = 680 by 200*1280/1920 =
        // 133 pixels, with a top margin of 35*1280/1920 = 23 after integer truncation.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(1020*w/1080,200*h/1920);
        params.gravity= Gravity.CENTER;
        params.setMargins(0,35*h/1920,0,0);
        lay1.setLayoutParams(params);


        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(100*w/1080,100*h/1920);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(params1);

        // The close view serves as the radio indicator here rather than a delete button.
        RelativeLayout.LayoutParams params2=new RelativeLayout.LayoutParams(70*w/1080,70*h/1920);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        close.setLayoutParams(params2);
        icon.setImageResource(R.drawable.server_icn);
        // At most one row shows radio_on; if the stored position matches no index, every row shows
        // off.
        if (preferences.get_Sel_Pos()==position){
            close.setImageResource(R.drawable.radio_on);
        }else {
            close.setImageResource(R.drawable.radio_off);
        }
        return vi;
    }


}
