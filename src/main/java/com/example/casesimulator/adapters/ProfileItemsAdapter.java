/*
 * Shows the inventory items of one category in a RecyclerView. The constructor filters the global
 * inventory on a background thread into a new list, and a CountDownTimer on the creating thread
 * polls a volatile finished flag every 100 ms for up to 3 seconds, swapping in the result by
 * rebinding once the flag is seen. Until then the adapter reports no rows; if filtering takes
 * longer than the timer's 3 seconds, this timer triggers no rebind. Binding mirrors the inventory
 * screen: a name derived from the image path, a formatted price, rarity and quality images, and
 * clicks passed to the listener.
 */
package com.example.casesimulator.adapters;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.CountDownTimer;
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
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import java.util.ArrayList;

public class ProfileItemsAdapter extends RecyclerView.Adapter<ProfileItemsAdapter.ItemHolder> {

    public interface ProfileListener {
        void onProfileClicked(WeaponDetails item);
    }

    /**
     * Starts empty so getItemCount is 0 until the filtered list replaces it; volatile so the UI
     * thread sees the list written by the background thread.
     */
    private volatile ArrayList<WeaponDetails> mDataset = new ArrayList<>();
    private final Context mContext;
    private volatile boolean finished;
    private final ProfileListener mListener;

    public ProfileItemsAdapter(Context context, ProfileListener listener, int selectedCategory) {
        mContext = context;
        mListener = listener;
        // Filter the inventory by category in the background, into a list of its own that
        // replaces the shown one when it is complete
        AsyncTask.execute(() -> {
            ArrayList<WeaponDetails> filtered = new ArrayList<>();
            for(int i=0; i<Constants.getInstance().inventoryWeapons.size(); i++) {
                if(Constants.getInstance().inventoryWeapons.get(i).category == selectedCategory) {
                    filtered.add(Constants.getInstance().inventoryWeapons.get(i));
                }
            }
            // The list is published before the flag, so a tick that reads finished as true also
            // sees the new list.
            mDataset = filtered;
            finished = true;
        });

        // Poll until filtering is done, then refresh the list
        CountDownTimer timer = new CountDownTimer(3000, 100) {

            @Override
            public void onTick(long l) {
                if(finished) {
                    notifyDataSetChanged();
                    // Stops further ticks, so the list is rebound only once.
                    cancel();
                }
            }

            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }

    @NonNull
    @Override
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ConstraintLayout layout = (ConstraintLayout) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.inventory_item, parent, false);
        return new ItemHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        // Bind-time position, read again by the click listener to pick the item.
        final int truePosition = holder.getAdapterPosition();
        holder.mLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.out.println("PROFILE CLICKED");
                mListener.onProfileClicked(mDataset.get(truePosition));
            }
        });
        // Build a display name from the file name: drop the "_cat..." suffix and capitalize each word
        String[] pathParts = mDataset.get(truePosition).path.split("/");
        // For example "ak47_red_line_cat2.png" becomes "Ak47 Red Line"; a file name without "_cat"
        // throws at the next step.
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
        // Template type 1 appends the 1-based quality name, so quality 2 uses qualitiesNames[1].
        if(Constants.templateType == 1)
            name.append(" _/".concat(Constants.getInstance().qualitiesNames[mDataset.get(truePosition).quality -1]));

        holder.weaponTextView.setText(name.toString());
        holder.priceTextView.setText(String.format("$" + Constants.balanceTextFormat, mDataset.get(position).price));
        holder.weaponTextView.setTypeface(Constants.getInstance().mFont1);
        holder.priceTextView.setTypeface(Constants.getInstance().mFont1);
        // Rarity indexes rarityImagesIds from 1, so rarity 1 loads entry 0.
        Glide.with(mContext).load(Constants.getInstance().rarityImagesIds.get(mDataset.get(position).rarity -1)).into(holder.weaponTypeBgImageView);
        holder.textBgImageView.setBackgroundColor(Color.TRANSPARENT);
        Glide.with(mContext).load(mDataset.get(position).path).into(holder.weaponImageView);

        // Quality 1 or lower clears the image, and cancels a pending mask load, so a recycled
        // holder does not keep the previous item's mask.
        if(mDataset.get(truePosition).quality > 1) {
            // Looked up by name, so quality 4 loads the drawable mask_qual_4.
            int resID = mContext.getResources().getIdentifier("mask_qual_" + mDataset.get(truePosition).quality, "drawable", mContext.getPackageName());
            Glide.with(mContext).load(resID).into(holder.weaponQualityImageView);
        } else
            Glide.with(mContext).clear(holder.weaponQualityImageView);

    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    /**
     * Holds the row's image and text views, found once per inflated layout.
     */
    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView weaponImageView, weaponTypeBgImageView, weaponQualityImageView, textBgImageView;
        TextView weaponTextView, priceTextView;
        ConstraintLayout mLayout;

        public ItemHolder(@NonNull ConstraintLayout v) {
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
