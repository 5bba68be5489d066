/*
 * Parses a downloaded lyrics page and passes the result to a LyricsRBFActivity for display.
 * handleResult takes the page text and looks for one of two markers: the 'LYRICBOX' element or an
 * escaped lyrics tag. It then cuts out the text between that marker and its closing token. It
 * makes up to two passes, each searching after the previous match, and any candidate longer than
 * the minimum length ends the search. The chosen HTML, either lyrics or a not-found message, goes
 * to displayLyrics on the UI thread with a flag saying which it is.
 */
package com.velbelor.mprtrial;

import android.content.Context;
import android.text.Html;
import android.util.Log;

import java.util.Locale;

public class LyricsHTTPTask extends HTTPAsyncTask
{

    /**
     * Activity that owns the task; handleResult reads string resources from it and casts it to
     * LyricsRBFActivity to show the result.
     */
    private Context context;
    /**
     * Number of passes over the page; each pass looks for a marker after the one the previous pass
     * found.
     */
    private final int MAX_NUMBER_LYRIC_ATTEMPTS = 2;
    /**
     * A cut-out section counts as lyrics only if it is strictly longer than this many characters.
     */
    private final int MIN_LYRIC_GOOD_LENGTH = 20;

    public LyricsHTTPTask(Context activity)
    {
        super();
        context = activity;
    }

