/*
 * Sets up the launcher screen: HomeController drives the main list, a drawer of icons routes each
 * tap to a HomeController selection, and a search field swaps the main list for database matches.
 * The activity listens to the controller, turning each new list title into the activity title and
 * refreshing the menu. It also listens to DatabaseHandler, reloading the home list when the update
 * changed data and opening MessageDialog with the update message. Menu visibility is worked out
 * from HomeController state on each prepare, and each handled menu item invalidates the menu
 * afterwards.
 */
package com.ixsadex.android.audios.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsadex.android.audios.AudiosApplication;
import com.ixsadex.android.audios.R;
import com.ixsadex.android.audios.adapters.IconArrayAdapter;
import com.ixsadex.android.audios.adapters.SearchCursorAdapter;
import com.ixsadex.android.audios.controllers.HomeController;
import com.ixsadex.android.audios.database.DatabaseHandler;
import com.ixsadex.android.audios.dialogs.CreatePlaylistDialog;
import com.ixsadex.android.audios.dialogs.MessageDialog;
import com.ixsadex.android.audios.interfaces.IDatabaseUpdateListener;
import com.ixsadex.android.audios.interfaces.IListViewUpdateListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The launcher: the drawer of icons, the search field, the home list that HomeController drives
 * and the player panel. It shows the list titles and the result of the server update.
 */
public class HomeActivity extends BaseActivity implements IListViewUpdateListener, IDatabaseUpdateListener {

    private HomeController mHomeController;
    private ListView mListView;
    private ListView mSearchResults;
    private SearchCursorAdapter mSearchAdapter;
    private EditText mSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Published before the controller is made so other code can reach it through
        // AudiosApplication; a recreated activity replaces it.
        AudiosApplication.setLoaderManager(getLoaderManager());
        setContentView(R.layout.activity_home);

        mListView = (ListView) findViewById(R.id.list);
        mHomeController = new HomeController(mListView, getLoaderManager());
        // The listener is set before addController runs the controller's onCreate, so titles sent
        // from there already reach setTitle.
        mHomeController.setListener(this);
        addController(mHomeController);

