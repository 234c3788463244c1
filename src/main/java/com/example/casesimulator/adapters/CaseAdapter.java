/*
 * Displays the non-rewarded cases in a RecyclerView in ascending price order, while rewarded cases
 * go into a separate pool that is never bound to a row and is reachable only through
 * getRandomRewarded. Each bound row gets a label derived from the asset file name, a FREE or
 * dollar price, a lock icon decided against the cached balance, and the case image loaded by Glide
 * from the app's assets/cases folder. refreshCases re-reads the balance from SharedPreferences and
 * rebinds every row, so it must be called after the balance changes for the lock icons to follow.
 */
package com.example.casesimulator.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.casesimulator.R;
import com.example.casesimulator.helpers.CaseDetails;
import com.example.casesimulator.helpers.Constants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class CaseAdapter extends RecyclerView.Adapter<CaseAdapter.CaseHolder> {

    public interface CaseAdapterClickListener {
        void clicked(String caseName, int type, int price);
    }


    /**
     * Rows to show, sorted by price; getItemCount and every bind index into this list.
     */
    private ArrayList<CaseDetails> mDataset;
    private ArrayList<CaseDetails> mDatasetRewarded;
    private Context mContext;

    private CaseAdapterClickListener mListener;
    private boolean showRewarded = false;
    /**
     * Balance the lock icons are compared against; set by the constructor and replaced only by
     * refreshCases.
     */
    private float myBalance = 0;

    public CaseAdapter(ArrayList<CaseDetails> dataset, Context context, CaseAdapterClickListener listener, float myBalance) {
        mDataset = new ArrayList<>();
        mDatasetRewarded = new ArrayList<>();
        this.myBalance = myBalance;

        // Rewarded cases are kept apart from the displayed list
        for (int i = 0; i < dataset.size(); i++) {
            if (dataset.get(i).type == CaseDetails.REWARDED) {
                mDatasetRewarded.add(dataset.get(i));
            } else {
                mDataset.add(dataset.get(i));
            }
        }


        // Ascending by price; Collections.sort is stable, so cases with equal prices keep their
        // input order.
        Collections.sort(mDataset, (k1, k2) -> Integer.compare(k1.price, k2.price));

        mContext = context;
        mListener = listener;
    }

    /**
     * Reads the balance stored under balance_key, defaulting to 0 when none is saved, then rebinds
     * all rows.
     */
    public void refreshCases() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
        myBalance = sharedPreferences.getFloat("balance_key", 0);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.case_container, parent, false);
        return new CaseHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull CaseHolder holder, int position) {
        // Captured at bind time and used by the click listener below to look up the clicked case.
        final int truePosition = holder.getAdapterPosition();
        // Strip the file extension and anything after "case"
        String caseNameTemp = mDataset.get(position).caseName.substring(0, mDataset.get(position).caseName.length() - 4);
        StringBuilder caseName = new StringBuilder();
        if (caseNameTemp.contains("case_"))
            caseName.append(caseNameTemp.substring(0, caseNameTemp.indexOf("case_") + "case".length()));
        else
            caseName.append(caseNameTemp);
        caseName = new StringBuilder(caseName.toString().replace("_", " "));


        holder.textView.setText(caseName.toString());
        holder.textView.setTypeface(Constants.getInstance().mFont1);
        holder.priceTextView.setText(mDataset.get(position).type == CaseDetails.FREE ? "FREE" : (mDataset.get(position).type == CaseDetails.REWARDED ? "WATCH VIDEO" : "$" + mDataset.get(position).price));
        holder.priceTextView.setTypeface(Constants.getInstance().mFont1);

        String casePath = "file:///android_asset/cases/" + mDataset.get(position).caseName;

        // FREE cases are never locked; any other case is locked only when its price is strictly
        // above the balance, so price 5 with balance 4.5 shows the lock while price 5 with balance
        // 5 does not.
        int locked = mDataset.get(position).type == CaseDetails.FREE ? View.GONE : (mDataset.get(position).price > myBalance ? View.VISIBLE : View.GONE);
        holder.lockedCaseImageView.setVisibility(locked);

        Glide.with(mContext)
                .load(Uri.parse(casePath))
                .into(holder.imageView);

        holder.imageView.setOnClickListener(view -> {
            mListener.clicked(mDataset.get(truePosition).caseName, mDataset.get(truePosition).type, mDataset.get(truePosition).price);

        });

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }




    /**
     * Picks one rewarded case uniformly at random, or returns null when the constructor found
     * none.
     */
    public CaseDetails getRandomRewarded() {
        if(mDatasetRewarded.size() > 0) {
            Random random = new Random();
            return mDatasetRewarded.get(random.nextInt(mDatasetRewarded.size()));
        } else return null;
    }



    /**
     * Caches the row's image, lock icon and text views so binding does not search the layout
     * again.
     */
    public static class CaseHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        ImageView lockedCaseImageView;
        TextView textView, priceTextView;
        ConstraintLayout layout;

        public CaseHolder(@NonNull ConstraintLayout v) {
            super(v);
            layout = v;
            imageView = layout.findViewById(R.id.case_image);
            lockedCaseImageView = layout.findViewById(R.id.lock_case_image);
            textView = layout.findViewById(R.id.case_text);
            priceTextView = layout.findViewById(R.id.price_text_view);
        }
    }
}
