/*
 * Builds a pannable map of a station's exits. It takes the exits' bounding box, projects its
 * corners to Mercator pixel units at zoom 17, fetches a static map image of that area in the
 * background, and lays one label per exit over the image at its projected point. The image and
 * labels share a RelativeLayout inside nested horizontal and vertical scroll views that do no
 * touch scrolling of their own; a touch listener on the outer view pans both. After layout, a
 * posted task sets the starting scroll position.
 */
package jp.norletor.hotmist.metrorider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class MapDialog extends AsyncDialog {
	
	/**
	 * Ratio of the display's scaled density to 1.5, multiplied into every pixel offset below;
	 * reset on each inflate.
	 */
	static float sp;
	/**
	 * Last touch position, kept between events so each move scrolls by the distance since the
	 * previous event.
	 */
	private float cx;
	private float cy;
	private static final double MERCATOR_RANGE = 256;
	/**
	 * World size multiplier for zoom 17, matching the zoom in the map request: 360 degrees span
	 * 256 * 131072 = 33554432 units.
	 */
	private static double scale = Math.pow(2, 17);
	
	protected View inflate(StationInfo info, Bundle bundle) {
		final Context context = this.getActivity();
		sp = context.getResources().getDisplayMetrics().scaledDensity / 1.5f;
		// Returning false from onTouchEvent stops the view scrolling itself, so panning comes only
		// from the listener set below.
		final ScrollView ver = new ScrollView(context){
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				return false;
			}
		};
		final HorizontalScrollView hor = new HorizontalScrollView(context){
			@Override
			public boolean onTouchEvent(MotionEvent e) {
				return false;
			}
		};
		final RelativeLayout rel = new RelativeLayout(context);
		final ImageView image = new ImageView(context);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Corners start at opposite extremes so that the first exit replaces them; with no exits
		// they keep these values.
		Point topLeft = new Point(180d, -90d), bottomRight = new Point(-180d, 90d);
		// topLeft.x ends as the smallest lat and bottomRight.x as the largest; topLeft.y ends as
		// the largest lon and bottomRight.y as the smallest.
		for(StationInfo.Exit e: info.exits) {
			if(e.lat < topLeft.x) topLeft.x = e.lat;
			if(e.lat > bottomRight.x) bottomRight.x = e.lat;
			if(e.lon > topLeft.y) topLeft.y = e.lon;
			if(e.lon < bottomRight.y) bottomRight.y = e.lon;
		}
		final Point tl = latlngtopoint(topLeft), br = latlngtopoint(bottomRight);
		// Runs the download off the UI thread; any exception yields null, leaving the image empty.
		// The request size is the corner span plus 128 units, 64 per side, and scale 2 doubles the
		// bitmap's pixels.
		new AsyncTask<String,Void,Bitmap>(){

			@Override
			protected Bitmap doInBackground(String... params) {
				try {
					InputStream in = new URL(params[0]).openStream();
					Bitmap out = BitmapFactory.decodeStream(in);
					in.close();
					return out;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				image.setImageBitmap(result);
			}
		}.execute("https://maps.googleapis.com/maps/api/staticmap?center="+((topLeft.y+bottomRight.y)/2)+","+((topLeft.x+bottomRight.x)/2)+"&zoom=17&language=ja&size=" +
				(int)(br.x-tl.x+128) + "x" + (int)(br.y-tl.y+128) + 
				"&scale=2&style=feature:transit.station%7Celement:labels%7Cvisibility:off&sensor=false");
		// Padding stays zero until a span passes 512 units; a width span of 600 at sp 1 gives 88
		// pixels left and right.
		image.setPadding((int)Math.max((br.x-tl.x-4*128)*sp, 0), (int)Math.max((br.y-tl.y-4*128)*sp, 0), (int)Math.max((br.x-tl.x-4*128)*sp, 0), (int)Math.max((br.y-tl.y-4*128)*sp, 0));
		// The requested size doubled for scale 2 and multiplied by sp; a 300 by 200 span at sp 1
		// gives 856 by 656.
		rel.addView(image, new RelativeLayout.LayoutParams((int)((br.x-tl.x+128)*2*sp), (int)((br.y-tl.y+128)*2*sp)));
		int i = 0;
		for(StationInfo.Exit e: info.exits) {
			TextView text = new TextView(context, null, android.R.attr.textAppearanceSmall);
			// Shows the whole name if the three-character marker is absent, only the marker if the
			// name ends with it, and otherwise the text after it.
			int idx = e.name.indexOf("出入口");
	        text.setText(idx == -1 ? e.name : idx == e.name.length()-3 ? e.name.substring(idx) : e.name.substring(idx+3));
	        text.setBackgroundResource(R.drawable.bg_ext);
			text.measure(0, 0);
			int w = text.getMeasuredWidth();
			int h = text.getMeasuredHeight();
			Point pt = latlngtopoint(new Point(e.lat, e.lon));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Offset from the corner plus 128, doubled, times sp, minus half the label height;
			// pt.y - tl.y = 100, sp = 1 and h = 30 give 441.
			lp.topMargin = (int)((pt.y-tl.y+2*64)*2*sp - h * 0.5);
			lp.leftMargin = (int)((pt.x-tl.x+2*64)*2*sp - w * 0.5);
			// Draws only the background with invisible text; the second TextView draws the visible
			// text over it.
			text.setTextColor(Color.TRANSPARENT);
			// Inserting at ++i places every background after the image and before all visible
			// labels, so no background covers another exit's text.
			rel.addView(text, ++i, lp);
			TextView text2 = new TextView(context, null, android.R.attr.textAppearanceSmall);
			text2.setText(idx == -1 ? e.name : idx == e.name.length()-3 ? e.name.substring(idx) : e.name.substring(idx+3));
			RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lp2.topMargin = (int)((pt.y-tl.y+2*64)*2*sp - h * 0.5);
			lp2.leftMargin = (int)(((pt.x-tl.x+2*64)*2+5.5)*sp - w * 0.5);
			rel.addView(text2, lp2);
		}
		hor.addView(rel);
		ver.addView(hor);
		// Posted so it runs after layout, once ver has a size; it scrolls by the span times sp
		// less half the viewport.
		rel.post(new Runnable() {
			@Override
			public void run() {
				hor.scrollTo((int)((br.x-tl.x)*sp-(ver.getWidth()/2)), 0);
				ver.scrollTo(0, (int)((br.y-tl.y)*sp-(ver.getHeight()/2)));
			}
		});
		ver.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down records the start point, and each move scrolls by the distance since the
				// last point. Up scrolls by the remaining distance. Both views get the same x and
				// y delta, and every event is consumed.
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN:
					cx = event.getX();
					cy = event.getY();
					v.performClick();
					break;
				case MotionEvent.ACTION_UP:{
					float nx = event.getX();
					float ny = event.getY();
					ver.scrollBy((int)(cx-nx), (int)(cy-ny));
					hor.scrollBy((int)(cx-nx), (int)(cy-ny));
				}
					break;
				case MotionEvent.ACTION_MOVE:{
					float nx = event.getX();
					float ny = event.getY();
					ver.scrollBy((int)(cx-nx), (int)(cy-ny));
					hor.scrollBy((int)(cx-nx), (int)(cy-ny));
					cx = nx;
					cy = ny;
					}
					break;
				default:
					break;
				}
				return true;
			}
		});
		return ver;
	}
	
	/**
	 * x scales the first coordinate from 360 degrees to 256 * 2^17. y takes ln(tan(pi/4 +
	 * angle/2)) of the second and negates it. For (90, 0): x = 8388608, y = 0.
	 */
	private static Point latlngtopoint(Point latLng){
		Point point = new Point(0d,0d);
	    point.x = latLng.x * MERCATOR_RANGE / 360 * scale;
	    point.y = Math.log(Math.tan((Math.PI / 4) + (Math.PI * latLng.y / 180) / 2)) / (Math.PI * 2) * -MERCATOR_RANGE * scale;
	    return point;
	}
	private static class Point{
		public double x,y;
		Point(double _x, double _y){
			x=_x; y=_y;
		}
	}
}
