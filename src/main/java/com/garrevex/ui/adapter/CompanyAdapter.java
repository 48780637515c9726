/*
 * Lists companies with a one-letter badge, the name and a formatted address, and filters them by
 * name prefix. The full list stays in companies, and visibleCompanies holds what is on screen. The
 * Filter builds a new list off the main thread, and publishResults swaps it in and redraws. Row
 * taps and filter passes that find nothing are reported through CompanyClickListener. Taps are
 * looked up in visibleCompanies, so they follow the filtered list.
 */
package com.garrevex.ui.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrevex.R;
import com.garrevex.model.Company;
import com.garrevex.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends RecyclerView.Adapter<CompanyAdapter.CompanyViewHolder> implements Filterable {
    private final CompanyClickListener listener;
    private final List<Company> companies;
    /**
     * Badge backgrounds, picked in turn by row position.
     */
    private final int[] logoColors = {R.drawable.company_circle_1, R.drawable.company_circle_2, R.drawable.company_circle_3};
    /**
     * Starts as the same object as companies and is replaced by each filter result rather than
     * edited.
     */
    private List<Company> visibleCompanies;

    public CompanyAdapter(Context context, List<Company> companies, CompanyClickListener listener) {
        this.listener = listener;
        this.companies = companies;
        this.visibleCompanies = companies;
    }

    @Override
    public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.company_name_row, parent, false);
        return new CompanyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CompanyViewHolder holder, int position) {
        Company company = visibleCompanies.get(position);
        // The badge text is the first character of the name in upper case.
        holder.logoText.setText(company.name.substring(0, 1).toUpperCase());
        // Position 4 gives 4 % 3 = 1, so company_circle_2. The index is the shown position, so a
        // company's badge color can change after filtering.
        holder.logoText.setBackgroundResource(logoColors[position % logoColors.length]);
        holder.nameText.setText(company.name);
        holder.addressText.setText(formatAddress(company));
    }

    @Override
    public int getItemCount() {
        return visibleCompanies.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                String query = constraint.toString();
                // An empty query restores the full list. Otherwise names must start with the
                // query, ignoring case, so "ac" keeps "Acme" but not "Pacific". This runs on a
                // background thread, so the shown list is left to publishResults.
                List<Company> found;
                if (query.isEmpty()) {
                    found = companies;
                } else {
                    List<Company> filtered = new ArrayList<>();
                    for (Company c : companies) {
                        if (c.name.toLowerCase().startsWith(query.toLowerCase())) filtered.add(c);
                    }
                    found = filtered;
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                visibleCompanies = (ArrayList<Company>) results.values;
                notifyDataSetChanged();
                // The listener hears only about empty results; a non-empty result just redraws.
                if (visibleCompanies.isEmpty()) {
                    listener.onFilterEmpty();
                }
            }
        };
    }

    /**
     * Builds two lines: the first address line from CommonUtils.toTitleCase, then the city, state
     * and ZIP. A comma goes before the state only when a city is set, and before the ZIP only when
     * a state is set. With all three set, the second line reads "City, ST, zip", and with only a
     * state and a ZIP it reads "ST, zip".
     */
    private String formatAddress(Company company) {
        String address = CommonUtils.toTitleCase(company.address1) + "\n";
        address += !TextUtils.isEmpty(company.city) ? CommonUtils.toTitleCase(company.city) : "";
        address += !TextUtils.isEmpty(company.state) ? (!TextUtils.isEmpty(company.city) ? ", " : "") + company.state.toUpperCase() : "";
        address += !TextUtils.isEmpty(company.zip) ? (!TextUtils.isEmpty(company.state) ? ", " : "") + company.zip : "";
        return address;
    }

    /**
     * Holds the three text views of a row and sends a tap on the whole row to the listener.
     */
    class CompanyViewHolder extends RecyclerView.ViewHolder {
        private final TextView logoText;
        private final TextView nameText;
        private final TextView addressText;

        CompanyViewHolder(View itemView) {
            super(itemView);
            logoText = itemView.findViewById(R.id.logoText);
            nameText = itemView.findViewById(R.id.companyNameText);
            addressText = itemView.findViewById(R.id.addressText);
            // getAdapterPosition is read when the tap happens, so the company matches the row's
            // current place in visibleCompanies, not the position it was bound at.
            itemView.setOnClickListener(v -> listener.onCompanySelected(visibleCompanies.get(CompanyViewHolder.this.getAdapterPosition())));
        }
    }

    /**
     * Callbacks from this adapter: a tapped company, and a filter pass that matched nothing.
     */
    public interface CompanyClickListener {
        void onCompanySelected(Company company);

        void onFilterEmpty();
    }
}
