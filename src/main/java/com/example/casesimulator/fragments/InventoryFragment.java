/*
 * Shows the inventory's weapons in a three-column grid, sorts them through a spinner and sells one
 * through a popup. A tap on a grid cell comes back from InventoryAdapter through
 * onInventoryClicked, which stores the weapon in mWeaponDetails and fills the popup. The sell
 * button acts on that stored weapon: it adds the price to the balance kept in SharedPreferences,
 * removes the weapon from the shared Constants list and from the adapter, and saves the list. Back
 * closes the popup when it is open and otherwise finishes the activity.
 */
package com.example.casesimulator.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.casesimulator.R;
import com.example.casesimulator.adapters.InventoryAdapter;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.helpers.WeaponDetails;

/**
 * Acts as the click listener for the adapter and the popup buttons and as the spinner's selection
 * listener, so all three kinds of events arrive at this one object.
 */
public class InventoryFragment extends Fragment implements InventoryAdapter.InventoryAdapterListener, View.OnClickListener, AdapterView.OnItemSelectedListener {

    /**
     * Created in onViewCreated; sorting and removal both go through it so the grid shows each
     * change.
     */
    InventoryAdapter adapter;
    private RecyclerView recyclerView;
    private ConstraintLayout sellPopup;
    private ImageView weaponPreviewPopup;
    private TextView weaponSellPopupText;
    /**
     * Weapon whose sell popup was opened last; the sell button acts on it, so onInventoryClicked
     * must set it before the popup can be used.
     */
    private WeaponDetails mWeaponDetails;
    private Spinner spinnerOptions;
    private int mIndex;

    /**
     * Holds the host activity while attached and is cleared on detach.
     */
    private InventoryFragment.OnFragmentInteractionListener mListener;

    public InventoryFragment() {
    }

    /**
     * Both parameters are ignored, and the arguments bundle stays empty.
     */
    public static InventoryFragment newInstance(String param1, String param2) {
        InventoryFragment fragment = new InventoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_inventory, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getView() returns the layout just inflated, so these lookups stay within this fragment's
        // views.
        recyclerView = getView().findViewById(R.id.recycler_view);
        adapter = new InventoryAdapter(getActivity(), this);
        // Three columns, filled from top to bottom.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        sellPopup = getView().findViewById(R.id.sell_popup);
        weaponPreviewPopup = getView().findViewById(R.id.weapon_preview_popup);
        weaponSellPopupText = getView().findViewById(R.id.sell_text_popup);
        getView().findViewById(R.id.sell_btn_popup).setOnClickListener(this);
        getView().findViewById(R.id.cancel_btn_popup).setOnClickListener(this);
        // The popup's own background is looked up through the activity, and a tap on it is handled
        // in onClick as a dismiss.
        getActivity().findViewById(R.id.sell_popup).setOnClickListener(this);

        // The sort spinner is found in the activity's layout rather than in this fragment's view.
        spinnerOptions = getActivity().findViewById(R.id.sort_options_spinner);
        String[] itemNames = getActivity().getResources().getStringArray(R.array.sort_options);
        // Every row gets the shared font at 20sp, both in the closed spinner and in its drop-down
        // list.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(getActivity(), R.layout.support_simple_spinner_dropdown_item, itemNames) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTypeface(Constants.getInstance().mFont1);
                item.setTextSize(20f);
                return item;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                TextView item = (TextView) super.getView(position, convertView, parent);
                item.setTypeface(Constants.getInstance().mFont1);
                item.setTextSize(20f);
                return item;
            }
        };

        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerOptions.setAdapter(spinnerAdapter);
        spinnerOptions.setOnItemSelectedListener(this);

        // Runs after all views are set up so that the whole fragment view gets the shared font.
        Constants.getInstance().overrideFonts(getContext(), getView());

        // The callback is registered with this fragment as its owner, so it is active only while
        // the fragment is at least started.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true){
            @Override
            public void handleOnBackPressed() {

                if(sellPopup.getVisibility() == View.VISIBLE){
                    sellPopup.setVisibility(View.GONE);
                } else {
                    requireActivity().finish();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof InventoryFragment.OnFragmentInteractionListener) {
            mListener = (InventoryFragment.OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onInventoryClicked(WeaponDetails weaponDetails) {
        Log.d("INVENTORY", "CLICKED BOI");
        mWeaponDetails = weaponDetails;
        createSellPopup(weaponDetails);
    }

    /**
     * Loads the image with Glide, shows the sell label with the price and picks the background by
     * rarity. Rarity is 1-based, so rarity 1 uses entry 0 of rarityImagesIds.
     */
    private void createSellPopup(WeaponDetails weaponDetails){
        Glide.with(getContext()).load(weaponDetails.path).into(weaponPreviewPopup);
        // The price is printed with two decimals, e.g. 12.5 reads $12.50 on the second line.
        weaponSellPopupText.setText(String.format("%s\n$%3.2f", getString(R.string.sell_text), weaponDetails.price));
        ((ImageView) sellPopup.findViewById(R.id.weapon_preview_bg)).setImageDrawable(
                ContextCompat.getDrawable(getContext(),
                        Constants.getInstance().rarityImagesIds.get(weaponDetails.rarity - 1)));
        sellPopup.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.sell_btn_popup:
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("shared_pref", Context.MODE_PRIVATE);
                // The stored balance defaults to 0 when none exists yet, e.g. a stored 10.00 plus
                // a price of 2.50 is saved as 12.50.
                float balance = sharedPreferences.getFloat("balance_key", 0.0f) + mWeaponDetails.price;
                sharedPreferences.edit().putFloat("balance_key", balance).apply();
                ((TextView) getActivity().findViewById(R.id.balance_text)).setText(String.format(Constants.balanceTextFormat, balance));
                // The weapon is removed from the shared list and from the adapter's list
                // separately, and then the shared list is written out.
                Constants.getInstance().inventoryWeapons.remove(mWeaponDetails);
                adapter.removeItem(mWeaponDetails);
                Constants.getInstance().writeToFile(false);
            // The sell case has no break, so after a sale it falls through and hides the popup,
            // the same as a tap on the background or on cancel.
            case R.id.sell_popup:
            case R.id.cancel_btn_popup:
                sellPopup.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions 0 to 3 pick the sort of the same number, and any other position is ignored.
        // The spinner also reports its first selection after layout, so the rarity-up sort runs
        // once when the view appears.
        switch (position){
            case 0:
                adapter.sortBy(InventoryAdapter.SORT_BY_RARITY_UP);
                break;
            case 1:
                adapter.sortBy(InventoryAdapter.SORT_BY_RARITY_DOWN);
                break;
            case 2:
                adapter.sortBy(InventoryAdapter.SORT_BY_PRICE_UP);
                break;
            case 3:
                adapter.sortBy(InventoryAdapter.SORT_BY_PRICE_DOWN);
                break;
        }
    }

    /**
     * Nothing happens here, so the previous sort order stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * The host must implement this for onAttach to succeed; nothing in this class calls it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
