/*
 * Feeds a list of bookmark DB records into rows that each show the title, the stored icon or a
 * default server icon, and a delete button. Delete asks MainActivity to remove the bookmark by id,
 * so the context passed in must be a MainActivity or the cast fails.
 */
package bravinex.indonesiaproxy.browser.adapter;

import android.content.Context;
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
import bravinex.indonesiaproxy.browser.db.DB;

public class BookmarkAdapter extends BaseAdapter {
    LayoutInflater inflater = null;
    Context mContext;
    List<DB> bookmarks;

    public BookmarkAdapter(Context context, List<DB> mybookmarks) {
        mContext = context;
        bookmarks = mybookmarks;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// LayoutInflater to inflate the row layout

    }

    @Override
    public int getCount() {
        return bookmarks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the DB record; callers index bookmarks themselves.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused and every field below is set again, so no value from the old
        // bookmark is left behind.
        if (convertView == null)
            vi = inflater.inflate(R.layout.tab_adapter, null);
        TextView t = vi.findViewById(R.id.txt_lang);
        t.setText(bookmarks.get(position).getTitle());
        final ImageView close = vi.findViewById(R.id.close);
        ImageView icon=vi.findViewById(R.id.icon);
        // Sizes scale from a 1080x1920 design; on a 720x1280 screen the icon is 100*720/1080 = 66
        // by 100*1280/1920 = 66 pixels and the close button is 40 by 40.
        int w= mContext.getResources().getDisplayMetrics().widthPixels;
        int h= mContext.getResources().getDisplayMetrics().heightPixels;

        RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams(100*w/1080,100*h/1920);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        icon.setLayoutParams(params);

        RelativeLayout.LayoutParams params1=new RelativeLayout.LayoutParams(60*w/1080,60*h/1920);
        params1.addRule(RelativeLayout.CENTER_IN_PARENT);
        close.setLayoutParams(params1);
        close.setImageResource(R.drawable.btn_delete);

        // The listener is attached on every bind, so a recycled row deletes the bookmark at its
        // current position, not the one it first showed.
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((MainActivity)mContext).delete_bookmark(bookmarks.get(position).getId());
                // getCount reads bookmarks, so rows shrink only when delete_bookmark removes the entry
                // from this same list.
                notifyDataSetChanged();
            }
        });


        // Bookmarks without a stored icon get the default server drawable.
        if(bookmarks.get(position).getIcon()!=null){
            icon.setImageBitmap(bookmarks.get(position).getIcon());

        }
        else
        {
            icon.setImageResource(R.drawable.icn_server);
        }

        return vi;
    }


}
