/*
 * Shows a thumbnail for the video whose path arrives in the "KEY_CLIP" argument. Tapping the play
 * icon reveals the VideoView, attaches playback controls and starts the clip. When the clip
 * finishes, the video view is made invisible again.
 */
package com.teldefen.ui.fragment;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import com.teldefen.R;

public class VideoFragment extends Fragment {

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View iv = inflater.inflate(R.layout.layout_single_video_preview, container, false);
		
		final VideoView video = (VideoView) iv.findViewById(R.id.video_view);
		ImageView ivPhoto = (ImageView) iv.findViewById(R.id.iv_alone_image);
		ImageView ivPlay = (ImageView) iv.findViewById(R.id.iv_play);
		
		final String gotClip = getArguments().getString("KEY_CLIP");
		
		// createVideoThumbnail returns null when the file cannot be decoded. In that case the
		// image view keeps whatever its layout gives it.
		Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(gotClip, MediaStore.Images.Thumbnails.MINI_KIND);
		if (thumbnail != null) {
			ivPhoto.setImageBitmap(thumbnail);
		}
		
		ivPlay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				video.setVisibility(View.VISIBLE);
				// Each tap builds a fresh controller and completion listener, then restarts
				// playback from the same path.
				MediaController mediaController = new MediaController(getActivity());
				mediaController.setAnchorView(video);
				video.setMediaController(mediaController);
				// Keeps the screen awake while the video plays.
				video.setKeepScreenOn(true);
				video.setVideoPath(gotClip);
				video.start();

				video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						video.setVisibility(View.INVISIBLE);
					}
				});

				video.requestFocus();
			}
		});
		
		return iv;
	}
	
}
