/*
 * Builds one page of a four-page tutorial. The page index chosen through setPagePosition decides
 * in onCreateView which layout is inflated and which string resources fill its text views, most of
 * them parsed as HTML. The index is written to the saved-instance bundle and read back in
 * onCreate, so a re-created fragment shows the same page. The first page also formats icon
 * placeholder expressions into two of its text blocks, then swaps each occurrence for a drawable
 * through replaceExpressionByIcon.
 */
package com.calvatra.openparis.android.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.calvatra.openparis.android.R;
import com.googlecode.androidannotations.annotations.EFragment;

@EFragment
public class TutorialPageFragment extends Fragment {

	/**
	 * Bundle key under which the page index survives re-creation.
	 */
	private static final String PAGE_POSITION_KEY = "pagePosition";
	/**
	 * Page index from 0 to 3. It defaults to 0 when neither the setter nor a saved bundle provides
	 * one.
	 */
	private int pagePosition;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Saved state wins over any value set before re-creation; without a bundle the field keeps
		// what setPagePosition stored.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(PAGE_POSITION_KEY)) {
			pagePosition = savedInstanceState.getInt(PAGE_POSITION_KEY);
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		View returnValue = null;
		switch (pagePosition) {
		case 0:
			returnValue = createPage0(inflater);
			break;
		case 1:
			returnValue = createPage1(inflater);
			break;
		case 2:
			returnValue = createPage2(inflater);
			break;
		case 3:
			returnValue = createPage3(inflater);
			break;
		// Any index outside 0 to 3 falls back to the base implementation, which provides no view.
		default:
			returnValue = super.onCreateView(inflater, container,
					savedInstanceState);
		}

