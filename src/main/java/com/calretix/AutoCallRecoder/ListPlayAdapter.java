/*
 * Binds each recording row of the playlist screen. The row name comes from the adapter's own list,
 * while the call-type icon, date and memo come from the parallel lists held by the service reached
 * through ListPlay.mThis, so both must be indexed the same way. Rows are recycled through a
 * ViewHolder stored as the view's tag. Per-row check and highlight state live in boolean arrays,
 * and checking a box also records the row index in ListPlay.alCheck. Tapping the icon hands the
 * position to the service, and tapping the title area hands it to ListPlay.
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

public class ListPlayAdapter extends ArrayAdapter<String> {

    static class ViewHolder {
        CheckBox cName;
        ImageView inout,icon;
        TextView tvTitle;
        TextView tvDetail;
        LinearLayout llTitle;
    }

    LayoutInflater inflater;
    List<String> child;
    /**
     * Both arrays are indexed by row position; when color[position] is true, the row is drawn with
     * the blue title and the alternate icon.
     */
    boolean[] checked;
    boolean[] color;
    Drawable noImg,noImg2,inImg,outImg;

    public ListPlayAdapter(Context context, int resource, List<String> _chlid) {
        super(context, resource, _chlid);
        inflater = (LayoutInflater) ListPlay.mThis.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        child = _chlid;
        // getCount() is overridden to return child.size(), and child is assigned just above, so
        // these arrays match the list length at construction time.
        checked = new boolean[getCount()];
        color = new boolean[getCount()];
        noImg = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.no_album);
        noImg2 = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.no_album2);
        inImg = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.in);
        outImg = ContextCompat.getDrawable(ListPlay.mThis, R.drawable.out);
    }

    @Override
    public int getCount() {
        return child.size();
    }

    @Override
    public String getItem(int position) {
        return child.get(position);
    }

    @Override
	public View getView(final int position, View convertView, ViewGroup parent) {
    	
    	// If the service's call-type list is shorter than this list, the row is not bound and the
    	// recycled view (which may be null) is returned unchanged; this guards the get(position)
    	// calls below.
    	if (ListPlay.mThis.mService.arrListCallType.size() <= position) return convertView;
    	
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listitem, parent, false);
            holder.cName = convertView.findViewById(R.id.cName);
            holder.inout = convertView.findViewById(R.id.inout);
            holder.icon = convertView.findViewById(R.id.ivIcon);
            holder.tvTitle = convertView.findViewById(R.id.tvName);
            holder.tvDetail = convertView.findViewById(R.id.tvArt);
            holder.llTitle = convertView.findViewById(R.id.llTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The checkbox carries its row index as a string tag, so the listener reads the row it
        // currently shows even after the view has been recycled for another position.
        holder.cName.setTag(""+position);

        final String name = child.get(position);
        final String callType = ListPlay.mThis.mService.arrListCallType.get(position);
        
        // Call type "1" shows the in drawable and "2" the out drawable; any other value clears the
        // image, so a recycled row keeps no stale icon.
        if (callType.equals("1")) {
        	holder.inout.setImageDrawable(inImg);
		} else if (callType.equals("2")) {
			holder.inout.setImageDrawable(outImg);
		} else {
			holder.inout.setImageDrawable(null);
		}
		holder.icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// moveMP3 resets the service index to zero and adds this position, so playback
				// jumps straight to this row and starts.
				ListPlay.mThis.mService.moveMP3(position);
			}
		});
        holder.llTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's path, file name and Uri are stored on ListPlay before goNextPage is
                // called.
                ListPlay.mThis.gMemoPath = ListPlay.mThis.mService.arrListFullPath.get(position);
                ListPlay.mThis.gFileName = ListPlay.mThis.mService.arrListFileNm.get(position);
                ListPlay.mThis.gUri = ListPlay.mThis.mService.arrListUri.get(position);
                ListPlay.mThis.goNextPage();
            }
        });

        holder.tvTitle.setText(name);
        String detail = ListPlay.mThis.mService.arrListCallDate.get(position) + "   "
                + ListPlay.mThis.mService.arrListMemo.get(position);
        holder.tvDetail.setText(detail);
        
		if (color[position]) {
			holder.tvTitle.setTextColor(Color.rgb(111,130,240));	// #6f82f0
			holder.icon.setImageDrawable(noImg2);
		} else {
			holder.tvTitle.setTextColor(Color.WHITE);
			holder.icon.setImageDrawable(noImg);
		}

        // The tag was already updated to this position, so any listener left from the view's last
        // use writes the same value back into checked[position].
        holder.cName.setChecked(checked[position]);
        holder.cName.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton argButton, boolean argIsCheck) {
                argButton.setVisibility(View.GONE);
                int idx = Integer.parseInt(""+argButton.getTag());
                // checked and ListPlay.alCheck are kept in step: checking puts the index string as
                // both key and value, and unchecking removes it.
                checked[idx] = argIsCheck;
                if (argIsCheck) {
                    ListPlay.alCheck.put(""+idx, ""+idx);
                } else {
                    ListPlay.alCheck.remove(""+idx);
                }
                argButton.setVisibility(View.VISIBLE);
            }
        	
        	
        });
        return convertView;
    }

}
