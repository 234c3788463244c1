/*
 * Inflates the menu tab and wires its privacy-policy button to start PrivacyPolicyActivity from
 * the hosting activity. Once the view exists, it gives every TextView in the tree the shared bold
 * font.
 */
package com.example.casesimulator.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.example.casesimulator.R;
import com.example.casesimulator.activities.PrivacyPolicyActivity;
import com.example.casesimulator.helpers.Constants;

/**
 * The menu tab: its one entry opens the privacy policy.
 */
public class MenuFragment extends Fragment {

    /**
     * The framework recreates fragments through a public no-argument constructor, so this must
     * stay even though it is empty.
     */
    public MenuFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_menu, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.privacy_policy_btn).setOnClickListener(v ->
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class)));
        // overrideFonts recurses through every ViewGroup, so it runs here, after the whole layout
        // has been inflated.
        Constants.getInstance().overrideFonts(getContext(), view);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
