/*
 * Shows a four-slot team on a profile screen, lets the user fill each slot from an inventory grid
 * and empty it again, and animates a power level computed from the chosen items. The slots, remove
 * buttons and power bars are found in the activity's layout. The Constants singleton holds both
 * lists: profileItems, indexed by slot (category minus one, null when empty), and
 * inventoryWeapons. Each change moves an item between those lists, saves with writeToFile(true),
 * updates the slot view and the TeamCustomView, then calls populateFields, which redraws all four
 * slots and ends in updatePower. onResume wires every listener and builds slotViews, so the click
 * handlers depend on it having run first.
 */
package com.example.casesimulator.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.example.casesimulator.R;
import com.example.casesimulator.adapters.ProfileItemsAdapter;
import com.example.casesimulator.customViews.ProfileItemCustomView;
import com.example.casesimulator.customViews.TeamCustomView;
import com.example.casesimulator.helpers.CDTimer;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import java.util.ArrayList;

/**
 * Serves as click listener for the slots, the remove buttons and the hide button, and as the
 * adapter's listener for an item picked from the grid.
 */
public class ProfileTeamFragment extends Fragment implements View.OnClickListener, ProfileItemsAdapter.ProfileListener {
    private OnFragmentInteractionListener mListener;
    private RecyclerView recyclerView;
    private TeamCustomView teamCustomView;
    /**
     * Slot views in order: index 0 is item_option_1 and matches index 0 of profileItems. Rebuilt
     * on each resume.
     */
    private ArrayList<ProfileItemCustomView> slotViews;
    private GridLayoutManager layoutManager;
    /**
     * The running power animation. Each updatePower call replaces it, and onPause cancels it.
     */
    private CDTimer updateTimer;
    /**
     * The target of the current animation; oldPowerSum is the value the bars last settled at and
     * the point the next animation starts from.
     */
    private float powerSum;
    private float oldPowerSum;
    /**
     * -1 means no level has been shown yet, and updatePower then takes the current level as the
     * start.
     */
    private int oldLevel = -1;
    private RoundCornerProgressBar powerPercentProgress;
    private RoundCornerProgressBar powerLevelProgress;

    public ProfileTeamFragment() {
        // Required empty public constructor
    }
    public static ProfileTeamFragment newInstance(String param1, String param2) {
        ProfileTeamFragment fragment = new ProfileTeamFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_profile_team, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the interface, or attaching fails with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up in the activity's hierarchy, but for the item list, whose id the
        // leaving tab's view may still hold. Listeners and lists are rebuilt on every resume.
        recyclerView = getView().findViewById(R.id.recycler_view);
        teamCustomView = getActivity().findViewById(R.id.team_view);

        // Slot views and remove buttons all route to onClick, which tells them apart by membership
        // in slotViews.
        getActivity().findViewById(R.id.item_option_1).setOnClickListener(this);
        getActivity().findViewById(R.id.item_option_2).setOnClickListener(this);
        getActivity().findViewById(R.id.item_option_3).setOnClickListener(this);
        getActivity().findViewById(R.id.item_option_4).setOnClickListener(this);

        getActivity().findViewById(R.id.item_remove_1).setOnClickListener(this);
        getActivity().findViewById(R.id.item_remove_2).setOnClickListener(this);
        getActivity().findViewById(R.id.item_remove_3).setOnClickListener(this);
        getActivity().findViewById(R.id.item_remove_4).setOnClickListener(this);

        getActivity().findViewById(R.id.hide_rec_button).setOnClickListener(this);
        slotViews  = new ArrayList<>();

        // Slots are numbered 1 to 4 in resource names but 0 to 3 in slotViews and profileItems.
        for(int i = 1; i <= 4; i++) {
            slotViews.add(getActivity().findViewById(getContext().getResources().getIdentifier("item_option_" + i,
                    "id", getContext().getPackageName())));
            slotViews.get(i-1).setDefaultBg(getContext().getResources().getIdentifier("option_" + i,
                    "drawable", getContext().getPackageName()));
            if(Constants.getInstance().profileItems != null) {
                // Reading index i-1 here needs profileItems to hold at least four entries, null or
                // not, whereas populateFields checks the size first.
                if(Constants.getInstance().profileItems.get(i-1) != null) {
                    slotViews.get(i-1).setWeapon(Constants.getInstance().profileItems.get(i-1));

                    // The teammate name is the text between the last slash and the last "_cat" in
                    // the item's path, so "skins/alpha_cat2" gives "alpha". A path without "_cat"
                    // makes substring throw.
                    int slashIndex = Constants.getInstance().profileItems.get(i - 1).path.lastIndexOf("/");
                    int catIndex = Constants.getInstance().profileItems.get(i - 1).path.lastIndexOf("_cat");
                    String teammateName = Constants.getInstance().profileItems.get(i - 1).path.substring(slashIndex + 1, catIndex);
                    teamCustomView.addTeammate(teammateName, Constants.getInstance().profileItems.get(i-1).category-1);
                }
                // Runs once per slot while the list exists, and each call cancels the timer of the
                // one before, so only the timer from populateFields below keeps running.
                updatePower();
            }
        }
        populateFields();

        // The inventory grid shows three items per row.
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);

