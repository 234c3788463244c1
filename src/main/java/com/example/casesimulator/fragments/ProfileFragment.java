/*
 * Shows up to eight equip slots filled from the shared Constants lists, with bars for a power
 * level and a power percentage that are derived from the equipped items. onResume builds the slot
 * list, hides the slots named in profile_options_exclude and wires the slot and remove buttons.
 * populateFields then fills the slots and calls updatePower, which animates the bars from the last
 * shown values over one second. Tapping a slot opens a picker grid for that category; a pick
 * arrives in onProfileClicked, which swaps the item into profileItems, returns any previous item
 * to inventoryWeapons, saves and refreshes.
 */
package com.example.casesimulator.fragments;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.example.casesimulator.R;
import com.example.casesimulator.adapters.ProfileItemsAdapter;
import com.example.casesimulator.customViews.ProfileItemCustomView;
import com.example.casesimulator.customViews.SpriteAnimator;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

import java.util.ArrayList;
import java.util.Collections;

public class ProfileFragment extends Fragment implements View.OnClickListener, ProfileItemsAdapter.ProfileListener {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private RoundCornerProgressBar powerPercentProgress;
    private RoundCornerProgressBar powerLevelProgress;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private SpriteAnimator spriteAnimator;

    private OnFragmentInteractionListener mListener;
    /**
     * -1 means no level has been shown yet, so updatePower starts from the current level.
     */
    private int oldLevel = -1;
    /**
     * Power sum reached by the last animation; 0 counts as nothing shown, so the next update jumps
     * straight to the new sum.
     */
    private float oldPowerSum = 0;
    private float powerSum;
    /**
     * Number of option_N drawables found in onResume; updatePower scores profileItems only below
     * this index.
     */
    private int optionsCount;
    /**
     * Slot views in on-screen order minus any excluded slot; positions after an excluded slot
     * shift down by one.
     */
    private ArrayList<ProfileItemCustomView> slotViews;
    /**
     * Ids of all eight remove buttons, where index j belongs to slot j, so a tap on a remove
     * button maps back to its profileItems index.
     */
    private ArrayList<Integer> removeOptionsIDS;
    /**
     * Set by onResume just before populateFields so that this first updatePower leaves the old
     * timer alone.
     */
    private boolean fromResume = false;
    private boolean resume;
    /**
     * The power animation currently running; onPause cancels it, which relies on an earlier
     * onResume having created it.
     */
    private CountDownTimer updateTimer;

    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Both parameters are ignored.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // While the picker grid is open, back hides the grid and its hide button; otherwise it
        // finishes the activity.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {
                if (recyclerView.getVisibility() == View.VISIBLE) {
                    recyclerView.setVisibility(View.GONE);
                    getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.GONE);
                } else {
                    requireActivity().finish();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        updateTimer.cancel();
    }

    /**
     * Each equipped item scores rarity / maxRarity * 100, where maxRarity comes from maxItemRarity
     * for that slot or defaults to 8, and powerSum adds up the scores. Example: rarity 4 of 8 at
     * quality 3 gives 50, minus 2 * 0.07 * 50 = 7, so 43.
     */
    private void updatePower() {
        powerPercentProgress = getActivity().findViewById(R.id.power_filled_percent_progress_bar);
        powerLevelProgress = getActivity().findViewById(R.id.power_level_filled_progress_bar);
        powerSum = 0;
        // Number of slots that count: eight minus the excluded ones, e.g. two excluded leave 6.
        final float shownSlots = 8 - getContext().getResources().getStringArray(R.array.profile_options_exclude).length;

        for(int i = 0; i < optionsCount; i++){
            if(Constants.getInstance().profileItems.get(i) != null){
                float rarity, maxRarity;
                if(Constants.getInstance().maxItemRarity == null ||
                        (Constants.getInstance().maxItemRarity.get(i) == null)){
                    rarity = Constants.getInstance().profileItems.get(i).rarity;
                    maxRarity = 8f;
                } else {
                    rarity = Constants.getInstance().profileItems.get(i).rarity;
                    maxRarity = Constants.getInstance().maxItemRarity.get(i);
                }
                float weaponPowerPercent = rarity / maxRarity * 100;
                weaponPowerPercent -= (Constants.getInstance().profileItems.get(i).quality - 1) * 0.07 * weaponPowerPercent; // Each quality step above 1 reduces power by 7%
                powerSum += weaponPowerPercent;
            }
        }
        System.out.println("POWER PERCENTAGE: " + powerSum);
        if(updateTimer != null && !fromResume){
            // The step and start values below are taken after this call, from the values it
            // stores.
            updateTimer.onFinish(); // finish the running animation instantly
            updateTimer.cancel();
        }
        fromResume = false;
        // Each tick moves the shown value by a tenth of the gap, e.g. from 120 to 180 in steps of
        // 6; onFinish keeps whatever value the ticks reached.
        final float finalPowerSumStep = Math.abs(powerSum - oldPowerSum)/10f;
        // Each level takes shownSlots * 10 power, e.g. with 6 slots a sum of 250 is level 4
        // (250 / 60) with 10 left over. Six full items (600) reach level 10.
        int actualLevel = (int) (powerSum * 10 / (100 * shownSlots));
        // When the old sum is 0 or the old level is -1, it is replaced by the new value, so the
        // first run has no gap to animate.
        if(oldPowerSum == 0) {oldPowerSum = powerSum;}
        if(oldLevel == -1) {oldLevel = actualLevel;}
        // One-element arrays let the anonymous timer change these values.
        final int[] currentLevel = {oldLevel};
        final float[] powerSumNew = {oldPowerSum};

        updateTimer= new CountDownTimer(1000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks move the value toward powerSum and recompute the level from it; when the
                // sums are equal, nothing changes.
                if(oldPowerSum > powerSum){
                    powerSumNew[0] -= finalPowerSumStep;
                    currentLevel[0] = (int) (powerSumNew[0] / (shownSlots * 10f));
                } else if(oldPowerSum < powerSum){
                    powerSumNew[0] += finalPowerSumStep;
                    currentLevel[0] = (int) (powerSumNew[0] / (shownSlots * 10f));
                }
                // The level bar shows level * 10 and the percent bar shows what is left within the
                // level, e.g. 250 with 6 slots gives level 4 (bar 40) and a remainder of 10.
                powerLevelProgress.setProgress(currentLevel[0] * 10);
                powerPercentProgress.setProgress(powerSumNew[0] % (shownSlots * 10f));
                ((TextView)getActivity().findViewById(R.id.power_level_filled_text)).setText(String.format("%s: %d",
                        getString(R.string.power_level_txt), currentLevel[0]));
                ((TextView)getActivity().findViewById(R.id.power_filled_percent_text)).setText(String.format("%s: %3.2f%%",
                        getString(R.string.power_percentage_txt), powerSumNew[0] % (shownSlots * 10f)));
            }

            @Override
            public void onFinish() {
                // Storing the values reached makes them the starting point of the next
                // updatePower.
                oldPowerSum = powerSumNew[0];
                oldLevel = currentLevel[0];
                ((TextView)getActivity().findViewById(R.id.power_level_filled_text)).setText(String.format("%s: %d",
                        getString(R.string.power_level_txt), currentLevel[0]));
                ((TextView)getActivity().findViewById(R.id.power_filled_percent_text)).setText(String.format("%s: %3.2f%%",
                        getString(R.string.power_percentage_txt), powerSumNew[0] % (shownSlots * 10f)));
            }
        }.start();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        ((TextView)getActivity().findViewById(R.id.power_level_filled_text)).setTypeface(Constants.getInstance().mFont1);
        ((TextView)getActivity().findViewById(R.id.power_filled_percent_text)).setTypeface(Constants.getInstance().mFont1);

        // Hides the loading screen one second later if the fragment is still visible.
        startTimer();

        optionsCount = 0;
        slotViews = new ArrayList<>();
        slotViews.add(getActivity().findViewById(R.id.option_1));
        slotViews.add(getActivity().findViewById(R.id.option_2));
        slotViews.add(getActivity().findViewById(R.id.option_3));
        slotViews.add(getActivity().findViewById(R.id.option_4));
        slotViews.add(getActivity().findViewById(R.id.option_5));
        slotViews.add(getActivity().findViewById(R.id.option_6));
        slotViews.add(getActivity().findViewById(R.id.option_7));
        slotViews.add(getActivity().findViewById(R.id.option_8));

        int i = 1;
        // Counts drawables option_1, option_2, … until one is missing. optionsCount briefly holds
        // each resource id, and slotViews has room for only eight. Example: option_1 to option_6
        // leave i at 7, so the count is 6.
        while ((optionsCount = getActivity().getResources().getIdentifier("option_" + i, "drawable", getActivity().getPackageName())) != 0){
            // Each drawable found becomes that slot's default background, and the slot is cleared.
            slotViews.get(i - 1).setDefaultBg(optionsCount);
            slotViews.get(i - 1).resetField();
            i++;
        }

        optionsCount = i - 1;
        // Excluded indices are read from the array's end first to match the downward walk, so the
        // array must be sorted in ascending order.
        String[] removeOptions = getActivity().getResources().getStringArray(R.array.profile_options_exclude);
        int removeOptionsLen = removeOptions.length;
        removeOptionsIDS = new ArrayList<>();

        // Walking from slot 7 down lets slotViews.remove(j) shift only entries already visited.
        // removeOptionsIDS still gets all eight ids, so after the reverse below its index j is
        // slot j.
        for(int j = 7; j >= 0; j--){
            removeOptionsIDS.add(getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                    "id", getActivity().getPackageName())).getId());
            if(removeOptionsLen > 0){
                // Only the last unused excluded index is compared, and it is used up when the walk
                // reaches that slot.
                if(Integer.valueOf(removeOptions[removeOptionsLen - 1]) == j){
                    // Zeroing the margins together with GONE leaves no gap where the slot was.
                    ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams)slotViews.get(j).getLayoutParams());
                    params.bottomMargin = 0;
                    params.topMargin = 0;
                    slotViews.get(j).setVisibility(View.GONE);
                    slotViews.get(j).setLayoutParams(params);
                    slotViews.remove(j);
                    removeOptionsLen--;
                    getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                            "id", getActivity().getPackageName())).setVisibility(View.GONE);
                } else {
                    slotViews.get(j).setOnClickListener(this);
                    if(Constants.getInstance().profileItems.get(j) != null){
                        getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                                "id", getActivity().getPackageName())).setOnClickListener(this);
                    } else {
                        getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                                "id", getActivity().getPackageName())).setVisibility(View.GONE);
                    }
                }
            } else {
                // A slot that stays listens for taps; its remove button is wired when the slot
                // holds an item and hidden otherwise.
                slotViews.get(j).setOnClickListener(this);
                if(Constants.getInstance().profileItems.get(j) != null){
                    getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                            "id", getActivity().getPackageName())).setOnClickListener(this);
                } else {
                    getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (j+1),
                            "id", getActivity().getPackageName())).setVisibility(View.GONE);
                }
            }
        }
        Collections.reverse(removeOptionsIDS);

        // Makes the updatePower call inside populateFields skip finishing the old timer.
        fromResume = true;
        populateFields();

        spriteAnimator = getActivity().findViewById(R.id.sprite_animator);

        // Picker grid with three columns; each slot tap gives it its own adapter.
        recyclerView = getView().findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(getContext(), 3);
        recyclerView.setLayoutManager(layoutManager);
        getActivity().findViewById(R.id.hide_rec_button).setOnClickListener(this);
    }

    /**
     * One-shot one-second timer whose ticks do nothing and whose finish removes the loading
     * screen.
     */
    private void startTimer(){
        new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                if (isVisible()) {
                    getActivity().findViewById(R.id.loading_screen).setVisibility(View.GONE);
                }
            }
        }.start();
    }

    /**
     * Slots past the end of profileItems or with a null entry are cleared, and the others show
     * their weapon; power is recomputed at the end.
     */
    private void populateFields(){
        for(int i = 0; i < slotViews.size(); i++){
            if(Constants.getInstance().profileItems.size() > i){
                if(Constants.getInstance().profileItems.get(i) != null){
                    slotViews.get(i).setWeapon(Constants.getInstance().profileItems.get(i));
                } else {
                    slotViews.get(i).resetField();
                }
            } else {
                slotViews.get(i).resetField();
            }
        }
        updatePower();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // A slot tap opens the picker only while it is hidden. The slot's position in slotViews
        // plus 1 is the category passed to the adapter.
        if(slotViews.indexOf(v) != -1){
            if(recyclerView.getVisibility() == View.GONE){
                Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.profile_inventory_animation);
                recyclerView.setAnimation(animation);
                animation.start();
                recyclerView.setVisibility(View.VISIBLE);
                ProfileItemsAdapter adapter = new ProfileItemsAdapter(getContext(), this, slotViews.indexOf(v) + 1);
                recyclerView.setAdapter(adapter);
                getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.VISIBLE);
            }
        } else if(removeOptionsIDS.contains(v.getId())){
            // The remove button's position in removeOptionsIDS is the profileItems index that it
            // empties.
            int index = removeOptionsIDS.indexOf(v.getId());
            WeaponDetails item = Constants.getInstance().profileItems.get(index);
            // The item returns to the inventory and its slot is set to null rather than removed,
            // so later indices keep their slot; then both lists are saved.
            Constants.getInstance().inventoryWeapons.add(item);
            Constants.getInstance().profileItems.set(index, null);
            v.setVisibility(View.GONE);
            Constants.getInstance().writeToFile(true);
            if(index != 0){
                slotViews.get(index).resetField();
            }
            // Refills every slot and restarts the power animation.
            populateFields();
        } else if(v.getId() == R.id.hide_rec_button){
            getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be implemented by activities that contain this fragment.
     */
    public interface OnFragmentInteractionListener {
        /**
         * The host must implement this for onAttach to succeed.
         */
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onProfileClicked(WeaponDetails weaponDetails) {
        getActivity().findViewById(R.id.hide_rec_button).setVisibility(View.GONE);
        // An item already in that slot goes back to the inventory first, so a swap loses nothing.
        if(Constants.getInstance().profileItems.get(weaponDetails.category - 1) != null){
            Constants.getInstance().inventoryWeapons.add(Constants.getInstance().profileItems.get(weaponDetails.category - 1));
        }
        // The slot now holds an item, so its remove button is shown and wired.
        getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (weaponDetails.category),
                "id", getActivity().getPackageName())).setVisibility(View.VISIBLE);
        getActivity().findViewById(getActivity().getResources().getIdentifier("remove_option_" + (weaponDetails.category),
                "id", getActivity().getPackageName())).setOnClickListener(this);
        Constants.getInstance().profileItems.set((weaponDetails.category - 1), weaponDetails);
        // The chosen weapon leaves the inventory, and the lists are saved before the slots
        // refresh.
        Constants.getInstance().inventoryWeapons.remove(weaponDetails);
        Constants.getInstance().writeToFile(true);
        recyclerView.setVisibility(View.GONE);
        populateFields();
    }
}
