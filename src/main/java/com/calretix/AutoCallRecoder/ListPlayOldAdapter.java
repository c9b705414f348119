/*
 * Binds call-recording rows to list item views. The title comes from the adapter's own list; type,
 * date, memo, path, file name and URI are read at the same position from static parallel lists in
 * MP3Multi. Checkbox state is kept in a per-position array and mirrored into ListPlayOld.alCheck.
 * Tapping the icon calls MP3Multi.moveMP3, and tapping the title stores that row's path, name and
 * URI on ListPlayOld.mThis and then calls goNextPage. ListPlayOld.mThis must be set before
 * construction, since the inflater and drawables come from it.
 */
package com.calretix.AutoCallRecoder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.List;

public class ListPlayOldAdapter extends ArrayAdapter<String>
{
    LayoutInflater li;
    List<String> child;

    /**
     * One flag per row, sized once from the list length at construction. Java arrays do not grow,
     * so these keep that length even if the list later changes.
     */
    boolean[] checked;
    /**
     * When true, the row shows the highlight title colour and the alternate icon.
     */
    boolean[] color;

    Drawable noImg;
    Drawable noImg2;
    Drawable inImg;
    Drawable outImg;

    static class ViewHolder
    {
        CheckBox cName;
        ImageView inout;
        ImageView icon;
        TextView tvTitle;
        TextView tvDetail;
        LinearLayout llTitle;
    }

    public ListPlayOldAdapter(Context context, int textViewResourceId,   List<String> child)
    {
        super(context, textViewResourceId, child);
        li = (LayoutInflater)ListPlayOld.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.child = child;
        checked = new boolean[getCount()];
        color = new boolean[getCount()];

        noImg = ContextCompat.getDrawable(ListPlayOld.mThis,  R.drawable.no_album);
        noImg2 = ContextCompat.getDrawable(ListPlayOld.mThis,  R.drawable.no_album2);


        inImg = ContextCompat.getDrawable(ListPlayOld.mThis,  R.drawable.in);
        outImg = ContextCompat.getDrawable(ListPlayOld.mThis,  R.drawable.out);
    }

    @Override
    public int getCount()
    {
        return child.size();
    }

    @Override
    public String getItem(int position)
    {
        return child.get(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View v = null;
        ViewHolder holder;
        if (convertView == null)
        {
            holder = new ViewHolder();
            v = li.inflate(R.layout.listitem, parent, false);

            holder.cName = v.findViewById(R.id.cName);
            holder.inout      = v.findViewById(R.id.inout);
            holder.icon     = v.findViewById(R.id.ivIcon);
            holder.tvTitle  = v.findViewById(R.id.tvName);
            holder.tvDetail = v.findViewById(R.id.tvArt);
            holder.llTitle   =  v.findViewById(R.id.llTitle);

            v.setTag(holder);
        }
        else
        {
            v = convertView;
            holder = (ViewHolder)v.getTag();
        }


        // A position with no matching type entry returns the view unbound, so a recycled view
        // keeps the previous row's content.
        if ( MP3Multi.arrListCallType.size() <= position ){

            return v;
        }

        holder.cName.setTag(""+position);

        final String strMusicTitle = child.get(position);
        final String strCType = MP3Multi.arrListCallType.get(position);

        // Type "1" shows the in drawable and "2" the out drawable. Any other value clears the
        // image, so a recycled view shows no leftover icon.
        if (strCType.equals("1")) {
            holder.inout.setImageDrawable(inImg);
        } else if (strCType.equals("2")) {
            holder.inout.setImageDrawable(outImg);
        } else {
            holder.inout.setImageDrawable(null);
        }

        // Both click listeners are replaced on every bind and capture this position.
        holder.icon.setOnClickListener(view -> MP3Multi.moveMP3(position));
        holder.llTitle.setOnClickListener(view ->{

            // The three lists are read at the same index as the type list checked above.
            ListPlayOld.mThis.gMemoPath = MP3Multi.arrListFullPath.get(position);
            ListPlayOld.mThis.gFileName = MP3Multi.arrListFileNm.get(position);
            ListPlayOld.mThis.gUri = MP3Multi.arrListUri.get(position);

            ListPlayOld.mThis.goNextPage();
            return;

        });

        holder.tvTitle.setText(strMusicTitle);

        // The detail line is the date and the memo joined by three spaces.
        String strDetailTitle = MP3Multi.arrListCallDate.get(position)+"   "+MP3Multi.arrListMemo.get(position);
        holder.tvDetail.setText(strDetailTitle);

        if (color[position])
        {
            holder.tvTitle.setTextColor(Color.rgb( 111, 130, 240));
            holder.icon.setImageDrawable(noImg2);
        }
        else
        {
            holder.tvTitle.setTextColor(Color.WHITE);
            holder.icon.setImageDrawable(noImg);
        }

        // The tag was updated above, before this call. If a listener left over from the recycled
        // view fires here, it reads the new position and writes checked[position] back to its own
        // value, so state never crosses between rows.
        holder.cName.setChecked(checked[position]);

        holder.cName.setOnCheckedChangeListener(  new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,  boolean isChecked)
            {
                buttonView.setVisibility(View.GONE);

                // the row's position is read from the tag, since views are recycled
                int pos = Integer.parseInt(""+buttonView.getTag());

                // Both key and value are the position as text, so a repeated put only overwrites
                // the same entry.
                checked[pos] = isChecked;
                if (isChecked)
                    ListPlayOld.alCheck.put(pos+"", pos+"");
                else
                    ListPlayOld.alCheck.remove(pos+"");
                buttonView.setVisibility(View.VISIBLE);
            }
        });

        return v;
    }
}
