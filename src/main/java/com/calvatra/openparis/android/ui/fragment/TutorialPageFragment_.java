/*
 * Subclasses TutorialPageFragment with the same hooks: init_ before the base onCreate,
 * afterSetContentView_ after the base onViewCreated, and the view from the base onCreateView kept
 * in contentView_. findViewById searches that view and returns null before it exists.
 * builder().build() gives a fragment with an empty argument Bundle.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class TutorialPageFragment_
    extends TutorialPageFragment
{

    private View contentView_;

    private void init_(Bundle savedInstanceState) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init_ runs before super.onCreate so anything it set up would be ready for the base
        // class; it is empty here.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    private void afterSetContentView_() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // @EFragment gives no layout: the page is the one the base class builds for pagePosition.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        return contentView_;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        afterSetContentView_();
    }

    public View findViewById(int id) {
        return (contentView_ == null)?null:contentView_.findViewById(id) ;
    }

    public static TutorialPageFragment_.FragmentBuilder_ builder() {
        return new TutorialPageFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_ {

        private Bundle args_;

        private FragmentBuilder_() {
            args_ = new Bundle();
        }

        /**
         * pagePosition is no argument: call setPagePosition on the result.
         */
        public TutorialPageFragment build() {
            TutorialPageFragment_ fragment_ = new TutorialPageFragment_();
            fragment_.setArguments(args_);
            return fragment_;
        }

    }

}
