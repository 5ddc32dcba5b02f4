package com.dorteto.sensorbot;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

// extended Array adapter for sensorTiles holder object: icon, title, units, labels, values (3)
public class sensorTileAdapter extends ArrayAdapter<sensorTile>{

	Context context;
	int layoutResourceId;
	sensorTile data[] = null;
	private int lastPosition = -1;
	sensorTile dataShown[] = null;
	Typeface tf, naf, ulbl, lbl, rdtf, numbertext;
			
	/**
	 * context must be an Activity, because getView casts it to get a LayoutInflater.
	 */
	public sensorTileAdapter(Context context, int layoutResourceId, sensorTile[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;

		// Only the first 13 entries are scanned, so data must hold at least 13 tiles and any later
		// ones are never shown.
		int numShow = getCount();

		// If no tile is marked show, dataShown stays null.
		if (numShow > 0) {
			dataShown = new sensorTile[numShow];

			int dataShownNum = 0;
			// collect the sensors marked to be shown
			for (int i = 0; i < 13; i++) {
				if (data[i].show) {
					dataShown[dataShownNum] = data[i];
					dataShownNum += 1;
				}
			}
		}

		// set typefaces
		tf 			= Typeface.createFromAsset(context.getAssets(), "font/lr.ttf");
		naf 			= Typeface.createFromAsset(context.getAssets(), "font/lb.ttf");
		ulbl 			= Typeface.createFromAsset(context.getAssets(), "font/dejal.ttf");
		lbl 			= Typeface.createFromAsset(context.getAssets(), "font/dejacb.ttf");
		rdtf			= Typeface.createFromAsset(context.getAssets(), "font/dejac.ttf");
		numbertext		= Typeface.createFromAsset(context.getAssets(), "font/num.ttf");		
	}

	// load view from holder (faster)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		sensorTileHolder holder = null;

		// The filtered list is rebuilt on every call, so show flags changed after construction are
		// picked up here. Position indexes this filtered array, not data.
		int numShow = getCount();

		if (numShow > 0) {
			dataShown = new sensorTile[numShow];

			int dataShownNum = 0;
			// collect the sensors marked to be shown
			for (int i = 0; i < 13; i++) {
				if (data[i].show) {
					dataShown[dataShownNum] = data[i];
					dataShownNum += 1;
				}
			}
		}

		sensorTile sensor = dataShown[position];
		Resources res = context.getResources();

		if(row == null)
		{
			LayoutInflater inflater = ((Activity)context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, null);
			if (sensor.show) {
				row = inflater.inflate(layoutResourceId, parent, false);
			}

			// Child views are looked up only when a row is first inflated; recycled rows reuse
			// them from the tag.
			holder = new sensorTileHolder();
			holder.sensorIcon = (ImageView)row.findViewById(R.id.sensorIcon);
			holder.sensorTitle = (TextView)row.findViewById(R.id.sensorTitle);
			holder.unitText = (TextView)row.findViewById(R.id.unitText);
			holder.read1Title = (TextView)row.findViewById(R.id.read1Title);
			holder.read2Title = (TextView)row.findViewById(R.id.read2Title);
			holder.read3Title = (TextView)row.findViewById(R.id.read3Title);
			holder.read1Value = (TextView)row.findViewById(R.id.read1Value);
			holder.read2Value = (TextView)row.findViewById(R.id.read2Value);
			holder.read3Value = (TextView)row.findViewById(R.id.read3Value);
			holder.sensorTab = (LinearLayout)row.findViewById(R.id.sensorTab);
			holder.read1LL = (LinearLayout)row.findViewById(R.id.read1LL);
			holder.read2LL = (LinearLayout)row.findViewById(R.id.read2LL);
			holder.read3LL = (LinearLayout)row.findViewById(R.id.read3LL);			

			// set typefaces
			holder.sensorTitle.setTypeface(tf);
			holder.unitText.setTypeface(ulbl);
			holder.read1Title.setTypeface(numbertext);		
			holder.read2Title.setTypeface(numbertext);		
			holder.read3Title.setTypeface(numbertext);		
			holder.read1Value.setTypeface(numbertext);		
			holder.read2Value.setTypeface(numbertext);		
			holder.read3Value.setTypeface(numbertext);	

			// keep the holder on the row for reuse
			row.setTag(holder);
		}
		else
		{
			holder = (sensorTileHolder)row.getTag();
		}

		// set list item values from holder
		holder.sensorIcon.setImageResource(sensor.icon);
		holder.sensorTitle.setText(sensor.name);
		holder.unitText.setText(sensor.unit);
		holder.read1Title.setText(sensor.label1);
		holder.read2Title.setText(sensor.label2);
		holder.read3Title.setText(sensor.label3);
		holder.read1Value.setText(sensor.value1);
		holder.read2Value.setText(sensor.value2);
		holder.read3Value.setText(sensor.value3);
		// A reading 2 whose text equals the na string is drawn in the na colour and typeface, any
		// other in the usual ones, since a recycled row may still have the na style.
		if(res.getString(R.string.na).contentEquals(holder.read2Value.getText())){
			holder.read2Value.setTextColor(ContextCompat.getColor(context, R.color.nacolor));
			holder.read2Value.setTypeface(naf);
		}
		else {
			holder.read2Value.setTextColor(ContextCompat.getColor(context, R.color.textColor));
			holder.read2Value.setTypeface(numbertext);
		}

		// handle variation in sensor data

		// resize reading 2 based on whether or not 1 and 3 have values
		// if neither has a value, give 2 a larger font size of 30
		if (holder.read1Value.length() == 0 && holder.read3Value.length() == 0)	{
			holder.read2Value.setTextSize(30);
			holder.read2LL.setPadding(0, 70, 0, 0);
			holder.read1LL.setVisibility(View.GONE);
		}
		else {
			// use smaller names and values
			holder.read2Value.setTextSize(20);
			holder.read1LL.setVisibility(View.VISIBLE);
			holder.read2LL.setPadding(0, 0, 0, 0);
		}
		// resize reading 1 and 3 based on whether reading 2 has a value
		// if reading 2 is empty and reading 1 has a title, show reading 1 and 3
		if (holder.read2Value.length() == 0 && holder.read1Title.length() == 0)	{
			holder.read1Value.setTextSize(30);
			holder.read3Value.setTextSize(14);
			holder.read3Value.setTypeface(tf);
			holder.read1LL.setPadding(0, 20, 0, 0);
			holder.read3LL.setPadding(0, 20, 0, 0);
			holder.read2LL.setVisibility(View.GONE);
		}
		else if (holder.read2Value.length() == 0 && holder.read1Title.length() != 0){
			holder.read1Value.setTextSize(18);
			holder.read3Value.setTextSize(18);
			holder.read1Title.setTextSize(14);
			holder.read3Title.setTextSize(14);
			holder.read3Value.setTypeface(numbertext);
			holder.read1Value.setTypeface(numbertext);
			holder.read3LL.setPadding(0, 0, 0, 0);
			holder.read1LL.setPadding(0, 20, 0, 0);
			holder.read2LL.setVisibility(View.GONE);
		}
		else {
			// show all three readings
			holder.read1Value.setTextSize(20);
			holder.read3Value.setTextSize(20);
			holder.read3LL.setPadding(0, 0, 0, 0);
			holder.read1LL.setPadding(0, 0, 0, 0);
			holder.read3Value.setTypeface(numbertext);
			holder.read2LL.setVisibility(View.VISIBLE);
		}

		// match the tile width to the grid column width
		ViewGroup.LayoutParams llp = holder.sensorTab.getLayoutParams();
		// parent must be a GridView, or this cast fails.
		llp.width = ((GridView)parent).getColumnWidth();

		// add borders to individual tiles
		// set border based on position, only works with 2 columns
		if (position == 0){
			holder.sensorTab.setBackground(res.getDrawable(R.drawable.bolderright));
		}
		else if (position == 1) {
			holder.sensorTab.setBackground(res.getDrawable(R.drawable.bolderleft));
		}
		else if (position % 2 == 0){
			holder.sensorTab.setBackground(res.getDrawable(R.drawable.bolderright));
		}
		else {
			holder.sensorTab.setBackground(res.getDrawable(R.drawable.bolderleft));
		}

		lastPosition = position;

		return row;
	}

	// Counted from the show flags now, so the grid follows a switch before getView runs again.
	@Override
	public int getCount() {
		int numShow = 0;
		for (int i = 0; i < 13; i++) {
			if (data[i].show){
				numShow++;
			}
		}
		return numShow;
	}

	// holder class
	static class sensorTileHolder
	{
		ImageView sensorIcon;
		TextView sensorTitle;
		TextView read1Title;
		TextView read2Title;
		TextView read3Title;
		TextView read1Value;
		TextView read2Value;
		TextView read3Value;
		TextView unitText;
		LinearLayout sensorTab;
		LinearLayout read1LL;
		LinearLayout read2LL;
		LinearLayout read3LL;
	}
}
