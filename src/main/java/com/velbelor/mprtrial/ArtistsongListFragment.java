/*
 * Shows the songs of one artist from the device media store, and gives one shared adapter to both
 * this fragment's list and a grid in the host activity so either view can be displayed.
 * onActivityCreated reads the saved sort order and display view preferences and passes them to the
 * host activity's selectors. It then builds the adapter with the layout the display selector
 * returns, stores the adapter on the activity and starts the loader. The loader queries audio rows
 * whose artist id equals the activity's artistId, ordered by the activity's
 * m_artistsongsSortOrder. The finished and reset callbacks swap the cursor into the shared adapter
 * and rebuild its alphabet indexer. onActivityCreated and the loader and destroy callbacks cast
 * the host to ArtistdetailsRBFActivity and its application to MusicPlayerRemix.
 */
package com.velbelor.mprtrial;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

@TargetApi(11)
public class ArtistsongListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	//BEGINNING OF VARIABLE DECLARATIONS
	//custom log flags
	private static boolean m_INFO=true, m_ERROR=true;
	/**
	 * The media store query uses this array as its projection and the adapter uses it as its
	 * from-columns, so a column added here is both fetched and offered for binding.
	 */
	@SuppressWarnings(value = { "all" })
	private String[] m_uiBindFrom={
			MediaStore.Audio.Media._ID,
			MediaStore.Audio.Media.TITLE,
			MediaStore.Audio.Media.ARTIST,
			MediaStore.Audio.Media.ALBUM,
			MediaStore.Audio.Media.ALBUM_ID,
			MediaStore.Audio.Media.ARTIST_ID,
			MediaStore.Audio.Media.YEAR,
			MediaStore.Audio.Media.DURATION
	};
	
	//END OF VARIABLE DECLARATIONS

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only logs; nothing is prepared here because the setup needs the host activity, which
		// onActivityCreated provides.
		if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment onCreate", "onCreate");
	}

	
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The fragment registers itself with the activity and runs the sort selector before
		// initLoader below, because initLoader leads to onCreateLoader, which reads the activity's
		// m_artistsongsSortOrder.
		super.onActivityCreated(savedInstanceState);
		if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment onActivityCreated", "onActivityCreated");
		((ArtistdetailsRBFActivity)getActivity()).setArtistsongFragmentRef(this);
		//get default song sort order
		int defaultSortOrderId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsongsSortOrder",0);
    	//call sort order selector and update song sort order
    	((ArtistdetailsRBFActivity)getActivity()).artistsongSortOrderSelector(defaultSortOrderId,false,false);
		// The display selector returns the layout resource used for each adapter item, so it must
		// run before the adapter is constructed.
		int defaultDisplayViewId = ((MusicPlayerRemix)getActivity().getApplication()).m_prefs.getInt("defaultArtistsongsDisplayView",0);
    	int layoutXml = ((ArtistdetailsRBFActivity)getActivity()).artistsongDisplayViewSelector(defaultDisplayViewId,false,false);
    	((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter = new SimpleArtistsongsAdapter(
				getActivity(),
				layoutXml,
				null,
				m_uiBindFrom,
				null,
				Adapter.NO_SELECTION
				, ((MusicPlayerRemix)getActivity().getApplication()).getDefaultBackgroundColor()
		);
		
		// If a loader with this id survives, initLoader reuses it; otherwise it calls
		// onCreateLoader. The adapter was built with a null cursor argument and has no rows until
		// onLoadFinished swaps one in.
		this.getLoaderManager().initLoader(((RemixFragmentActivity)getActivity()).ARTISTSONGS_LOADER, null, this);
		this.setListAdapter(((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter);
        this.getListView().setOnItemClickListener(((ArtistdetailsRBFActivity)getActivity()).ArtistsongItemClickListener);
		
        //to be able to switch between List and Grid views
        GridView gv = (GridView) this.getActivity().findViewById(R.id.artistsongsicongrid);
		// The grid comes from the activity's layout, not this fragment's. It gets the same adapter
		// and click listener so that switching between list and grid shows the same rows. If the
		// layout lacks R.id.artistsongsicongrid, findViewById returns null and this call throws.
		gv.setAdapter(((ArtistdetailsRBFActivity)this.getActivity()).m_artistsongsAdapter);
		gv.setOnItemClickListener(((ArtistdetailsRBFActivity)getActivity()).ArtistsongItemClickListener);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment onCreateView", "onCreateView");
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.artistsong_list_fragment, container, false);
		
	}

	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        
		// Stays null if building the loader throws, for example when the host is not an
		// ArtistdetailsRBFActivity, and that null is what the LoaderManager receives.
		CursorLoader cl = null;
		try{
			if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment Loader onCreateLoader", "beginning");
			// artistId is joined into the selection text rather than passed as a selection
			// argument; with an artistId of 42 the selection reads "artist_id = 42".
			cl = new CursorLoader(
                    getActivity()
                    , MediaStore.Audio.Media.EXTERNAL_CONTENT_URI		//Uri - where to fetch the content provider data
                    , m_uiBindFrom				//String[] - which columns to return	
                    , MediaStore.Audio.Media.ARTIST_ID + " = " + ((ArtistdetailsRBFActivity)getActivity()).artistId				//String - return all rows for which columns match this selection
                    , null				//String[] selection args
                    , ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsSortOrder	//String - how to order the rows
            );
		}catch(Exception e){
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+this.getClass().getSimpleName()+" onCreateLoader", e.getMessage(), e);
		}
        return cl;
	}

	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swapping the cursor updates the list and the grid together, since both hold this
		// adapter. The alphabet indexer is rebuilt from the same cursor afterwards so its
		// positions match the new rows and order. An exception here, for example from a detached
		// activity, is only logged.
		try{
			// The cursor can be null, so its column and row counts are only logged when one
			// exists.
			if(data != null){
				if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment Loader onLoadFinished", "onLoadFinished - column count = "+ data.getColumnCount() +", row count = "+data.getCount());
			}else{
				if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment Loader onLoadFinished", "onLoadFinished - data cursor is NULL");
			}
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.swapCursor(data);
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(data);
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+this.getClass().getSimpleName()+" onLoadFinished", e.getMessage(), e);
        }
	}


	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Passing null to both calls drops the adapter's and the indexer's hold on the old cursor
		// before the loader releases it.
		try{
            if(m_INFO)Log.i("com.velbelor.mprtrial:ArtistsongListFragment Loader onLoaderReset", "onLoaderReset");
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.swapCursor(null);
            ((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(null);
        }catch(Exception e){
            if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+this.getClass().getSimpleName()+" onLoadFinished", e.getMessage(), e);
        }
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The indexer and the activity's adapter field are cleared so a later onActivityCreated
		// builds a fresh adapter. If getActivity() already returns null, the resulting exception
		// is only logged.
		try{
			if(m_INFO)Log.i(this.getClass().getSimpleName()+" onDestroy", "onDestroy");
			((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter.setupAlphabetIndexer(null);
			((ArtistdetailsRBFActivity)getActivity()).m_artistsongsAdapter = null;
		}catch(Exception e){
			if(m_ERROR)Log.e("com.velbelor.mprtrial:ERROR in "+this.getClass().getSimpleName()+" onDestroy", e.getMessage(), e);
		}
	}
	
}
