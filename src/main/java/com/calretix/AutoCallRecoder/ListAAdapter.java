/*
 * Binds the recording rows on the ListA screen. Each row's name comes from the adapter's list,
 * while call type, date, memo and path come from parallel lists on ListA.mThis read at the same
 * position, so those lists must be at least as long. Checking a row's box mirrors its position
 * into ListA.alCheck. Tapping the icon or title stores the row's path in gMemoPath and calls
 * ListAAd.showInterstitial.
 */
package com.calretix.AutoCallRecoder;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class ListAAdapter extends ArrayAdapter<String> {		
	LayoutInflater li;
	List<String> child;  
	boolean []checked;	
	boolean []color;	
	Drawable noImg;
	Drawable noImg2;
	Drawable inImg;
	Drawable outImg;

	public ListAAdapter(Context context, int textViewResourceId, List<String> objects) {
		super(context, textViewResourceId, objects);		
		li = (LayoutInflater)ListA.mThis.getApplicationContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		this.child=objects;
		// Both arrays are sized once, from the list length here, so a position added to the list
		// later would index past them.
		checked = new boolean[getCount()];
		color = new boolean[getCount()];
		noImg = ListA.mThis.getResources().getDrawable(R.drawable.no_album);
		noImg2 = ListA.mThis.getResources().getDrawable(R.drawable.no_album2);
		inImg = ListA.mThis.getResources().getDrawable(R.drawable.in);
		outImg = ListA.mThis.getResources().getDrawable(R.drawable.out);
	}

	@Override
	public int getCount() {
		return this.child.size();
	}

	@Override
	public String getItem(int position) {
		return this.child.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A new row is inflated and its child views are cached in a ViewHolder tag; a recycled row
		// reuses the cached views.
		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = li.inflate(R.layout.listitem, parent, false);				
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
		
		// The position is stored on the checkbox so that its listener reads the row the view
		// currently shows, not the row it was made for.
		holder.cName.setTag(position+"");
		
		String name=child.get(position);    
		
		String CallType = ListA.mThis.arrListCallType.get(position);
		
		// Type "1" shows the in drawable and type "2" the out drawable; any other value clears the
		// icon, so a recycled row keeps no old one.
		if (CallType.equals("1")) {
			holder.inout.setImageDrawable(inImg);			
		} else 	if (CallType.equals("2")) {
			holder.inout.setImageDrawable(outImg);	
		} else {
			holder.inout.setImageDrawable(null);			
		}
		
		holder.icon.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				ListA.mThis.gMemoPath = ListA.mThis.arrListFullPath.get(position);		 
				ListAAd.showInterstitial();
			} 
		});
		holder.llTitle.setOnClickListener(new OnClickListener() {
			@Override 
			public void onClick(View v) {
				ListA.mThis.gMemoPath = ListA.mThis.arrListFullPath.get(position);		 
				ListAAd.showInterstitial();
			} 
		});
		
		holder.tvTitle.setText(name);   
		String detail = ListA.mThis.arrListCallDate.get(position) + "   " + ListA.mThis.arrListMemo.get(position);
		holder.tvDetail.setText(detail);
		
		// Title color and icon are set in both branches so that recycled rows carry no previous
		// state.
		if (color[position]) {		
			holder.tvTitle.setTextColor(Color.rgb(111, 130, 240));
			holder.icon.setImageDrawable(noImg2);
		} else {			
			holder.tvTitle.setTextColor(Color.WHITE);
			holder.icon.setImageDrawable(noImg);
		}
		// The tag was updated above, so if setChecked fires a listener left from an earlier
		// binding, that listener writes this same value back to this same position.
		holder.cName.setChecked(checked[position]);
		holder.cName.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				buttonView.setVisibility(CheckBox.GONE);  
				int pos = Integer.parseInt(""+buttonView.getTag());
				checked[pos]=isChecked;
				if (isChecked) {					
					// Key and value are both the position string, so checking a row twice keeps
					// one entry.
					ListA.alCheck.put(""+pos, ""+pos);
				} else {					
					ListA.alCheck.remove(""+pos);					
				}
				buttonView.setVisibility(CheckBox.VISIBLE);
			}
		});
		return convertView; 
	}
	
	
	static class ViewHolder {
		CheckBox cName;
		ImageView inout;
		ImageView icon;
		TextView tvTitle;
		TextView tvDetail;
		LinearLayout llTitle;
		
	}
	
}
