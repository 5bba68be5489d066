/*
 * Shows web pages in a WebView with back, home and forward buttons and a loading progress bar.
 * onCreateView inflates the layout; onActivityCreated then finds the views, attaches
 * press-feedback touch listeners and navigation click listeners to the three buttons, and builds
 * the WebViewClient and WebChromeClient. The chrome client updates the bar and, at 100%, posts a
 * Runnable on m_handler that hides it 100 ms later; the view client cancels that Runnable whenever
 * a new page starts. The WebView and home URL are public fields that must be set before the
 * buttons are used.
 */
package com.velbelor.mprtrial;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

public class WikiFragment extends Fragment {
    /**
     * Static switches for the info and error logging below; both are on.
     */
    private static boolean m_INFO = true;
    private static boolean m_ERROR = true;

    private View fragmentView;

    /**
     * Created during field initialization, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private Handler m_handler = new Handler();
    private Runnable m_removeProgressBarTimer;
    private ProgressBar m_pbLoadingIndicator;

    private RelativeLayout m_rlWebBack;
    private RelativeLayout m_rlWebHome;
    private RelativeLayout m_rlWebForward;
    /**
     * The click listeners act on whatever is stored here at click time; a null WebView makes them
     * throw, and the catch blocks only log.
     */
    public WebView m_webWiki;
    public String m_wikiHomeUrl;

    public WebViewClient m_wvcWiki;
    public WebChromeClient m_wccWiki;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment onCreateView", "onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; the number is a layout resource id.
        fragmentView = inflater.inflate(2130903117, container, false);

        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lookups go through fragmentView, so onCreateView must have returned the inflated view
        // before this runs.
        m_pbLoadingIndicator = (ProgressBar) fragmentView.findViewById(R.id.loading_indicator);

        m_rlWebBack = (RelativeLayout) fragmentView.findViewById(R.id.web_back);
        m_rlWebBack.setOnTouchListener(WebBackTouchListener);
        m_rlWebBack.setOnClickListener(WebBackClickListener);

        m_rlWebHome = (RelativeLayout) fragmentView.findViewById(R.id.web_home);
        m_rlWebHome.setOnTouchListener(WebHomeTouchListener);
        m_rlWebHome.setOnClickListener(WebHomeClickListener);

        m_rlWebForward = (RelativeLayout) fragmentView.findViewById(R.id.web_forward);
        m_rlWebForward.setOnTouchListener(WebForwardTouchListener);
        m_rlWebForward.setOnClickListener(WebForwardClickListener);

        // Built once and reused, so that removeCallbacks in onPageStarted matches the exact
        // instance that was posted.
        m_removeProgressBarTimer = new Runnable() { 
            public void run() { 
                m_pbLoadingIndicator.setVisibility(View.GONE); 
            } 
        };

        m_wvcWiki = new WebViewClient() {        

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                // Stop the timer to clear the progress bar
                m_handler.removeCallbacks(m_removeProgressBarTimer);

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Only defers to the base class; hiding the bar is driven by onProgressChanged
                // reaching 100.
                super.onPageFinished(view, url);
            }



        };

        m_wccWiki = new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Progress arrives as a percentage, 0 to 100.
                m_pbLoadingIndicator.setProgress(newProgress);

                // E.g. 100 posts the hide for 100 ms later; a following page reporting 10 first
                // cancels it via onPageStarted and then shows the bar again here.
                if(newProgress == 100) {
                    // When loading completes, set a timer to clear the progress bar
                    m_handler.postDelayed(m_removeProgressBarTimer, 100);
                } else {
                    // Make sure the progress bar is showing if we're still loading
                    m_pbLoadingIndicator.setVisibility(View.VISIBLE);
                }

            }   //  onProgressChanged()

        };  //  m_wccWiki

    }   //  onActivityCreated()

    /**
     * The three touch listeners behave alike: a more transparent black while pressed, back to the
     * more opaque black on release or cancel.
     */
    View.OnTouchListener WebBackTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();

                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebBackTouchListener", "action = " + action);

                if(action == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0x7c000000);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(0xcc000000);
                }

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment WebBackTouchListener", e.getMessage(), e);
            }

            // Not consuming the event lets the matching click listener fire.
            return false;
        }
    };

    View.OnClickListener WebBackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebBackClickListener", "onClick");

                // Steps back through the WebView's own history.
                m_webWiki.goBack();

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment onCreate (rlMoreOptions onClick)", e.getMessage(), e);
            }
        }
    };

    View.OnTouchListener WebHomeTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();

                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebHomeTouchListener", "action = " + action);

                if(action == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0x7c000000);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(0xcc000000);
                }

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment WebHomeTouchListener", e.getMessage(), e);
            }

            return false;
        }
    };

    View.OnClickListener WebHomeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebHomeClickListener", "onClick");

                // Reloads the home page from m_wikiHomeUrl regardless of the current history
                // position.
                m_webWiki.loadUrl(m_wikiHomeUrl);

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment WebHomeClickListener", e.getMessage(), e);
            }
        }
    };

    View.OnTouchListener WebForwardTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            try {
                int action = event.getAction();

                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebForwardTouchListener", "action = " + action);

                if(action == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(0x7c000000);
                } else if(action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setBackgroundColor(0xcc000000);
                }

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment WebForwardTouchListener", e.getMessage(), e);
            }

            return false;
        }
    };

    View.OnClickListener WebForwardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                if(m_INFO) Log.i("com.velbelor.mprtrial:WikiFragment WebForwardClickListener", "onClick");

                // Steps forward through the WebView's own history.
                m_webWiki.goForward();

            } catch(Exception e) {
                if(m_ERROR) Log.e("com.velbelor.mprtrial:ERROR in WikiFragment WebForwardClickListener", e.getMessage(), e);
            }
        }
    };

}
