/*
 * Shows a single image file whose path arrives in the "KEY_IMG" argument. Picasso loads the file
 * scaled to fit inside the image view, and the progress bar is hidden once the load either
 * succeeds or fails.
 */
package com.teldefen.ui.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.teldefen.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View iv = inflater.inflate(R.layout.layout_single_image, container, false);
		
		ImageView ivPhoto = (ImageView) iv.findViewById(R.id.iv_alone_image);
		final ProgressBar pb = (ProgressBar) iv.findViewById(R.id.pb_image);
		
		String gotImagePath = getArguments().getString("KEY_IMG");
		// When no path was passed, the image view stays empty and the progress bar stays visible.
		if (gotImagePath != null) {
			File image = new File(gotImagePath);

			Uri fileUri = Uri.fromFile(image);

			  // fit() waits until the view is measured before resizing, and centerInside keeps the
			  // image's aspect ratio within those bounds.
			  Picasso.with(getActivity())
			  .load(fileUri)
			  .fit()
			  .centerInside()
			  .into(ivPhoto, new Callback() {
			        @Override
			        public void onSuccess() {
			        	pb.setVisibility(View.GONE);
			        }

			        @Override
			        public void onError() {
			        	pb.setVisibility(View.GONE);
			        }
			    });
		}
		
		return iv;
	}
	
}
