/*
 * Shows one tutorial page: a full-screen, centred ImageView holding a bitmap decoded from the
 * drawable whose resource name is passed to newInstance. The name travels in the fragment
 * arguments and is read back in onCreate. The bitmap is decoded in onCreateView and recycled in
 * onDestroyView, so every view creation decodes it again. If decoding runs out of memory, the page
 * is shown without an image.
 */
package com.velbelor.mprtrial;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Here is where OutOfMemory errors might occur
 */
public final class TutorialFragment extends Fragment{
	/**
	 * Logging switches: info messages are off, and warnings and errors are on.
	 */
	private static boolean m_INFO = false;
	private static boolean m_WARNING = true;
	private static boolean m_ERROR = true;
	
	private String m_tutorialDrawableId;
	/**
	 * Owned by this fragment and valid only between onCreateView and onDestroyView.
	 */
	private Bitmap m_tutorialPageBitmap = null;
	
	/**
	 * The drawable name is kept in the fragment arguments, so it is restored if the
	 * system recreates the fragment.
	 */
	public static TutorialFragment newInstance(String tutorialDrawableId){
		TutorialFragment f = new TutorialFragment();
		f.m_tutorialDrawableId = tutorialDrawableId;
		Bundle args = new Bundle();
		args.putString("tutorialDrawableId", tutorialDrawableId);
		f.setArguments(args);
		
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Arguments are null only when the fragment was not built by newInstance; the field then
		// keeps whatever value it had.
		if(getArguments() != null){
			m_tutorialDrawableId = getArguments().getString("tutorialDrawableId");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState){
		LinearLayout layout = null;
		try{
			if(m_INFO){Log.i("com.velbelor.mprtrial:TutorialFragment.onCreateView", "onCreateView");}
			
			ImageView imgTutorialPage = new ImageView(getActivity());
			
			try{
				// The drawable is found by name at run time through getIdentifier, so the name
				// must match a drawable resource in this app's package.
				m_tutorialPageBitmap = BitmapFactory.decodeResource(getResources(),
						getResources().getIdentifier(m_tutorialDrawableId, "drawable", getActivity().getPackageName()));
			}catch(OutOfMemoryError e){
				// After an OutOfMemoryError the bitmap is dropped and a garbage collection is
				// requested; the empty ImageView is still placed in the layout.
				System.gc();
				Runtime.getRuntime().gc();
				if(m_tutorialPageBitmap != null){
					if(!m_tutorialPageBitmap.isRecycled()){
						m_tutorialPageBitmap.recycle();
					}
					m_tutorialPageBitmap = null;
				}
				String errMsg = e.getMessage();
				if(errMsg != null){
					if(m_WARNING){Log.w("com.velbelor.mprtrial:WARNING in TutorialFragment.onCreateView", e.getMessage());}
				}else{
					if(m_WARNING){Log.w("com.velbelor.mprtrial:WARNING in TutorialFragment.onCreateView", "no error message provided");}
				}
			}
			
			if(m_tutorialPageBitmap != null){
				imgTutorialPage.setImageBitmap(m_tutorialPageBitmap);
			}
			
			layout = new LinearLayout(getActivity());
			layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			layout.setGravity(Gravity.CENTER);
			layout.addView(imgTutorialPage);
		}catch(Exception e){
			if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in TutorialFragment.onCreateView", e.getMessage(), e);}
		}
		// This is null when an exception occurred before the layout was created.
		return layout;
	}
	@Override
	public void onDestroyView(){
		try{
			if(m_INFO){Log.i("com.velbelor.mprtrial:"+
					getActivity().getClass().getSimpleName() + ".onDestroyView", "onDestroyView");}
			
			// Recycling frees the bitmap's pixel memory as soon as the view is torn down, before
			// the superclass call.
			if(m_tutorialPageBitmap != null){
				if(!m_tutorialPageBitmap.isRecycled()){
					m_tutorialPageBitmap.recycle();
				}
				m_tutorialPageBitmap = null;
			}
		}catch(Exception e){
			if(m_ERROR){Log.e("com.velbelor.mprtrial:ERROR in TutorialFragment.onDestroyView", e.getMessage(), e);}
		}
		
		super.onDestroyView();
	}
}
