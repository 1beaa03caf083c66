/*
 * Fragment holding the player panel: it registers the shared MusicController with the host
 * activity and with its view, colors its header with the picked color, and repaints it on each
 * COLOR_PICKED broadcast. When ads apply, it also makes room in the sliding panel and starts a
 * banner from the configured provider. The color receiver is registered in onCreateView and
 * unregistered in onDestroyView, so each created view has one live receiver.
 */
package com.ixsadex.android.audios.fragments;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belveto.audios.ads.banner.AdMobBannerAdController;
import com.belveto.audios.ads.banner.FacebookBannerAdController;
import com.facebook.ads.AudienceNetworkAds;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.activities.BaseActivity;
import com.ixsadex.android.audios.controllers.MusicController;
import com.ixsadex.android.audios.utils.ColorPicker;

public class AudioPlayerFragment extends Fragment {

	private BroadcastReceiver colorPickedReceiver;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((BaseActivity)getActivity()).addController(MusicController.getInstance());
		SlidingUpPanelLayout slidingLayout = (SlidingUpPanelLayout) getActivity().findViewById(R.id.sliding_layout);
		// Disabled, so the user cannot drag the panel.
		slidingLayout.setEnabled(false);
        ViewGroup bottomAdView = (ViewGroup)getActivity().findViewById(R.id.bottomAd);
        if (!AudiosApplication.isPaidVersion() && AudiosApplication.settings.getDisplayAds()) {
            int adHeight = getResources().getDimensionPixelOffset(R.dimen.bottom_ad_height);
            // Adds the ad height to the panel height so the banner fits, e.g. a 68 px panel plus a
            // 50 px ad gives 118 px.
            slidingLayout.setPanelHeight(slidingLayout.getPanelHeight() + adHeight);
					// Any provider other than "admob", compared ignoring case, falls to the
					// Facebook banner, which initializes the Audience Network SDK first.
					if (AudiosApplication.settings.getAdProvider().equalsIgnoreCase("admob"))
			            new AdMobBannerAdController(bottomAdView).create();
            else {
                AudienceNetworkAds.initialize(AudiosApplication.getAppContext());
                AudienceNetworkAds.isInAdsProcess(AudiosApplication.getAppContext());
                new FacebookBannerAdController(bottomAdView).create();
            }
        }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			final ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(
                R.layout.fragment_audio_player, container, false);
        MusicController.getInstance().addMusicControllerWidget(view);
        
   		view.findViewById(R.id.player_header_bg).setBackground(
   				new ColorDrawable(ColorPicker.getInstance().picked()));
   		
   		IntentFilter filter = new IntentFilter(ColorPicker.COLOR_PICKED);
   		colorPickedReceiver = new BroadcastReceiver() {
   			@Override
   			public void onReceive(Context context, Intent intent) {
   				view.findViewById(R.id.player_header_bg).setBackground(
   		   				new ColorDrawable(ColorPicker.getInstance().picked()));
   			}
   		};
   		// Registered on the application context, so it lives past the fragment unless
   		// onDestroyView removes it.
   		AudiosApplication.getAppContext().registerReceiver(colorPickedReceiver, filter);
   		
        return view;
	}

	@Override
	public void onDestroyView() {
		AudiosApplication.getAppContext().unregisterReceiver(colorPickedReceiver);
		super.onDestroyView();
	}
}