		return returnValue;
	}

	private View createPage0(final LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.view_tutorial_0, null);

		TextView titleTextView = (TextView) view
				.findViewById(R.id.tuto0_header_textview);
		TextView bloc1TextView = (TextView) view
				.findViewById(R.id.tuto0_bloc1_textview);
		TextView bloc2TextView = (TextView) view
				.findViewById(R.id.tuto0_bloc2_textview);
		TextView bloc3TextView = (TextView) view
				.findViewById(R.id.tuto0_bloc3_textview);
		TextView bloc4TextView = (TextView) view
				.findViewById(R.id.tuto0_bloc4_textview);

		// Each placeholder expression is paired with the drawable that replaces it below.
		final String busExpression = getString(R.string.busIconExpression);
		final int busIconResourceId = R.drawable.ic_bus_unknown;

		final String subwayExpression = getString(R.string.subwayIconExpression);
		final int subwayIconResourceId = R.drawable.ic_metro;

		final String rerExpression = getString(R.string.rerIconExpression);
		final int rerIconResourceId = R.drawable.ic_rer;

		final String tramExpression = getString(R.string.tramIconExpression);
		final int tramIconResourceId = R.drawable.ic_tram;

		titleTextView.setText(Html.fromHtml(getString(R.string.tuto0_title)));

		// The expressions are passed as format arguments so that, once the HTML is parsed, their
		// text can be found in the view and replaced by icons.
		bloc1TextView.setText(Html.fromHtml(getString(R.string.tuto0_bloc1,
				busExpression, subwayExpression, rerExpression, tramExpression)));

		bloc2TextView.setText(Html.fromHtml(getString(R.string.tuto0_bloc2,
				busExpression, subwayExpression, rerExpression, tramExpression)));

		bloc3TextView.setText(Html.fromHtml(getString(R.string.tuto0_bloc3)));
		bloc4TextView.setText(Html.fromHtml(getString(R.string.tuto0_bloc4)));

		// Replacement must come after setText, since it searches the text already shown. Only
		// blocks 1 and 2 receive the expressions, so blocks 3 and 4 are not scanned.
		replaceExpressionByIcon(bloc1TextView, busExpression, busIconResourceId);
		replaceExpressionByIcon(bloc1TextView, subwayExpression,
				subwayIconResourceId);
		replaceExpressionByIcon(bloc1TextView, rerExpression,
				rerIconResourceId);
		replaceExpressionByIcon(bloc1TextView, tramExpression,
				tramIconResourceId);

		replaceExpressionByIcon(bloc2TextView, busExpression, busIconResourceId);
		replaceExpressionByIcon(bloc2TextView, subwayExpression,
				subwayIconResourceId);
		replaceExpressionByIcon(bloc2TextView, rerExpression,
				rerIconResourceId);
		replaceExpressionByIcon(bloc2TextView, tramExpression,
				tramIconResourceId);

		return view;
	}

	/**
	 * Replaces every occurrence of the expression in the text view by the
	 * given drawable icon, one occurrence per recursive call.
	 */
	private void replaceExpressionByIcon(final TextView textView,
			final String expression, final int resourceId) {
		String text = textView.getText().toString();
		if (text.contains(expression)) {
			// Building from the current CharSequence rather than the plain string keeps spans
			// already present, such as HTML styling and icons placed by earlier calls.
			SpannableStringBuilder ssb = new SpannableStringBuilder(textView.getText());
			final int indexOf = text.indexOf(expression);
			ImageSpan img = new ImageSpan(getActivity(), resourceId,
					ImageSpan.ALIGN_BOTTOM);
			// Example: an expression of length 6 at index 10 turns characters 10 to 15 into one
			// space at index 10. The image span covers only that character, 10 to 11, and later
			// text shifts left by 5.
			ssb.replace(indexOf, indexOf + expression.length(), " ");
			ssb.setSpan(img, indexOf, indexOf + 1,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			textView.setText(ssb, BufferType.SPANNABLE);
			// Each call removes one occurrence, so the recursion ends once the text no longer
			// contains the expression; its depth equals the number of occurrences.
			replaceExpressionByIcon(textView, expression, resourceId);
		}
	}

	private View createPage1(final LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.view_tutorial_1, null);

		TextView titleTextView = (TextView) view
				.findViewById(R.id.tuto1_header_textview);
		TextView bloc1TextView = (TextView) view
				.findViewById(R.id.tuto1_bloc1_textview);
		TextView bloc2TextView = (TextView) view
				.findViewById(R.id.tuto1_bloc2_textview);
		TextView bloc3TextView = (TextView) view
				.findViewById(R.id.tuto1_bloc3_textview);
		TextView bloc4TextView = (TextView) view
				.findViewById(R.id.tuto1_bloc4_textview);
		TextView bloc5TextView = (TextView) view
				.findViewById(R.id.tuto1_bloc5_textview);

		titleTextView.setText(Html.fromHtml(getString(R.string.tuto1_title)));
		bloc1TextView.setText(Html.fromHtml(getString(R.string.tuto1_bloc1)));
		bloc2TextView.setText(Html.fromHtml(getString(R.string.tuto1_bloc2)));
		bloc3TextView.setText(Html.fromHtml(getString(R.string.tuto1_bloc3)));
		bloc4TextView.setText(Html.fromHtml(getString(R.string.tuto1_bloc4)));
		bloc5TextView.setText(Html.fromHtml(getString(R.string.tuto1_bloc5)));

		return view;
	}

	private View createPage2(final LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.view_tutorial_2, null);

		TextView titleTextView = (TextView) view
				.findViewById(R.id.tuto2_header_textview);
		TextView bloc1TextView = (TextView) view
				.findViewById(R.id.tuto2_bloc1_textview);
		TextView bloc2TextView = (TextView) view
				.findViewById(R.id.tuto2_bloc2_textview);
		TextView title2TextView = (TextView) view
				.findViewById(R.id.tuto2_title2_textview);
		TextView bloc3TextView = (TextView) view
				.findViewById(R.id.tuto2_bloc3_textview);
		TextView bloc4TextView = (TextView) view
				.findViewById(R.id.tuto2_bloc4_textview);

		titleTextView.setText(Html.fromHtml(getString(R.string.tuto2_title)));
		bloc1TextView.setText(Html.fromHtml(getString(R.string.tuto2_bloc1)));
		bloc2TextView.setText(Html.fromHtml(getString(R.string.tuto2_bloc2)));
		// This title is set as plain text, so any markup in the string is shown as written.
		title2TextView.setText(getString(R.string.tuto2_title2));
		bloc3TextView.setText(Html.fromHtml(getString(R.string.tuto2_bloc3)));
		bloc4TextView.setText(Html.fromHtml(getString(R.string.tuto2_bloc4)));

		return view;
	}

	private View createPage3(final LayoutInflater inflater) {
		final View view = inflater.inflate(R.layout.view_tutorial_3, null);

		TextView titleTextView = (TextView) view
				.findViewById(R.id.tuto3_header_textview);
		TextView bloc1TextView = (TextView) view
				.findViewById(R.id.tuto3_bloc1_textview);
		TextView bloc2TextView = (TextView) view
				.findViewById(R.id.tuto3_bloc2_textview);
		TextView bloc3TextView = (TextView) view
				.findViewById(R.id.tuto3_bloc3_textview);

		titleTextView.setText(Html.fromHtml(getString(R.string.tuto3_title)));
		bloc1TextView.setText(Html.fromHtml(getString(R.string.tuto3_bloc1)));
		bloc2TextView.setText(Html.fromHtml(getString(R.string.tuto3_bloc2)));
		bloc3TextView.setText(Html.fromHtml(getString(R.string.tuto3_bloc3)));

		return view;
	}

	public int getPagePosition() {
		return pagePosition;
	}

	/**
	 * Takes effect at the next onCreateView; a saved bundle restored in onCreate overrides it.
	 */
	public void setPagePosition(final int pagePosition) {
		this.pagePosition = pagePosition;
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored here so onCreate can restore the page after the fragment is re-created.
		outState.putInt(PAGE_POSITION_KEY, pagePosition);
	}
}
