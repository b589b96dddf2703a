/*
 * Draws a pinned initial-letter header over a list. After inflating its own layout it attaches a
 * scroll listener to the RecyclerView passed to setRecyclerView, and every scroll runs
 * updateSectionTitle. That method compares the section_title text of the first two attached rows
 * and shows the pinned header with the first row's initial. Where the two initials differ, it
 * hands over to the rows' own titles so the outgoing one fades as it scrolls away.
 */
package com.mivolia.musiccutter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivolia.musiccutter.R;

public class IndexLayoutManager extends FrameLayout {

    private TextView sectionTitle;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView recyclerView;

    public IndexLayoutManager(Context context) {
        super(context);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public IndexLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        LayoutInflater.from(getContext()).inflate(R.layout.adapter_contact_internal_index,
                this, true);

        // setRecyclerView must come after this, because it registers this listener and updates
        // sectionTitle, and both fields are null until inflation finishes.
        scrollListener = getListener();
        sectionTitle = findViewById(R.id.section_title);
    }

    public void setRecyclerView(RecyclerView recyView) {
        recyclerView = recyView;
        recyclerView.addOnScrollListener(scrollListener);
        // Runs once with no scroll delta, so neither direction branch applies; with more than two
        // rows attached, the header just shows the top row's initial.
        updateSectionTitle(recyclerView, 0, 0);
    }

    @NonNull
    private RecyclerView.OnScrollListener getListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateSectionTitle(recyclerView, dx, dy);
            }
        };
    }

    private boolean hasDifferentInitials(TextView previous, TextView next) {
        CharSequence beginningOfPrevious = previous.getText();
        CharSequence beginningOfNext = next.getText();
        // Returns false when either text is empty, so a row without a title never counts as a
        // section boundary.
        return !TextUtils.isEmpty(beginningOfPrevious) && !TextUtils.isEmpty(beginningOfNext) && !sameLetterIgnoreCase(beginningOfPrevious.charAt(0), beginningOfNext.charAt(0));
    }

    private boolean sameLetterIgnoreCase(char firstLetter, char secondLetter) {
        return Character.toLowerCase(firstLetter) == Character.toLowerCase(secondLetter);
    }

    /**
     * Re-anchors the layout manager on the topmost attached row at its current top offset. The
     * field's layout manager must be a LinearLayoutManager or the cast fails.
     */
    private void alignToFirstChild(RecyclerView recyclerView) {
        View viewAtTopOfRecyclerView = recyclerView.getChildAt(0);
        int adapterPositionOfTopView = recyclerView.getChildAdapterPosition(viewAtTopOfRecyclerView);
        LinearLayoutManager myLayoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        myLayoutManager.scrollToPositionWithOffset(adapterPositionOfTopView, viewAtTopOfRecyclerView.getTop());
    }

    public void updateSectionTitle(RecyclerView recyclerView, float dx, float dy) {
        // With no list set, or two or fewer rows attached, the header is set to GONE and nothing
        // else changes.
        if (this.recyclerView == null || this.recyclerView.getChildCount() <= 2) {
            hideTitle();
            return;

        }

        showTitle();
        alignToFirstChild(recyclerView);

        View initialView = this.recyclerView.getChildAt(0);
        View nextView = this.recyclerView.getChildAt(1);

        TextView currentTitle = initialView.findViewById(R.id.section_title);
        TextView nextTitle = nextView.findViewById(R.id.section_title);

        int numberOfItems = this.recyclerView.getChildCount();
        int initialViewIndex = this.recyclerView.getChildAdapterPosition(initialView);

        int beginningIndex = initialViewIndex + 1;
        int terminatingIndex = numberOfItems + initialViewIndex;

        // Shows the uppercased first character of the top row's title, or a space when that title
        // is empty.
        sectionTitle.setText(String.valueOf(getInitial(currentTitle)).toUpperCase());
        sectionTitle.setVisibility(VISIBLE);

        currentTitle.setAlpha(1);

        // Positive dy: if the top two rows start with different letters, the pinned header steps
        // aside and both rows show their own titles; otherwise the row title is hidden under the
        // pinned header.
        if (dy > 0) {
            if (beginningIndex <= terminatingIndex) {
                if (hasDifferentInitials(currentTitle, nextTitle)) {
                    sectionTitle.setVisibility(INVISIBLE);

                    currentTitle.setVisibility(VISIBLE);
                    // Fades the outgoing title as its row leaves: a row 30 px above the top with a
                    // 60 px title gets alpha 1 - 30/60 = 0.5.
                    currentTitle.setAlpha(1 - Math.abs(initialView.getY()) / currentTitle.getHeight());

                    nextTitle.setVisibility(VISIBLE);
                } else {
                    currentTitle.setVisibility(INVISIBLE);
                    sectionTitle.setVisibility(VISIBLE);
                }
            }
        } else if (dy < 0) {
            if (beginningIndex <= terminatingIndex) {
                currentTitle.setVisibility(INVISIBLE);
                // Negative dy: the next row's title is hidden whenever the initials are not
                // different, which includes an empty title. Only at a real boundary are both row
                // titles shown, with the top one faded.
                if ((!hasDifferentInitials(currentTitle, nextTitle) && getInitial(currentTitle) == getInitial(nextTitle)) || !hasDifferentInitials(currentTitle, nextTitle)) {
                    nextTitle.setVisibility(INVISIBLE);
                } else {
                    sectionTitle.setVisibility(INVISIBLE);

                    currentTitle.setVisibility(VISIBLE);
                    currentTitle.setAlpha(1 - Math.abs(initialView.getY() / currentTitle.getHeight()));

                    nextTitle.setVisibility(VISIBLE);
                }
            }
        }


        // Whenever the pinned header ends up visible, including when dy is 0, the top row's own
        // title is hidden so the letter is not drawn twice.
        if (sectionTitle.getVisibility() == View.VISIBLE) {
            currentTitle.setVisibility(INVISIBLE);
        }
    }

    private char getInitial(TextView textView) {
        CharSequence text = textView.getText();
        return !TextUtils.isEmpty(text) && text.length() > 0 ? text.charAt(0) : ' ';
    }

    public void showTitle() {
        sectionTitle.setVisibility(VISIBLE);
    }

    public void hideTitle() {
        sectionTitle.setVisibility(GONE);
    }
}
