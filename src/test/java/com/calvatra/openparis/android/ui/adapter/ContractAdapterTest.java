/*
 * Checks which contracts ContractAdapter lists, leaving out the one stored as current in
 * OpenParisPrefs_. After each change of that preference, the test takes a fresh adapter from
 * ContractAdapter_.getInstance_ and calls init with a latitude and longitude. Rows are read back
 * through getView as the contractName text, in adapter order. Filtering finishes asynchronously,
 * so filter() waits for the Filter's callback before any row is read.
 */
package com.calvatra.openparis.android.ui.adapter;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Typeface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.TestApp;
import com.calvatra.openparis.android.model.Contract;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.calvatra.openparis.android.service.ContractService;
import com.calvatra.openparis.android.service.ContractService_;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The contract list, from the bike-share server or the stored contracts, as the adapter shows it. */
@RunWith(RobolectricTestRunner.class)
public class ContractAdapterTest {

	private Application app;
	private ContractAdapter adapter;

	@Test
	public void listsTheOtherContractsByNameWithFilterAndDistance() throws Exception {
		app = TestApp.fresh();
		ContractService service = ContractService_.getInstance_(app);
		List<Contract> served = new ArrayList<Contract>(service.retrieveContractsList());
		OpenParisPrefs_ prefs = new OpenParisPrefs_(app);

		// Another city is current: both served contracts, sorted; the server gives no coordinates, so no distance.
		prefs.currentContract().put("Toulouse");
		adapter = ContractAdapter_.getInstance_(app);
		// Runs a filter before any init, and the adapter is still empty afterwards.
		filter("x");
		assertEquals(0, adapter.getCount());
		adapter.init(served, 48.8534, 2.3688);
		assertEquals(asList("Lyon", "Paris"), rows());
		assertEquals("Velo'V", ((TextView) row(0).findViewById(R.id.contractCity)).getText().toString());

		// The stored contracts have coordinates: distance when a position is known, bold under 50 km.
		prefs.currentContract().put("Paris");
		adapter = ContractAdapter_.getInstance_(app);
		adapter.init(service.all(), 48.8534, 2.3688);
		// Lyon lies 391 km from the given point 48.8534, 2.3688; Paris is now current, so it is
		// left out.
		assertEquals(asList("Lyon (391 km)"), rows());
		assertEquals(Typeface.DEFAULT, name(0).getTypeface());
		prefs.currentContract().put("Lyon");
		adapter = ContractAdapter_.getInstance_(app);
		adapter.init(service.all(), 48.8534, 2.3688);
		assertEquals(asList("Paris (1 km)"), rows());
		assertEquals(Typeface.DEFAULT_BOLD, name(0).getTypeface());
		adapter = ContractAdapter_.getInstance_(app);
		// Passing -1, -1 as the position gives a row with no distance, the same as when no
		// position is known.
		adapter.init(service.all(), -1, -1);
		assertEquals(asList("Paris"), rows());

		// "AR" matches "Paris" whatever the case, and the match paints chars 1 to 3, the "ar", in
		// the ebiz colour.
		filter("AR");
		Spanned text = (Spanned) name(0).getText();
		ForegroundColorSpan span = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
		assertEquals(asList(1, 3, app.getColor(R.color.ebiz)), asList(text.getSpanStart(span), text.getSpanEnd(span),
				span.getForegroundColor()));
		filter("nantes");
		assertNull(adapter.getFirstResult());
	}

	private void filter(String text) throws InterruptedException {
		// A one-element array, because the lambda can only capture effectively final locals yet
		// must set the flag.
		final boolean[] done = { false };
		adapter.getFilter().filter(text, count -> done[0] = true);
		// Steps TestApp.run(10) up to 500 times, until the callback has fired; the assert then
		// fails the test if it never did.
		for (int i = 0; i < 500 && !done[0]; i++) {
			TestApp.run(10);
		}
		assertTrue(done[0]);
	}

	private View row(int position) {
		// Passes a null convertView, so the adapter has no old row to reuse and every call gives a
		// new view.
		return adapter.getView(position, null, new ListView(app));
	}

	private TextView name(int position) {
		return (TextView) row(position).findViewById(R.id.contractName);
	}

	private List<String> rows() {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			rows.add(name(i).getText().toString());
		}
		return rows;
	}
}