        setUpDrawer();
        setUpSearch();
        // DatabaseHandler calls onComplete when its update finishes; a recreated activity
        // registers itself again here.
        DatabaseHandler.getInstance().setUpdateListener(this);
    }

    private void setUpDrawer() {
        ListView drawer = (ListView) findViewById(R.id.drawer);
        // The icon order is the drawer's top-to-bottom order; Phone.DRAWER names the same entries
        // in the same order, so the two change together.
        drawer.setAdapter(new IconArrayAdapter(R.layout.drawer_list_item_template, new ArrayList<Integer>(Arrays.asList(
                R.drawable.drawer_home, R.drawable.ic_favorite_black, R.drawable.ic_playlist,
                R.drawable.drawer_shuffle, R.drawable.ic_file_download_black_24dp, R.drawable.drawer_demand,
                R.drawable.drawer_feedback, R.drawable.drawer_settings, R.drawable.drawer_about))));
        drawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The choice comes from the icon view's tag, cast to Integer, not from the
                // position, so reordering the drawer needs no change here.
                onDrawerSelection((Integer) view.findViewById(R.id.icon).getTag());
            }
        });
    }

    /**
     * An icon matching none of the nine does nothing.
     */
    private void onDrawerSelection(int icon) {
        if (icon == R.drawable.drawer_home) {
            mHomeController.onHomeSelection();
        } else if (icon == R.drawable.ic_favorite_black) {
            mHomeController.onFavouriteSelection();
        } else if (icon == R.drawable.ic_playlist) {
            mHomeController.onPlaylistSelection();
        } else if (icon == R.drawable.drawer_shuffle) {
            mHomeController.onShuffleSelection();
        } else if (icon == R.drawable.ic_file_download_black_24dp) {
            mHomeController.onDownloadedSelection();
        } else if (icon == R.drawable.drawer_demand) {
            mHomeController.onDemandSelection();
        } else if (icon == R.drawable.drawer_feedback) {
            mHomeController.onFeedbackSelection();
        } else if (icon == R.drawable.drawer_settings) {
            mHomeController.onSettingsSelection();
        } else if (icon == R.drawable.drawer_about) {
            mHomeController.onAboutSelection();
        }
    }

    private void setUpSearch() {
        mSearchResults = (ListView) findViewById(R.id.search_results);
        // Starts with no cursor; each row shows the "name" column in text1.
        mSearchAdapter = new SearchCursorAdapter(null, new String[]{"name"}, new int[]{android.R.id.text1});
        mSearchResults.setAdapter(mSearchAdapter);
        mSearch = (EditText) findViewById(R.id.search);
        mSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change runs a search, including setText("") in the result listener, which
                // is how clearing the field brings the home list back.
                search(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        mSearchResults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows tagged "track" play that one track by row id. Any other row counts as an
                // album: its name is read, the field cleared (hiding the results), the current
                // view pushed so back can return, and the album's songs shown.
                if ("track".equals(view.getTag())) {
                    mHomeController.playSingleTrack(id);
                } else {
                    String album = ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
                    mSearch.setText("");
                    mHomeController.pushCurrentViewInStack();
                    mHomeController.setSongsView(album, id);
                }
            }
        });
    }

    /**
     * A blank text shows the home list again; any other shows the tracks and albums whose names
     * hold it.
     */
    private void search(String text) {
        // Example: "" hides the results and shows the home list; "ab" shows the results and
        // queries with the pattern "%ab%", matching names that hold "ab" anywhere.
        boolean searching = !text.isEmpty();
        mSearchResults.setVisibility(searching ? View.VISIBLE : View.GONE);
        mListView.setVisibility(searching ? View.GONE : View.VISIBLE);
        if (searching) {
            // CursorAdapter.changeCursor closes the cursor it replaces.
            mSearchAdapter.changeCursor(DatabaseHandler.getInstance().getMatchingResult("%" + text + "%"));
        }
    }

    @Override
    public void onListViewUpdate(String title) {
        // Each new list gets its title on the bar, and the menu is rebuilt since visibility
        // depends on the view now shown.
        setTitle(title);
        invalidateOptionsMenu();
    }

    @Override
    public void onComplete(boolean hasChanged, String message) {
        // When data changed the home list reloads first; the dialog opens on every update, changed
        // or not.
        if (hasChanged) {
            mHomeController.onHomeSelection();
        }
        Intent intent = new Intent(this, MessageDialog.class);
        intent.putExtra("message", message);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The items are inflated before the controllers add theirs through BaseActivity.
        getMenuInflater().inflate(R.menu.home, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Four items follow HomeController state; menu_clear_favourites is not touched here and
        // keeps its inflated visibility.
        menu.findItem(R.id.menu_play_album).setVisible(mHomeController.isDisplaySongs());
        menu.findItem(R.id.menu_now_playing).setVisible(mHomeController.isNowPlayingTrack());
        menu.findItem(R.id.menu_playing_playlist).setVisible(mHomeController.isPlayingPlaylist());
        menu.findItem(R.id.menu_new_playlist).setVisible(mHomeController.isDisplayPlaylist());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_play_album) {
            mHomeController.queueAlbumSongs();
        } else if (id == R.id.menu_now_playing) {
            mHomeController.pushCurrentViewInStack();
            mHomeController.displayNowPlaying();
        } else if (id == R.id.menu_playing_playlist) {
            mHomeController.pushCurrentViewInStack();
            mHomeController.displayPlayingPlaylist();
        } else if (id == R.id.menu_new_playlist) {
            startActivity(new Intent(this, CreatePlaylistDialog.class));
        } else if (id == R.id.menu_clear_favourites) {
            mHomeController.clearFavourites();
        } else {
            // Items this screen does not handle return here without invalidating the menu.
            return super.onOptionsItemSelected(item);
        }
        // The handled item may change what should be shown, so prepare runs again.
        invalidateOptionsMenu();
        return true;
    }
}