    @Override
    public void handleResult(String pResultString)
    {
        Log.i("com.velbelor.mprtrial:LyricsHTTPTask handleResult", "beginning");
        final String resultString = pResultString;
        // Default HTML result, three resource strings separated by blank lines. It stays unless a
        // pass accepts lyrics, so a null page or an exception during parsing still shows this
        // message.
        String lyricsFinal = context.getResources().getString(R.string.lyric_not_found) + "<br /><br />" + context.getResources().getString(R.string.lyric_sorry) + "<br /><br />" + context.getResources().getString(R.string.lyric_librarian);
        boolean isLyrics = false;
        try {
            if (resultString != null) {
                int numAttempts = 0;
                int lastPos = 0;
                while (numAttempts < MAX_NUMBER_LYRIC_ATTEMPTS) {
                    numAttempts++;
                    int startPos = lastPos + 1;    //  Go to next character
                    String lyrics = "";
                    Log.i("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "numAttempts = " + numAttempts + ", startPos = " + startPos);
                    boolean alternateLyricFormat = false;
                    String startPrefixStr = "'LYRICBOX'";
                    // The marker is matched against an upper-cased copy of the page, so case is
                    // ignored; the LYRICBOX form is tried before the escaped tag form.
                    int lyricsPrestartPos = resultString.toUpperCase(Locale.US).indexOf(startPrefixStr, startPos);
                    Log.i("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "lyricsPrestartPos 1 = " + lyricsPrestartPos);
                    // Falls back to the escaped tag form; alternateLyricFormat records which
                    // offsets and closing token apply further down.
                    if (lyricsPrestartPos < 0) {
                        startPrefixStr = "&lt;LYRICS&gt;".toUpperCase(Locale.US);
                        lyricsPrestartPos = resultString.toUpperCase(Locale.US).indexOf(startPrefixStr, startPos);
                        alternateLyricFormat = true;
                    }
                    Log.i("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "lyricsPrestartPos 2 = " + lyricsPrestartPos);
                    if (lyricsPrestartPos >= 0) {
                        lastPos = lyricsPrestartPos;    //  Next loop searches after this match
                        // Takes the rest of the page starting one past the marker's first
                        // character and trims it; every later position is an offset into this
                        // tail, not into the page.
                        String lyricStrToEndOfDoc = Utilities.mid(resultString, lyricsPrestartPos + 1, resultString.length() - lyricsPrestartPos);
                        lyricStrToEndOfDoc = lyricStrToEndOfDoc.trim();
                        if (!lyricStrToEndOfDoc.equals("")) {
                            String strBeforeLyrics;
                            int lyricsStartPos;
                            // In the box format the lyrics follow the first </div> after the
                            // marker. If function() appears within the next 100 characters, they
                            // follow the first </script> instead.
                            if (!alternateLyricFormat) {
                                strBeforeLyrics = "</DIV>";
                                lyricsStartPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf(strBeforeLyrics);
                                if (lyricsStartPos >= 0) {
                                    String scriptBeforeLyrics = Utilities.mid(lyricStrToEndOfDoc, lyricsStartPos + strBeforeLyrics.length(), 100);
                                    int scriptBeforeLyricsPos = scriptBeforeLyrics.indexOf("function()", 0);
                                    if (scriptBeforeLyricsPos >= 0) {
                                        strBeforeLyrics = "</SCRIPT>";
                                        lyricsStartPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf(strBeforeLyrics);
                                    }
                                }
                            }
                            else {
                                // In the escaped format the lyrics start at the length of the
                                // upper-cased opening tag, 14 characters into the tail, with no
                                // extra token to skip.
                                strBeforeLyrics = "";
                                lyricsStartPos = startPrefixStr.length();
                            }

                            if (lyricsStartPos >= 0) {
                                int lyricsEndPos;
                                if (!alternateLyricFormat) {
                                    // The box format ends at the first HTML comment opener in the
                                    // tail; the escaped format ends at the escaped closing tag.
                                    lyricsEndPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf("<!--");
                                }
                                else {
                                    lyricsEndPos = lyricStrToEndOfDoc.toUpperCase(Locale.US).indexOf("&lt;/LYRICS&gt;".toUpperCase(Locale.US));
                                }

                                if (lyricsEndPos >= 0) {
                                    if (lyricsEndPos >= lyricsStartPos) {
                                        // The length is the end offset minus the start of the text
                                        // after the skipped token. For example, </DIV> found at 30
                                        // starts the text at 36, and <!-- at 200 gives 164
                                        // characters.
                                        lyrics = Utilities.mid(lyricStrToEndOfDoc, lyricsStartPos + strBeforeLyrics.length(), lyricsEndPos - (lyricsStartPos + strBeforeLyrics.length()));
                                        if (lyrics.length() > MIN_LYRIC_GOOD_LENGTH) {
                                            Boolean lyricsSiteHavingIssues = false;
                                            try {
                                                // Converts the fragment to plain text only to search
                                                // for the words lyrics plugin in any case. If the
                                                // conversion throws, the flag stays false and the
                                                // fragment is accepted.
                                                String lyricsStrTemp = Html.fromHtml(lyrics).toString();
                                                lyricsSiteHavingIssues = lyricsStrTemp.toUpperCase(Locale.US).contains("LYRICS PLUGIN");
                                            }
                                            catch (Exception e) {
                                            }
                                            if (!lyricsSiteHavingIssues) {
                                                // Keeps the raw HTML fragment, appends an empty
                                                // paragraph after it, and marks the result as real
                                                // lyrics.
                                                lyricsFinal = lyrics + "<p>&nbsp;</p>";
                                                isLyrics = true;
                                            }
                                            else {
                                                Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 107");
                                            }
                                        }
                                        else {
                                            Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 106");
                                        }
                                    }
                                    else {
                                        Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 105");
                                    }
                                }
                                else {
                                    Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 104");
                                }
                            }
                            else {
                                Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 103");
                            }
                        }
                        else {
                            Log.w("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "Unable to parse lyrics - code 102");
                        }
                    }

                    Log.i("com.velbelor.mprtrial:LyricsHTTPTask.handleResult", "lyrics.length() = " + lyrics.length() + ", lastPos = " + lastPos);
                    // Any candidate over the minimum length ends the loop, including one just
                    // rejected for the plugin text. A second pass therefore runs only after a
                    // short or missing candidate.
                    if (lyrics.length() > MIN_LYRIC_GOOD_LENGTH) {
                        numAttempts = 2;    //  End loop
                    }
                }   //  while (numAttempts < MAX_NUMBER_LYRIC_ATTEMPTS)
            }
        }
        catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in LyricsHTTPTask handleResult", e.getMessage(), e);
        }
        // Final copies are needed because the anonymous Runnable can capture only final or
        // effectively final locals.
        final String lyricsForDisplay = lyricsFinal;
        final boolean isLyricsForDisplay = isLyrics;
        // runOnUiThread runs displayLyrics on the UI thread whatever thread called handleResult.
        // If the context is not a LyricsRBFActivity, the cast fails and the error is only logged.
        try {
            ((LyricsRBFActivity) context).runOnUiThread(new Runnable() {
                public void run() {
                    ((LyricsRBFActivity) context).displayLyrics(lyricsForDisplay, isLyricsForDisplay);
                }
            });
        }
        catch (Exception e) {
            Log.e("com.velbelor.mprtrial:LyricsHTTPTask handleResult", e.getMessage(), e);
        }
    }	//  public void handleResult(String pResultString)
}
