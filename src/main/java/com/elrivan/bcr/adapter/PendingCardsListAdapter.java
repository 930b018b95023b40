/*
 * Shows a list of card images from strings that are either http addresses or encoded local file
 * paths. Images are loaded through Universal Image Loader's shared instance, with memory and disc
 * caching. The adapter keeps its own copy of the strings. updateDataSet replaces the copy and
 * refreshes.
 */
package com.elrivan.bcr.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.elrivan.bcr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PendingCardsListAdapter extends ArrayAdapter<String> {
	private List<String> data = new ArrayList<String>();
	private LayoutInflater inflater;
	private Context context;
	public PendingCardsListAdapter(Context context, int resource,
			List<String> objects) {
		super(context, resource, objects);
		// getCount and getView read this copy, so later changes must go through updateDataSet.
		data.addAll(objects);
		this.context=context;
		inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		return data.size();
	}
	static class ViewHolderItem {
		ImageView imageView;
	}

	public void updateDataSet(List<String> imageUrl) {
		data.clear();
		data.addAll(imageUrl);
		notifyDataSetChanged();
		
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row reuses the image view cached in its tag. Only a new row is inflated.
		View row=convertView;
		String contactImageString = data.get(position);
		ViewHolderItem viewHolder;
		if(row==null)
		{
			row = inflater.inflate(R.layout.cards_pending_item_layout, null);
			viewHolder = new ViewHolderItem();
			viewHolder.imageView=(ImageView)row.findViewById(R.id.cardspendingitemImage);
			row.setTag(viewHolder);
			
		}
		else
		{
			viewHolder = (ViewHolderItem)row.getTag();
		}
		
		// Any string not starting with "http" (an "https" address also starts with it) is treated
		// as a local path. It is URL-decoded, so "%20" becomes a space, then turned into a file
		// URI the loader can read.
		if(!contactImageString.startsWith("http")){
			contactImageString = Uri.decode(contactImageString);	
			contactImageString = Uri.fromFile(new File(contactImageString)).toString();
		}
		
		// Options are rebuilt on each bind and turn on in-memory and on-disc caching, so a
		// recycled row showing the same string can be served from cache.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
        .cacheInMemory(true)
        .cacheOnDisc(true)
        .build();

		// Every listener callback is empty, so loading outcomes, including failures, have no
		// effect beyond what the loader itself does with the view.
		ImageLoader.getInstance().displayImage(contactImageString, viewHolder.imageView, defaultOptions, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});
		return row;
	}
}
