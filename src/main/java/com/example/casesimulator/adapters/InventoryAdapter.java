/*
 * Shows the player's inventory in a sortable RecyclerView, working directly on the inventory list
 * held by the Constants singleton, so sorting here reorders that same list for every other user of
 * it. sortBy reorders and rebinds, removeItem deletes an entry and rebinds, and onBindViewHolder
 * derives a readable name from each item's image path, formats its price, loads rarity and quality
 * images, and forwards row clicks to the listener.
 */
package com.example.casesimulator.adapters;

import android.content.Context;
import android.graphics.Color;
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
import java.util.Collections;

public class InventoryAdapter extends RecyclerView.Adapter<InventoryAdapter.InventoryHolder> {

    public interface InventoryAdapterListener {
        void onInventoryClicked(WeaponDetails clickedItem);
    }


    private ArrayList<WeaponDetails> mDataset;
    private Context mContext;

    private InventoryAdapterListener mListener;

    /**
     * Sort modes accepted by sortBy; UP means ascending and DOWN descending.
     */
    public final static int SORT_BY_RARITY_UP = 0;
    public final static int SORT_BY_RARITY_DOWN = 1;
    public final static int SORT_BY_PRICE_UP = 2;
    public final static int SORT_BY_PRICE_DOWN = 3;

    public InventoryAdapter(Context context, InventoryAdapterListener listener) {
        mContext = context;
        mListener = listener;
        // Same list object as the global inventory, so the rarity sort below reorders the global
        // inventory too.
        mDataset = Constants.getInstance().inventoryWeapons;
        sortBy(SORT_BY_RARITY_UP);
    }

    /**
     * An unknown type leaves the order unchanged but still rebinds every row.
     */
    public void sortBy(int type) {
        sortList(type);
        notifyDataSetChanged();
    }

    private void sortList(int type) {
        switch(type) {
            case SORT_BY_RARITY_UP:
                Collections.sort(mDataset, (i1, i2) -> Integer.compare(i1.rarity, i2.rarity));
                break;
            case SORT_BY_RARITY_DOWN:
                Collections.sort(mDataset, (i1, i2) -> Integer.compare(i2.rarity, i1.rarity));
                break;
            case SORT_BY_PRICE_UP:
                Collections.sort(mDataset, (i1, i2) -> Float.compare(i1.price, i2.price));
                break;
            case SORT_BY_PRICE_DOWN:
                Collections.sort(mDataset, (i1, i2) -> Float.compare(i2.price, i1.price));
                break;
        }
    }

    /**
     * When the item is in both lists (normally the same object), it is removed from the global
     * inventory and the adapter re-points at it; otherwise only the adapter's list loses it.
     * remove drops the first element equal to the item, so one duplicate stays.
     */
    public void removeItem(WeaponDetails item) {
        if(mDataset.contains(item) && Constants.getInstance().inventoryWeapons.contains(item)) {
            Constants.getInstance().inventoryWeapons.remove(item);
            mDataset = Constants.getInstance().inventoryWeapons;
        } else {
            mDataset.remove(item);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public InventoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inventory_item, parent, false);
        return new InventoryHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull InventoryHolder holder, int position) {
        final int truePosition = holder.getAdapterPosition();
        // Build a display name from the file name: drop the "_cat..." suffix and capitalize each word
        String[] pathParts = mDataset.get(truePosition).path.split("/");
        // Example: path "weapons/ak47_red_line_cat2.png" gives file name "ak47_red_line_cat2.png",
        // which is cut before the last "_cat" to "ak47_red_line" and becomes "Ak47 Red Line". A
        // file name without "_cat", or an empty word from a doubled underscore, throws.
        StringBuilder name = new StringBuilder(pathParts[pathParts.length - 1]);
        name = new StringBuilder(name.substring(0, name.lastIndexOf("_cat")));
        String[] words = name.toString().split("_");
        name = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if(i<words.length-1) {
                name.append(words[i].substring(0, 1).toUpperCase().concat(words[i].substring(1)).concat(" "));
            } else {
                name.append(words[i].substring(0, 1).toUpperCase().concat(words[i].substring(1)));
            }
        }
        // Only with template type 1 does the quality name follow, indexed from 1, so quality 2
        // takes qualitiesNames[1].
        if(Constants.templateType == 1)
            name.append(" _/".concat(Constants.getInstance().qualitiesNames[mDataset.get(truePosition).quality -1]));

        holder.weaponTextView.setText(name.toString());
        // The price goes through the shared balance format after a dollar sign.
        holder.priceTextView.setText(String.format("$" + Constants.balanceTextFormat, mDataset.get(position).price));
        holder.weaponTextView.setTypeface(Constants.getInstance().mFont1);
        holder.priceTextView.setTypeface(Constants.getInstance().mFont1);
        // Rarity is 1-based here as well: rarity 1 picks the first background id.
        Glide.with(mContext).load(Constants.getInstance().rarityImagesIds.get(mDataset.get(position).rarity -1)).into(holder.weaponTypeBgImageView);
        holder.textBgImageView.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(mContext).load(mDataset.get(position).path).into(holder.weaponImageView);

        // Hands the item at the bind-time position to the listener.
        holder.mLayout.setOnClickListener(view -> {
            mListener.onInventoryClicked(mDataset.get(truePosition));
        });

        // In every other case the image is cleared, and a pending mask load cancelled, so a
        // recycled holder does not keep the previous item's quality mask.
        if(Constants.templateType == 1) {
            if(mDataset.get(truePosition).quality > 1) {
                // The mask drawable is found by name, so quality 3 loads mask_qual_3.
                int resID = mContext.getResources().getIdentifier("mask_qual_" + mDataset.get(truePosition).quality, "drawable", mContext.getPackageName());
                Glide.with(mContext).load(resID).into(holder.weaponQualityImageView);
            } else
                Glide.with(mContext).clear(holder.weaponQualityImageView);
        } else
            Glide.with(mContext).clear(holder.weaponQualityImageView);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Caches the row's image and text views for reuse when rows are recycled.
     */
    static class InventoryHolder extends RecyclerView.ViewHolder {
        ImageView weaponImageView, weaponTypeBgImageView, weaponQualityImageView, textBgImageView;
        TextView weaponTextView, priceTextView;
        ConstraintLayout mLayout;

        public InventoryHolder(@NonNull ConstraintLayout v) {
            super(v);
            mLayout = v;
            weaponImageView = mLayout.findViewById(R.id.weapon_inventory_image_view);
            weaponTypeBgImageView = mLayout.findViewById(R.id.item_type_bg_image_view);
            weaponQualityImageView = mLayout.findViewById(R.id.quality_image_view);
            textBgImageView = mLayout.findViewById(R.id.weapon_inventory_text_bg);
            weaponTextView = mLayout.findViewById(R.id.weapon_inventory_text);
            priceTextView = mLayout.findViewById(R.id.inventory_price_text);
        }
    }
}
