/*
 * Lists the items of a case in a RecyclerView: each row shows the item's text with underscores
 * widened to double spaces, its image loaded by Glide from the app's assets, and a background
 * picked by rarity. The constructor keeps the caller's list object itself, so later changes to
 * that list show after the next rebind.
 */
package com.example.casesimulator.adapters;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.casesimulator.R;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import java.util.ArrayList;

public class CaseOpenDetailsAdapter extends RecyclerView.Adapter<CaseOpenDetailsAdapter.WeaponHolder>{

    private ArrayList<WeaponDetails> mDataset;
    private Context mContext;

    public CaseOpenDetailsAdapter(ArrayList<WeaponDetails> dataset, Context context){
        mContext = context;
        mDataset = dataset;
    }

    @NonNull
    @Override
    public WeaponHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weapon_preview_item, parent, false);
        return new WeaponHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull WeaponHolder holder, int position) {
        String text = mDataset.get(position).text;
        // One underscore becomes two spaces, so "red_line" shows as "red  line".
        holder.textView.setText(text.replace("_", "  "));
        holder.textView.setTypeface(Constants.getInstance().mFont1);

        String casePath = "file:///android_asset/" + mDataset.get(position).path;

        Glide.with(mContext).load(Uri.parse(casePath)).into(holder.imageView);
        try{
            // Rarity is 1-based: rarity 1 loads rarityImagesIds entry 0.
            Glide.with(mContext).load(Constants.getInstance().rarityImagesIds.get(mDataset.get(position).rarity -1)).into(holder.itemBgImageView);
        } catch (NullPointerException e){
            // Fall back to looking up the rarity drawable by name
            if(Constants.getInstance().rarityImagesIds == null && mDataset != null) {
                // Only reached when the id list itself is null; a drawable named rar_<rarity>,
                // such as rar_3, is looked up, and getIdentifier returns 0 when no such drawable
                // exists, in which case the background is left as it is.
                int resID = mContext.getResources().getIdentifier("rar_" + mDataset.get(position).rarity, "drawable", mContext.getPackageName());
                if(resID != 0) {
                    Glide.with(mContext).load(resID).into(holder.itemBgImageView);
                }
            }
        }

        holder.imageView.setOnClickListener(view -> {

        });
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Caches the image, rarity background and text views of one row so binding does not search the
     * layout again.
     */
    public static class WeaponHolder extends RecyclerView.ViewHolder {
        ImageView imageView, itemBgImageView;
        TextView textView;

        public WeaponHolder(@NonNull ConstraintLayout v) {
            super(v);
            imageView = v.findViewById(R.id.weapon_image_view);
            itemBgImageView = v.findViewById(R.id.item_type_bg_image_view);
            textView = v.findViewById(R.id.weapon_text_view);

        }
    }
}