        ((TextView) getActivity().findViewById(R.id.power_level_filled_text)).setTypeface(Constants.getInstance().mFont1);
        ((TextView) getActivity().findViewById(R.id.power_filled_percent_text)).setTypeface(Constants.getInstance().mFont1);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the animation while the fragment is paused; updateTimer was set by the
        // populateFields call in onResume.
        updateTimer.cancel();
    }

    @Override
    public void onClick(View view) {
        if(slotViews.indexOf(view) != -1) {
            // A tap on a slot opens the inventory only while it is hidden. While it is open the
            // tap does nothing until hide_rec_button closes it.
            if(recyclerView.getVisibility() == View.GONE) {
                Animation inventoryAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_inventory_animation);
                recyclerView.setAnimation(inventoryAnimation);
                inventoryAnimation.start();
                recyclerView.setVisibility(View.VISIBLE);

                // The adapter gets the 1-based slot number, the same numbering as item categories.
                ProfileItemsAdapter customAdapter = new ProfileItemsAdapter(getContext(), this, slotViews.indexOf(view) + 1);
                recyclerView.setAdapter(customAdapter);

                getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.VISIBLE);
            }
        }
        else if(slotViews.contains(view)) {
            int indexOf = slotViews.indexOf(view);
            WeaponDetails temp = Constants.getInstance().profileItems.get(indexOf);
            Constants.getInstance().inventoryWeapons.add(temp);
            Constants.getInstance().profileItems.set(indexOf, null);
            view.setVisibility(View.GONE);
            Constants.getInstance().writeToFile(true);



            if(indexOf != 0) {
                slotViews.get(indexOf).resetField();
            }
            populateFields();
        }
        else {
            switch (view.getId()) {
                // Each remove case returns that slot's item to the inventory, empties the slot,
                // hides the tapped remove button, saves, clears the slot view and teammate, then
                // redraws; the four cases differ only in the index.
                case R.id.item_remove_1: {
                    WeaponDetails temp = Constants.getInstance().profileItems.get(0);
                    Constants.getInstance().inventoryWeapons.add(temp);
                    Constants.getInstance().profileItems.set(0, null);
                    view.setVisibility(View.GONE);
                    Constants.getInstance().writeToFile(true);
                    slotViews.get(0).resetField();
                    teamCustomView.removeTeammate(0);
                    populateFields();
                    break;
                }
                case R.id.item_remove_2: {
                    WeaponDetails temp = Constants.getInstance().profileItems.get(1);
                    Constants.getInstance().inventoryWeapons.add(temp);
                    Constants.getInstance().profileItems.set(1, null);
                    view.setVisibility(View.GONE);
                    Constants.getInstance().writeToFile(true);
                    slotViews.get(1).resetField();
                    teamCustomView.removeTeammate(1);
                    populateFields();
                    break;
                }
                case R.id.item_remove_3: {
                    WeaponDetails temp = Constants.getInstance().profileItems.get(2);
                    Constants.getInstance().inventoryWeapons.add(temp);
                    Constants.getInstance().profileItems.set(2, null);
                    view.setVisibility(View.GONE);
                    Constants.getInstance().writeToFile(true);
                    slotViews.get(2).resetField();
                    teamCustomView.removeTeammate(2);
                    populateFields();
                    break;
                }
                case R.id.item_remove_4: {
                    WeaponDetails temp = Constants.getInstance().profileItems.get(3);
                    Constants.getInstance().inventoryWeapons.add(temp);
                    Constants.getInstance().profileItems.set(3, null);
                    view.setVisibility(View.GONE);
                    Constants.getInstance().writeToFile(true);
                    slotViews.get(3).resetField();
                    teamCustomView.removeTeammate(3);
                    populateFields();
                    break;
                }
                // Closes the inventory grid and hides this button with it.
                case R.id.hide_rec_button: {
                    getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    break;
                }
            }
        }
    }

    @Override
    public void onProfileClicked(WeaponDetails data) {
        // The picked item's category chooses its slot: category 2 goes to index 1 and
        // item_option_2.
        getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.GONE);
        // An item already in that slot goes back to the inventory before the new one is taken out,
        // so the swap loses neither item.
        if(Constants.getInstance().profileItems.get(data.category-1) != null) {
            Constants.getInstance().inventoryWeapons.add(Constants.getInstance().profileItems.get(data.category - 1));
        }
        // The slot view is made visible and given this listener again, so a hidden slot can be
        // tapped after it is refilled.
        getActivity().findViewById(getActivity().getResources().getIdentifier("item_option_" + data.category,
                    "id", getActivity().getPackageName())).setVisibility(View.VISIBLE);
        getActivity().findViewById(getActivity().getResources().getIdentifier("item_option_" + data.category,
                "id", getActivity().getPackageName())).setOnClickListener(this);

        Constants.getInstance().profileItems.set(data.category-1, data);
        int slashIndex = data.path.lastIndexOf("/");
        int catIndex = data.path.lastIndexOf("_cat");
        String teammateName = data.path.substring(slashIndex + 1, catIndex);
        teamCustomView.addTeammate(teammateName, data.category-1);
        // List.remove(Object) drops the first inventory entry equal to data.
        Constants.getInstance().inventoryWeapons.remove(data);
        Constants.getInstance().writeToFile(true);
        recyclerView.setVisibility(View.GONE);
        populateFields();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    private void updatePower() {
        powerPercentProgress = getActivity().findViewById(R.id.power_filled_percent_progress_bar);
        powerLevelProgress = getActivity().findViewById(R.id.power_level_filled_progress_bar);
        powerSum = 0;
        // itemCount counts slots, empty ones included, because it is the list size and not the
        // number of items.
        float itemCount = Constants.getInstance().profileItems.size();
        for(int i = 0; i < Constants.getInstance().profileItems.size(); i++) {
            if(Constants.getInstance().profileItems.get(i) != null) {
                // Each item adds its rarity times 10, so rarity 5 adds 50.
                float percentage = Constants.getInstance().profileItems.get(i).rarity / 10.0f * 100.0f;
                powerSum += percentage;
            }
        }
        System.out.println("POWER PERCENTAGE: " + powerSum);
        // Each of the 10 animation steps moves by a tenth of the gap. Going from 150 to 210 gives
        // powerStep = 6.
        float powerStep = Math.abs(powerSum - oldPowerSum)/10;
        // A level spans ten points per slot, 40 with four slots, so a sum of 210 gives level 5.
        int level = (int) (powerSum / (10 * itemCount));

        // A zero oldPowerSum, as on the first call or after the team was emptied, is set to the
        // new sum. Neither onTick branch then runs, so the bars jump to the value without
        // animating.
        if(oldPowerSum == 0) oldPowerSum = powerSum;
        if(oldLevel == -1) oldLevel = level;
        // One-element arrays let the anonymous timer change values that belong to this call.
        float[] powerSumNew = {oldPowerSum};
        // A running animation stops here, so only the new one moves the bars.
        if(updateTimer != null) updateTimer.cancel();
        updateTimer = new CDTimer(1000, 100) {
            int multiplier = 1;
            int[] currentLevel = new int[] {oldLevel};
            @Override
            public void onTick(long l) {
                // Ticks update the views only while the fragment is visible.
                if(isVisible()) {
                    if (oldPowerSum > powerSum) {
                        // The multiplier grows as l shrinks and reaches 10 at l = 0, which covers
                        // the whole gap. With l = 600 and powerStep = 6, it is 4, so the value
                        // moves 24 from the old sum.
                        multiplier = (int) ((1000.0f - l) / 100.0f);
                        powerSumNew[0] = oldPowerSum - (multiplier * powerStep);
                        System.out.println("MULTIPLIER: " + multiplier);
                    } else if (oldPowerSum < powerSum) {
                        multiplier = (int) ((1000.0f - l) / 100.0f);
                        System.out.println("MULTIPLIER: " + multiplier);
                        powerSumNew[0] = oldPowerSum + (multiplier * powerStep);
                    }
                    // The level bar shows level times 10, and the other bar shows progress into
                    // the current level: with four slots, 210 % 40 = 10 and 10 / 4 * 10 = 25
                    // percent.
                    currentLevel[0] = (int) (powerSumNew[0] / (10 * itemCount));
                    powerLevelProgress.setProgress(currentLevel[0] * 10);
                    powerPercentProgress.setProgress((powerSumNew[0] % (10 * itemCount) / itemCount) * 10);
                    ((TextView) getActivity().findViewById(R.id.power_level_filled_text)).setText(String.format("POWER LVL: %d", currentLevel[0]));
                    ((TextView) getActivity().findViewById(R.id.power_filled_percent_text)).setText(String.format("NEXT LVL: %3.2f%%", (powerSumNew[0] % (10 * itemCount) / itemCount) * 10));
                }
            }

            @Override
            public void onFinish() {
                // A finish while the fragment is hidden leaves oldPowerSum unchanged.
                if(isVisible()) {
                    // oldPowerSum reaches the target only here. A timer cancelled before finishing
                    // leaves it at the earlier value, and the next animation starts from there.
                    oldPowerSum = powerSum;
                    oldLevel = (int) (oldPowerSum / (10 * itemCount));
                    powerLevelProgress.setProgress(oldLevel * 10);
                    powerPercentProgress.setProgress((oldPowerSum % (10 * itemCount) / itemCount) * 10);
                    ((TextView) getActivity().findViewById(R.id.power_level_filled_text)).setText(String.format("POWER LVL: %d", oldLevel));
                    ((TextView) getActivity().findViewById(R.id.power_filled_percent_text)).setText(String.format("NEXT LVL: %3.2f%%", (oldPowerSum % (10 * itemCount) / itemCount) * 10));
                }
            }
        }.start();
    }

    private void populateFields() {
        // Slots past the end of profileItems are reset the same way as empty ones.
        for(int i = 0; i < 4; i++) {
            if(Constants.getInstance().profileItems.size() > i) {
                if (Constants.getInstance().profileItems.get(i) != null) {
                    slotViews.get(i).setWeapon(Constants.getInstance().profileItems.get(i));
                    int id = getContext().getResources().getIdentifier("item_remove_" + (i + 1),
                            "id", getContext().getPackageName());
                    // Remove buttons are shown here for filled slots; empty slots keep theirs
                    // hidden only because each remove handler hides its own button.
                    getActivity().findViewById(id).setVisibility(View.VISIBLE);
                }else {
                    slotViews.get(i).resetField();
                }
            }else {
                slotViews.get(i).resetField();
            }
        }
        // Every redraw recomputes power, so each add or remove animates the bars toward the new
        // sum.
        updatePower();
    }
}
