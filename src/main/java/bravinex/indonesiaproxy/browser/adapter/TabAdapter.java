/*
 * Lists the open tabs from two parallel lists, with titles and icons sharing each index, so icons
 * must be at least as long as title or getView throws. A close tap removes the matching child of
 * MainActivity.add_lay, which assumes that container's child order matches tab order, and then
 * calls remove_tab on the hosting MainActivity.
 */
package bravinex.indonesiaproxy.browser.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import bravinex.indonesiaproxy.browser.MainActivity;
import bravinex.indonesiaproxy.browser.R;

public class TabAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context mContext;
    List<String> title;
    List<Bitmap> icons;
    public TabAdapter(Context context, List<String> mytitle,List<Bitmap> myicons) {
        mContext = context;
        title = mytitle;
        icons=myicons;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// LayoutInflater to inflate the row layout

    }

    @Override
    public int getCount() {
        return title.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the title or bitmap.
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
            vi = inflater.inflate(R.layout.tab_adapter, null);
        TextView t = vi.findViewById(R.id.txt_lang);
        final ImageView close = vi.findViewById(R.id.close);
        ImageView icon=vi.findViewById(R.id.icon);
        int w= mContext.getResources().getDisplayMetrics().widthPixels;
        int h= mContext.getResources().getDisplayMetrics().heightPixels;

        // Same 1080x1920 scaling as the bookmark rows: on 720x1280 the icon is 66x66 and the close
        // button 40x40.
        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(100*w/1080,100*h/1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(params);

        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(60*w/1080,60*h/1920);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        close.setLayoutParams(params1);

        t.setText(title.get(position));

        // Re-attached on each bind so the captured position matches the row's current index.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The container view goes first, while the index still points to the same tab;
                // getCount reads title, so the row count drops only if remove_tab shrinks that
                // same list.
                MainActivity.add_lay.removeViewAt(position);
                ((MainActivity)mContext).remove_tab(position);
                notifyDataSetChanged();
            }
        });


        // A null bitmap, such as for a tab with no icon yet, falls back to the default server
        // drawable.
        if(icons.get(position)!=null){
            icon.setImageBitmap(icons.get(position));

        }
        else
        {
            icon.setImageResource(R.drawable.icn_server);
        }

        return vi;
    }


}
