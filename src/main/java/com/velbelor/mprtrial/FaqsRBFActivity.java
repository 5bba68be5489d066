/*
 * Lists the FAQ questions in a ListView and shows the matching answer in a dialog when one is
 * tapped. The two string arrays are read once in completeActivityCreation and kept in fields that
 * the item click listener indexes by list position. The base class runs first, and the title is
 * set before the list is filled.
 */
package com.velbelor.mprtrial;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * FAQ screen, opened from the help list: one row per question; a tap shows its answer. Questions
 * and answers are two string arrays of the same length and order.
 */
public class FaqsRBFActivity extends RemixBrowsingFragmentActivity {

    /**
     * Filled in completeActivityCreation and read by the click listener.
     */
    private String[] m_faqQuestions;
    private String[] m_faqAnswers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            completeActivityCreation(savedInstanceState, R.layout.faqs, R.style.RegularTheme, 2131427349);
        } catch (Exception e) {
            Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " onCreate", e.getMessage(), e);
        }
    }

    @Override
    public void completeActivityCreation(Bundle savedInstanceState, int contentLayoutId, int regularTheme, int useSysWallpaperTheme) {
        super.completeActivityCreation(savedInstanceState, contentLayoutId, regularTheme, useSysWallpaperTheme);

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.faq);

        m_faqQuestions = getResources().getStringArray(R.array.faq_questions);
        m_faqAnswers = getResources().getStringArray(R.array.faq_answers);
        ListView lvFaqs = (ListView) findViewById(R.id.lvFaqs);
        // The adapter holds the questions in array order, so a list position is also the index
        // into both arrays.
        lvFaqs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, m_faqQuestions));
        lvFaqs.setOnItemClickListener(FaqItemClickListener);
    }

    @Override
    public void mediaServiceReady() {
    }

    @Override
    public void updateList() {
    }

    /**
     * As in the help list, while the main menu is open a tap only closes it.
     */
    public AdapterView.OnItemClickListener FaqItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A tap while the main menu is open only closes the menu and shows no answer.
            if (m_sdMainMenu.isOpened()) {
                m_sdMainMenu.animateClose();
            } else {
                try {
                    Log.i("com.velbelor.mprtrial:" + m_currentContext.getClass().getSimpleName() + " FaqItemClickListener", "faq list item click detected, position = " + position);
                    // If the answers array is shorter than the questions, the index throws and is
                    // logged below, and no dialog appears. The OK button has no listener and
                    // simply dismisses the dialog.
                    new AlertDialog.Builder(m_currentContext)
                            .setTitle(m_faqQuestions[position])
                            .setMessage(m_faqAnswers[position])
                            .setPositiveButton(R.string.dialog_ok, null)
                            .show();
                } catch (Exception e) {
                    Log.e("com.velbelor.mprtrial:ERROR in " + m_currentContext.getClass().getSimpleName() + " FaqItemClickListener", e.getMessage(), e);
                }
            }
        }
    };
}
