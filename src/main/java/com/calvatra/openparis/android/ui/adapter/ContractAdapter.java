/*
 * Backs a searchable list of contracts: init loads a name-sorted copy without the contract named
 * in the currentContract preference, and getView shows each with its distance from a given
 * position, bold when near, and with the searched text colored. The Filter matches names by
 * case-insensitive substring on a worker thread and hands a new sorted list to publishResults on
 * the UI thread, which also stores the constraint that getView colors. getFirstResult gives the
 * top match of the current filter.
 */
package com.calvatra.openparis.android.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.calvatra.openparis.android.R;
import com.calvatra.openparis.android.model.Contract;
import com.calvatra.openparis.android.preference.OpenParisPrefs_;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@EBean
public class ContractAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<Contract> contracts;
    /**
     * The list the views show; the Filter replaces it whole, while init appends to it.
     */
    private List<Contract> filteredContracts = new ArrayList<Contract>();

    private double lat;
    private double lng;
    private CharSequence currentConstraint;

    /**
     * Set by the subclass; init reads it, so it must be in place before init is called.
     */
    @Pref
    OpenParisPrefs_ prefs;

    /**
     * Compared to the raw distance: 49.6 shows as "(50 km)" yet is bold, while exactly 50 is
     * plain.
     */
    private static final int MAX_DISTANCE_NEAR_CONTRACTS = 50;

    public ContractAdapter(Context context) {
        this.context = context;
    }

    public void init(List<Contract> contracts, double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
        // The copy keeps the caller's list untouched by the removal and sorting below.
        this.contracts = new ArrayList<Contract>(contracts);
        for (Contract contract : this.contracts) {
            // Only the first contract whose name equals the preference is removed; breaking right
            // after remove also keeps the loop from a ConcurrentModificationException.
            if (contract.getName().equals(prefs.currentContract().get())) {
                this.contracts.remove(contract);
                break;
            }
        }
        sortContracts(this.contracts);
        this.filteredContracts.addAll(this.contracts);
        notifyDataSetChanged();
    }

    private void sortContracts(List<Contract> contracts) {
        Collections.sort(contracts, new Comparator<Contract>() {
            public int compare(Contract c1, Contract c2) {
                // Uses String.compareTo, so uppercase names sort before lowercase ones.
                return c1.getName().compareTo(c2.getName());
            }
        });
    }

    @Override
    public int getCount() {
        return filteredContracts.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredContracts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = View.inflate(context, R.layout.adapter_contract_list, null);
        }

        Contract contract = filteredContracts.get(position);
        TextView contractNameTextView = (TextView) view.findViewById(R.id.contractName);
        TextView contractCityTextView = (TextView) view.findViewById(R.id.contractCity);
        CharSequence contractName = contract.getName();

        // A value of -1 for lat or lng means no known position, and a distance of -1 means the
        // contract has none, so no distance is shown and the name stays in the plain typeface.
        contractNameTextView.setTypeface(Typeface.DEFAULT);
        if (lat != -1 && lng != -1) {
            double distanceToContract = contract.getDistanceToContract(lat, lng);
            if (distanceToContract != -1) {
                // Math.round turns 12.6 into 13, giving the name followed by " (13 km)"; the
                // suffix is part of the text the search highlight looks in.
                contractName = contractName + " (" + Math.round(distanceToContract) + " km)";

                if (distanceToContract < MAX_DISTANCE_NEAR_CONTRACTS) {
                    contractNameTextView.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    contractNameTextView.setTypeface(Typeface.DEFAULT);
                }
            }
        }

        if (!TextUtils.isEmpty(currentConstraint)) {
            contractName = colorSearchedSubstring(contractName);
        }

        contractNameTextView.setText(contractName);
        contractCityTextView.setText(contract.getCommercial_name());

        return view;
    }

    private CharSequence colorSearchedSubstring(CharSequence text) {
        // Both sides are lowercased with the default locale so case is ignored, while the span
        // keeps the original letters. Only the first match is colored: for "Paris" and constraint
        // "ar", index is 1 and the span covers 1 to 3.
        int index = text.toString().toLowerCase().indexOf(currentConstraint.toString().toLowerCase());

        if (index != -1) {
            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.ebiz));
            spannableString.setSpan(foregroundColorSpan, index, index + currentConstraint.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            return spannableString;
        }

        return text;
    }

    private Filter filter = new Filter() {

        private Locale locale = Locale.getDefault();

        @Override
        protected void publishResults(CharSequence constraint, FilterResults filterResults) {
            // Runs on the UI thread, so the constraint and list that getView reads change together
            // before the refresh.
            currentConstraint = constraint;
            filteredContracts = (List<Contract>)filterResults.values;
            notifyDataSetChanged();
        }

        @Override
        protected FilterResults performFiltering(CharSequence filter) {
            FilterResults filterResults = new FilterResults();
            List<Contract> stagingFilteredContracts = new ArrayList<Contract>();

            if (contracts == null) {
                filterResults.count = 0;
                filterResults.values = stagingFilteredContracts;

            } else {
                if (TextUtils.isEmpty(filter)) {
                    stagingFilteredContracts.addAll(contracts);

                } else {
                    String filterString = filter.toString().toLowerCase(locale);

                    for (Contract contract : contracts) {
                        if (contract.getName().toLowerCase(locale).contains(filterString)) {
                            stagingFilteredContracts.add(contract);
                        }
                    }
                }
                sortContracts(stagingFilteredContracts);
                filterResults.count = stagingFilteredContracts.size();
                filterResults.values = stagingFilteredContracts;
            }

            return filterResults;
        }
    };

    @Override
    public Filter getFilter() {
        return filter;
    }

    public Contract getFirstResult() {
        // Null when nothing matches the current filter or nothing is loaded.
        return filteredContracts.size() > 0 ? filteredContracts.get(0) : null;
    }
}
