/*
 * Drives the home screen's single ListView, swapping its adapter and click listener to move from
 * categories to albums to songs, and to playlists, favourites, downloads and a shuffled queue.
 * Category and album lists are read directly from DatabaseHandler. Song, playlist and queue lists
 * come from CursorLoaders, and the loader callbacks accept results only for the id last passed to
 * initLoader. Playback is requested by broadcasting MusicService actions, while two app-context
 * receivers follow track changes and store new playlists. Each forward step pushes a ViewInfo that
 * onBackPressed pops to rebuild the earlier view, and the playing list's loader id, URI and title
 * are kept so it can be shown again.
 */
package com.ixsadex.android.audios.controllers;

import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.activities.AboutActivity;
import com.ixsadex.android.audios.activities.FeedbackActivity;
import com.ixsadex.android.audios.activities.OnDemandActivity;
import com.ixsadex.android.audios.activities.SettingsActivity;
import com.ixsadex.android.audios.adapters.CustomCursorAdapter;
import com.ixsadex.android.audios.adapters.TrackArrayAdapter;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.database.DatabaseProvider;
import com.ixsadex.android.audios.database.models.Playlist;
import com.ixsadex.android.audios.database.models.Track;
import com.ixsadex.android.audios.dialogs.CreatePlaylistDialog;
import com.ixsadex.android.audios.interfaces.IBackPressedHandler;
import com.ixsadex.android.audios.interfaces.IDrawerSelectionListener;
import com.ixsadex.android.audios.interfaces.IListViewUpdateListener;
import com.ixsadex.android.audios.models.PlaylistIcon;
import com.ixsadex.android.audios.services.MusicService;
import com.ixsadex.android.audios.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class HomeController extends BaseController implements IDrawerSelectionListener, IBackPressedHandler , LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Base loader ids; per-item lists add the row id to a base, so album 12 loads under 5000012
	 * and playlist 3 under 4000003.
	 */
	private static final int FAVOURITE_LOADER_ID = 1000000;
	private static final int PLAYLIST_LOADER_ID = 4000000;
	private static final int DOWNLOADED_LOADER_ID = 3000000;
	private static final int ALBUM_LOADER_ID = 5000000;
	private static final int SHUFFLE_LOADER_ID = 6000000;
	private static final int LATEST_TRACKS_LOADER_ID = 7000000;


	/**
	 * Loader URI, id and title of the list being played, saved by saveLoaderDetails or
	 * queueAlbumSongs and reused by displayNowPlaying and displayPlayingPlaylist.
	 */
	private Uri mNowPlayingUri;
	/**
	 * Set just before the playing list is redisplayed, so the next onLoadFinished sends
	 * updateList=true; cleared once that load is handled.
	 */
	private boolean reloadNowPlaying;
	private int mNowPlayingLoaderId; //loader id of the list being played
	private Uri mCurrentLoaderUri = null;
	/**
	 * Id of the loader whose results the list may show; -1 for views built without a loader, so
	 * late results from earlier loaders are ignored.
	 */
	private int mCurrentLoaderId = -1;
	private String mNowPlayingTitle;
	/**
	 * Single slot for a list scroll state, overwritten by each save; onBackPressed restores
	 * whatever was saved last.
	 */
	private Parcelable mStateOfListView;
	private String mSelectedAlbum;
	private String mSelectedCategory;
	private String mApplicationName;
	private String mActionBarTitle;
	/**
	 * Views to return to, pushed on each forward step and popped by onBackPressed.
	 */
	private Stack<ViewInfo> navigation = new Stack<ViewInfo>();
	private Context mApplicationContext;
	private ViewInfo mCurrentViewInfo;
	/**
	 * mNowPlayingTrack marks a track queue (album, favourites, downloads, shuffle) as playing;
	 * mPlayingPlaylist marks a playlist; saveLoaderDetails and the queue methods keep at most one
	 * of them true.
	 */
	private boolean mNowPlayingTrack;
	private boolean mPlayingPlaylist;
	private ListView mListView;
	private DatabaseHandler mDao;
	private LoaderManager mLoader;
	private IListViewUpdateListener mListViewUpdateListener;
	private MusicController mMusicController;
	private final List<BroadcastReceiver> mReceivers = new ArrayList<BroadcastReceiver>();
	/** The category or album cursor on screen; no loader owns it, so the next one closes it. */
	private Cursor mListCursor;

	/**
	 * Registers both receivers at construction, so they are live before onCreate builds the first
	 * view and stay live until onDestroy.
	 */
	public HomeController(View listView, LoaderManager loader ) {
		this.mLoader  = loader;
		mListView = (ListView) listView;
		mListView.setFastScrollEnabled(true);
		mApplicationContext = AudiosApplication.getAppContext();
		mDao = DatabaseHandler.getInstance();
		mMusicController = MusicController.getInstance();
		onTrackChanged();
		onAddPlaylist();
	}

	/**
	 * While a now-playing or playlist-songs view is shown, checks and scrolls to the row the
	 * service reports; a missing trackIndex extra gives row 0.
	 */
	private void onTrackChanged(){

		IntentFilter intentFilter = new IntentFilter(MusicService.TRACK_CHANGED);
		registerAppReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				//update track position
				if(ViewType.NOWPLAYING.equals(mCurrentViewInfo.type) || ViewType.PLAYLIST_SONG.equals(mCurrentViewInfo.type)){
					int trackIndex = intent.getIntExtra("trackIndex", 0);
					mListView.setItemChecked(trackIndex, true);
					mListView.smoothScrollToPosition(trackIndex);
				}
			}
		}, intentFilter );
	}

	/**
	 * Stores a playlist named by the dialog's broadcast in the database; the name comes from the
	 * "playlist_name" extra.
	 */
	private void onAddPlaylist(){
		IntentFilter intentFilter = new IntentFilter(CreatePlaylistDialog.CREATE_PLAYLIST);
		registerAppReceiver(new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String playlistName = intent.getStringExtra("playlist_name");
				Playlist playlist = new Playlist(playlistName);
				DatabaseHandler.getInstance().putPlaylist(playlist);
			}
		}, intentFilter );
	}

	/**
	 * From API 33 on, the receiver is registered as not exported, so only this app's broadcasts
	 * reach it. Older releases have no such flag. onDestroy unregisters it.
	 */
	private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		// The receiver is recorded before registering so onDestroy can unregister each one through
		// the same application context.
		mReceivers.add(receiver);
		Context context = AudiosApplication.getAppContext();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	public void setListener(IListViewUpdateListener listener) {
		this.mListViewUpdateListener = listener;
	}

	@Override
	public void onCreate() {
		setHomeView();
	}

	/**
	 * Unregisters every receiver added by registerAppReceiver; the controller should not be used
	 * for broadcasts afterwards.
	 */
	@Override
	public void onDestroy() {
		for (BroadcastReceiver receiver : mReceivers) {
			mApplicationContext.unregisterReceiver(receiver);
		}
	}

	/**
	 * The start view comes from a string resource holding a ViewType name; ViewType.valueOf throws
	 * IllegalArgumentException if it names no constant. SONG opens the album given by the
	 * home_album resources.
	 */
	private void setHomeView() {
		mApplicationName = mApplicationContext.getString(R.string.app_name);
		ViewType homeView = ViewType.valueOf(mActivity.getString(R.string.home_view));
		switch (homeView) {
		case CATEGORY: setCategoryView(mApplicationName); break;
		case SONG: 	   setSongsView(mActivity.getString(R.string.home_album),
				mActivity.getResources().getInteger(R.integer.home_album_id));
		break;
		default:  setCategoryView(mApplicationName);      
		}
	}

	/**
	 * Asks the service to play one track by id, then clears both playing flags so no list counts
	 * as the playing queue, and rebuilds the options menu.
	 */
	public void playSingleTrack(long id) {
		broadcastPlay(id, MusicService.PLAY_TRACK);
		ToastUtil.show(mApplicationContext.getString(R.string.playing_song));
		mNowPlayingTrack = false;
		mPlayingPlaylist = false;
		mActivity.invalidateOptionsMenu();
	}

	/**
	 * Builds the category list from a cursor read directly from the DAO, outside the
	 * LoaderManager.
	 */
	private void setCategoryView(String categoryName) {
		mCurrentViewInfo = new ViewInfo(-1,categoryName,ViewType.CATEGORY);         
		mListViewUpdateListener.onListViewUpdate(categoryName);
		mCurrentLoaderId = -1;     
		Cursor previous = mListCursor;
		mListCursor = mDao.getAllCategories();
		ListAdapter adapter = new CustomCursorAdapter(mListCursor,
				new String[]{"name"},
				new int[]{android.R.id.text1});
		mListView.setAdapter(adapter);       
		// The old cursor is closed only after the new adapter is set, so the list never reads a
		// closed cursor.
		if (previous != null) {
			previous.close();
		}
		mListView.setOnItemClickListener(new CategoryItemClickListener()); 
	}

	/**
	 * Also tells MusicController the chosen category; like the category view, its cursor is owned
	 * through mListCursor.
	 */
	private void setAlbumView(String category, long categoryId) {
		mCurrentViewInfo = new ViewInfo(categoryId,category,ViewType.ALBUM);
		mMusicController.setCategory(category);
		mListViewUpdateListener.onListViewUpdate(category);
		mCurrentLoaderId = -1;
		Cursor previous = mListCursor;
		mListCursor = mDao.getCategoryAlbums(categoryId);
		ListAdapter adapter = new CustomCursorAdapter(R.layout.album_list_item_template,R.drawable.audio_album, mListCursor,
				new String[]{"name"},new int[]{android.R.id.text1},new PlaylistIcon(R.drawable.ic_playlist_add_black_24dp));         
		mListView.setAdapter(adapter);  
		if (previous != null) {
			previous.close();
		}
		mListView.setOnItemClickListener(new AlbumItemClickListener());     
	}    

	/**
	 * Shows an empty adapter at once; onLoadFinished swaps in the album's tracks when the loader
	 * delivers them.
	 */
	public void setSongsView(String album, long albumId) {
		mCurrentViewInfo = new ViewInfo(albumId,album,ViewType.SONG);
		mMusicController.setAlbum(album);
		mListViewUpdateListener.onListViewUpdate(album);
		ListAdapter adapter = new CustomCursorAdapter(R.layout.tracks_list_item_template,R.drawable.ic_pbuh, null ,
				new String[]{"name"},new int[]{android.R.id.text1},new PlaylistIcon(R.drawable.ic_playlist_add_black_24dp));  
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new SongItemClickListener());
		initLoader(ALBUM_LOADER_ID+(int)albumId,Uri.parse(DatabaseProvider.ALBUM_BASE + albumId));		
	}

	/**
	 * Saves scroll state first so returning from a playlist's songs can restore this list's
	 * position.
	 */
	private void setPlaylistView() {
		saveLastViewScrollPosition();
		mCurrentViewInfo = new ViewInfo(-1,AudiosApplication.getAppContext().getString(R.string.playlists),ViewType.PLAYLIST);
		mListViewUpdateListener.onListViewUpdate(mApplicationContext.getString(R.string.playlists));
		ListAdapter adapter = new CustomCursorAdapter(R.layout.playlist_list_item_template,R.drawable.ic_playlist, null ,
				new String[]{"name"},new int[]{android.R.id.text1},null);
		mListView.setAdapter(adapter);     
		mListView.setOnItemClickListener(new PlaylistItemClickListener());  
		initLoader(PLAYLIST_LOADER_ID, DatabaseProvider.URI_PLAYLISTS);
	}

	/**
	 * The remove icon carries the playlist id so a row can be taken out of this playlist; the
	 * loader id is PLAYLIST_LOADER_ID plus that id, which displayPlayingPlaylist reverses.
	 */
	private void setPlaylistSongsView(String playlistName, long id) {
		mCurrentViewInfo = new ViewInfo(id,playlistName,ViewType.PLAYLIST_SONG);
		mActionBarTitle = playlistName;
		mListViewUpdateListener.onListViewUpdate(playlistName);
		ListAdapter adapter = new CustomCursorAdapter(R.layout.now_playing_list_item_template,R.drawable.audio_file, null ,
				new String[]{"name"},new int[]{android.R.id.text1},new PlaylistIcon(R.drawable.ic_playlist_remove_black_24dp,id));
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new NowPlayingClickListener());
		initLoader((int)id+PLAYLIST_LOADER_ID,Uri.parse(DatabaseProvider.PLAYLIST_BASE + id));		
	}

	/**
	 * Array-backed now-playing view for the shuffled queue; mCurrentLoaderId is reset because no
	 * loader feeds it.
	 */
	private void setNowPlayingView(String title, List<Track> tracks) {
		saveLastViewScrollPosition();  
		mActionBarTitle = title;
		mCurrentLoaderId = -1;
		mCurrentViewInfo = new ViewInfo(-1,title,ViewType.NOWPLAYING);
		mListViewUpdateListener.onListViewUpdate(title);
		ListAdapter adapter = new TrackArrayAdapter(tracks, R.drawable.audio_file);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new NowPlayingClickListener());
	}    

	private void setNowPlayingView(String title, Cursor cursor, int position) {
		setNowPlayingView(title, cursor, position, new PlaylistIcon(R.drawable.ic_playlist_add_black_24dp));
	}

	/**
	 * Cursor-backed now-playing view; it leaves mCurrentLoaderId as is, so a loader started before
	 * or after it still fills this adapter, and the given row is checked.
	 */
	private void setNowPlayingView(String nowPlaying, Cursor cursor, int index, PlaylistIcon icon) {
		saveLastViewScrollPosition();   
		mActionBarTitle = nowPlaying;  
		mCurrentViewInfo = new ViewInfo(-1,nowPlaying,ViewType.NOWPLAYING);
		mListViewUpdateListener.onListViewUpdate(nowPlaying);
		ListAdapter adapter = new CustomCursorAdapter(R.layout.now_playing_list_item_template,R.drawable.ic_pbuh, cursor ,
				new String[]{"name"},new int[]{android.R.id.text1},icon);
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new NowPlayingClickListener());
		selectListItemAt(index);
	}

	/**
	 * Lets callers push the current view before opening a new one, so back returns here with its
	 * scroll position.
	 */
	public void pushCurrentViewInStack() {
		saveLastViewScrollPosition();
		navigation.push(mCurrentViewInfo);            
	}

	private void selectListItemAt(int index) {
		selectListItemAt(index, true);
	}

	/**
	 * With scrolling, setSelection(index-3) puts the target about three rows below the top: for
	 * index 10, row 7 is placed at the top.
	 */
	private void selectListItemAt(int index, boolean scroll) {
		mListView.setItemChecked(index, true);
		if(scroll){
			mListView.smoothScrollToPosition(index);
			mListView.setSelection(index-3);
		}
	}

	private void onCategorySelection(String categoryName, long categoryId) {
		setAlbumView(categoryName, categoryId );
	}

	/**
	 * A shuffle has no loader, so its list is rebuilt from the tracks kept in AudiosApplication.
	 * Other queues reopen their saved loader; LoaderManager.initLoader reuses an existing loader
	 * of that id and redelivers its data to onLoadFinished.
	 */
	public void displayNowPlaying() {
		if(mNowPlayingLoaderId == SHUFFLE_LOADER_ID){
			setNowPlayingView(mApplicationContext.getString(R.string.random), AudiosApplication.getQueuedTracks());
			selectListItemAt(mMusicController.getPlaylistIndex());
		}else{
			reloadNowPlaying = true;
			setNowPlayingView(mNowPlayingTitle, null, mMusicController.getPlaylistIndex());
			initLoader(mNowPlayingLoaderId, mNowPlayingUri);	
		}
	}

	/**
	 * Recovers the playlist id by subtracting the base, e.g. loader 4000003 reopens playlist 3.
	 */
	public void displayPlayingPlaylist() {
		reloadNowPlaying = true;
		setPlaylistSongsView(mNowPlayingTitle, mNowPlayingLoaderId-PLAYLIST_LOADER_ID);
	}

	/**
	 * True when a track queue is playing unless the list shown is already a non-empty now-playing
	 * view, i.e. only when that queue can be opened from elsewhere.
	 */
	public boolean isNowPlayingTrack() {//check view actually populated
		return mNowPlayingTrack
				&& !(mListView.getAdapter().getCount() !=0 && ViewType.NOWPLAYING.equals(mCurrentViewInfo.type) );    
	}

	/**
	 * Same test as isNowPlayingTrack for a playing playlist against a non-empty playlist-songs
	 * view.
	 */
	public boolean isPlayingPlaylist() {
		return mPlayingPlaylist
				&& !(mListView.getAdapter().getCount() !=0 && ViewType.PLAYLIST_SONG.equals(mCurrentViewInfo.type) );
	}

	public boolean isDisplaySongs() {    
		return mCurrentViewInfo.type == ViewType.SONG; 
	}    

	public boolean isDisplayPlaylist() {    
		return mCurrentViewInfo.type == ViewType.PLAYLIST; 
	}    

	/**
	 * Reuses the cursor last stored by onLoadFinished (the album just shown) as the queue. Since
	 * mCurrentLoaderId still holds the album loader, its id and URI become the now-playing ones.
	 */
	public void queueAlbumSongs() {
		ToastUtil.show(mApplicationContext.getString(R.string.playing_album));         
		setNowPlayingView( mApplicationContext.getString(R.string.now_playing), AudiosApplication.getQueuedCursor(),
				0);
		broadcastPlay(MusicService.PLAY_ALBUM, false);
		mNowPlayingTitle = mActionBarTitle;
		mNowPlayingLoaderId = mCurrentLoaderId;
		mNowPlayingUri	= mCurrentLoaderUri;
		mNowPlayingTrack = true;
		mPlayingPlaylist = false;
	}    

	/**
	 * The playlist is not started here: onLoadFinished broadcasts PLAY_FAVOURITE once the
	 * favourites loader delivers its rows.
	 */
	public void queueFavouritesSongs() {
		saveLastViewScrollPosition();
		navigation.push(mCurrentViewInfo);          
		setNowPlayingView(mApplicationContext.getString(R.string.favourite), null, 0);
		initLoader(FAVOURITE_LOADER_ID, DatabaseProvider.URI_FAVOURITES);
	}

	/**
	 * As with favourites, playback starts in onLoadFinished with PLAY_DOWNLOADED after the loader
	 * finishes.
	 */
	public void queueDownloadedSongs() {
		saveLastViewScrollPosition();
		navigation.push(mCurrentViewInfo);          
		setNowPlayingView(mApplicationContext.getString(R.string.downloads), null, 0);
		initLoader(DOWNLOADED_LOADER_ID, DatabaseProvider.URI_DOWNLOADED);
	}

	/**
	 * Reads every track in random order into a list stored in AudiosApplication, where
	 * displayNowPlaying finds it again.
	 */
	public void queueAllSongsRandomly() {
		saveLastViewScrollPosition();
		navigation.push(mCurrentViewInfo);
		ToastUtil.show(mApplicationContext.getString(R.string.playing_randomly));
		//put all tracks
		List<Track> tracks = mDao.cursorToTrackList(mDao.getAllRandomTracks());
		AudiosApplication.setQueuedTracks(tracks);        
		setNowPlayingView(mApplicationContext.getString(R.string.random),tracks);
		broadcastPlay(MusicService.SHUFFLE_ALL, false);
		// The shuffle is recorded as the playing queue only when at least one track exists; an
		// empty result leaves the earlier now-playing state in place.
		if(tracks.size() >0 ){
			mCurrentLoaderId = -1;    
			mNowPlayingLoaderId = SHUFFLE_LOADER_ID;
			mNowPlayingTrack = true;
			mPlayingPlaylist = false;
			mNowPlayingTitle = mActionBarTitle;
		}
	}

	public void clearFavourites() {
		ToastUtil.show(mApplicationContext.getString(R.string.favourite_cleared));
		mDao.removeFavourites();
	}    

	private void broadcastPlay(long trackId ,String action) {
		broadcastPlay(trackId, action, false);
	}	    

	/**
	 * Queue-wide actions send id -1 because no single track is meant.
	 */
	private void broadcastPlay(String action, boolean updateList) {
		broadcastPlay(-1, action, updateList);    
	}
	/**
	 * Every play request goes out as a broadcast with "id" and "updateList" extras; updateList
	 * tells the receiver the list was reloaded.
	 */
	private void broadcastPlay(long trackId , String action, boolean updateList) {
		Intent broadCastIntent = new Intent(action);
		broadCastIntent.putExtra("id", trackId);
		broadCastIntent.putExtra("updateList", updateList);
		mApplicationContext.sendBroadcast(broadCastIntent);
	}    

	/**
	 * Rebuilds the popped view and restores the last saved scroll state. NOWPLAYING and
	 * PLAYLIST_SONG entries are skipped by popping again, and true is returned even if that inner
	 * call finds the stack empty. Returns false only when the stack is empty on entry.
	 */
	@Override
	public boolean onBackPressed() {
		if(!navigation.empty()) {
			ViewInfo viewInfo = navigation.pop();
			switch (viewInfo.type) {
			case CATEGORY: mSelectedCategory = null;
			setCategoryView(viewInfo.name);
			mListView.onRestoreInstanceState(mStateOfListView);         
			mMusicController.setCategory(mApplicationContext.getString(R.string.player_select_category));        
			return true;		
			case SONG:setSongsView(viewInfo.name, viewInfo.id);
			mListView.onRestoreInstanceState(mStateOfListView);
			return true;  
			case NOWPLAYING: 
			case PLAYLIST_SONG: onBackPressed();    
			return true;                  
			case PLAYLIST:setPlaylistView();
			mListView.onRestoreInstanceState(mStateOfListView);
			return true;
			case ALBUM: mSelectedAlbum = null;
			setAlbumView(viewInfo.name, viewInfo.id);
			mListView.onRestoreInstanceState(mStateOfListView);
			mMusicController.setAlbum(mApplicationContext.getString(R.string.player_select_album));
			return true;
			}
		}
		return false;        
	}

	private void saveLastViewScrollPosition() {
		mStateOfListView = mListView.onSaveInstanceState();
	}

	@Override
	public void onHomeSelection() {
		setHomeView();
	}

	@Override
	public void onFavouriteSelection() {
		queueFavouritesSongs();     
	}

	@Override
	public void onShuffleSelection() {
		queueAllSongsRandomly();
	}

	@Override
	public void onDownloadedSelection() {
		queueDownloadedSongs();       
	}

	/**
	 * The current view is pushed here because setPlaylistView does not push it itself.
	 */
	@Override
	public void onPlaylistSelection() {
		navigation.push(mCurrentViewInfo);
		setPlaylistView();
	}

	@Override
	public void onDemandSelection() {
		// The application context is not an activity, so FLAG_ACTIVITY_NEW_TASK is set before
		// starting each screen.
		Intent pickDemandIntent = new Intent(mApplicationContext,OnDemandActivity.class);
		pickDemandIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(pickDemandIntent);
	}

	@Override
	public void onFeedbackSelection() {
		Intent pickFeedbackIntent = new Intent(mApplicationContext,FeedbackActivity.class);
		pickFeedbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(pickFeedbackIntent);    
	}	

	@Override
	public void onSettingsSelection() {
		Intent pickSettingsIntent = new Intent(mApplicationContext,SettingsActivity.class);
		pickSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(pickSettingsIntent);    
	}

	@Override
	public void onAboutSelection() {
		Intent pickAboutIntent = new Intent(mApplicationContext,AboutActivity.class);
		pickAboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mApplicationContext.startActivity(pickAboutIntent);    
	}

	////////////////////////////////////////// ListView Click Listners /////////////////////////////////////////////////////
	private class CategoryItemClickListener implements OnItemClickListener{

		/**
		 * The category name is read from the clicked row's text1 view; the adapter row id serves
		 * as the category id.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			navigation.push(mCurrentViewInfo);
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			mSelectedCategory = tv.getText().toString();
			saveLastViewScrollPosition();
			onCategorySelection(mSelectedCategory, id);
		}    
	}    

	private class AlbumItemClickListener implements OnItemClickListener{

		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {            
			navigation.push(mCurrentViewInfo);     
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			mSelectedAlbum = tv.getText().toString();
			saveLastViewScrollPosition();
			setSongsView(mSelectedAlbum, id);
		}    
	}

	private class SongItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long songId) {
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			String song = tv.getText().toString();
			saveLastViewScrollPosition();
			mMusicController.setSong(song);
			playSingleTrack(songId);
		}
	}   

	private class PlaylistItemClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			saveLastViewScrollPosition();
			navigation.push(mCurrentViewInfo);
			TextView tv = (TextView)view.findViewById(android.R.id.text1);
			String playlistName = tv.getText().toString();
			setPlaylistSongsView("Playlist: "+playlistName,id);
		}
	}

	private class NowPlayingClickListener implements OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int index,long viewId) {
			Intent intent = new Intent(MusicService.PLAY_SELECTED_TRACK);
			intent.putExtra("trackIndex", index);
			mApplicationContext.sendBroadcast(intent);
		}
	}   
	//////////////////////////////////////////////////////////////////END ListView Click Listners/////////////////////////////////////////////
	private class ViewInfo {
		/**
		 * Id is -1 for views that need none (categories, playlists, now playing).
		 */
		public long id;
		public String name;
		public ViewType type;
		public ViewInfo(long id, String name, ViewType type) {
			this.id = id; this.name = name; this.type = type;
		}
	}

	private enum ViewType {CATEGORY,ALBUM,SONG,NOWPLAYING,PLAYLIST,PLAYLIST_SONG}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = null;
		if(args != null){
			uri = args.getParcelable("uri");
		}
		return new CursorLoader(mApplicationContext,
				uri, null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		// Only the loader of the view on screen may change the adapter; results for any other id
		// are dropped.
		if(mCurrentLoaderId == loader.getId()){
			// Measured before the swap: a non-empty adapter means this is a refresh of a list
			// already shown, which becomes the updateList flag.
			boolean isReload = isViewReload();
			((CustomCursorAdapter) mListView.getAdapter()).swapCursor(cursor);
			// The cursor is also kept in AudiosApplication, where queueAlbumSongs picks it up as
			// the queue.
			AudiosApplication.setQueuedCursor(cursor);
			switch (loader.getId()) {
				case FAVOURITE_LOADER_ID: broadcastPlay(MusicService.PLAY_FAVOURITE, isReload || reloadNowPlaying);
				break;
				case DOWNLOADED_LOADER_ID: broadcastPlay(MusicService.PLAY_DOWNLOADED, isReload || reloadNowPlaying);
				break;
				default:
					// Other loaders start playback only when the view is a now-playing or
					// playlist-songs list; album song lists just display.
					if(mCurrentViewInfo.type.equals(ViewType.NOWPLAYING) || mCurrentViewInfo.type.equals(ViewType.PLAYLIST_SONG))
						broadcastPlay(MusicService.PLAY_ALBUM, isReload || reloadNowPlaying);
				break;
			}
			
			// Marks the playing row without scrolling so a refreshed list keeps its position.
			if ((mMusicController.isPlaying() &&  mCurrentViewInfo.type.equals(ViewType.NOWPLAYING) )
					|| mCurrentViewInfo.type.equals(ViewType.PLAYLIST_SONG)) {
				selectListItemAt(mMusicController.getPlaylistIndex(), false);
			}
			saveLoaderDetails(loader, cursor);
			reloadNowPlaying = false;
		}
	}
	
	/**
	 * Only a non-empty now-playing or playlist-songs load is remembered as the playing list, so
	 * browsing album songs or loading an empty list keeps the earlier one. Because the count is
	 * non-zero here, the shown type's flag becomes true and the other false.
	 */
	private void saveLoaderDetails(Loader loader, Cursor cursor) {
		if( cursor.getCount() != 0 && (mCurrentViewInfo.type.equals(ViewType.NOWPLAYING) || mCurrentViewInfo.type.equals(ViewType.PLAYLIST_SONG))){
			mNowPlayingLoaderId = loader.getId();
			mNowPlayingTitle = mActionBarTitle;
			mNowPlayingUri 	= ((CursorLoader)loader).getUri();
			if(mCurrentViewInfo.type.equals(ViewType.NOWPLAYING)){
				mNowPlayingTrack = cursor.getCount() > 0;
				mPlayingPlaylist = mNowPlayingTrack ? false : mPlayingPlaylist;	
			}else{
				mPlayingPlaylist = cursor.getCount() > 0;
				mNowPlayingTrack = mPlayingPlaylist ? false : mNowPlayingTrack;
			}
		}
	}

	private boolean isViewReload() {
		return mListView.getAdapter().getCount() != 0;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		if(mCurrentLoaderId == loader.getId()){
			((CustomCursorAdapter) mListView.getAdapter()).swapCursor(null);
		}
	}

	/**
	 * mCurrentLoaderId is set before initLoader because a loader that already has data can call
	 * onLoadFinished straight away, and that call must see the new id.
	 */
	private void initLoader(int id, Uri uri){
		mCurrentLoaderId = id;
		mCurrentLoaderUri = uri;
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", mCurrentLoaderUri);
		mLoader.initLoader(mCurrentLoaderId, bundle, this);
	}

	private void restartLoader(int id, Uri uri){
		mCurrentLoaderId = id;
		Bundle bundle = new Bundle();
		bundle.putParcelable("uri", uri);
		mLoader.restartLoader(mCurrentLoaderId, bundle, this);
	}	
}
