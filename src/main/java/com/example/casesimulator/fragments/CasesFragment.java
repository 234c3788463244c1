/*
 * Shows the case catalogue as a three-column grid built from the image files in the "cases" asset
 * folder, whose names carry each case's price, and opens CaseOpenActivity for a case the player
 * can afford. Alongside it runs a rewarded-case offer: each pause of the fragment counts down
 * Constants.actionsToOpenReward, a CountDownTimer checks that counter, and once it is used up and
 * a rewarded video is ready, a random rewarded case from the adapter is offered for watching a
 * video. The ad manager's rewarded-video callbacks then open that case at price 0. A shaking daily
 * reward button is shown on resume while the daily game is unplayed and hidden shortly after a
 * pause.
 */
package com.example.casesimulator.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.example.casesimulator.R;
import com.example.casesimulator.activities.CaseOpenActivity;
import com.example.casesimulator.activities.DailyGameActivity;
import com.example.casesimulator.activities.DailyRewardActivity;
import com.example.casesimulator.adapters.CaseAdapter;
import com.example.casesimulator.helpers.CaseDetails;
import com.example.casesimulator.helpers.Constants;
import com.example.casesimulator.managers.NajTimAdManager;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class CasesFragment extends Fragment implements CaseAdapter.CaseAdapterClickListener, NajTimAdManager.AdManagerListener, View.OnClickListener {

    private RecyclerView recyclerView;
    private CaseAdapter adapter;
    private OnFragmentInteractionListener mListener;
    /**
     * Set by onPause and cleared when the daily button is shown; it ends the button's shake loop
     * and lets the delayed hide go ahead.
     */
    private boolean pause;
    /**
     * Set when a rewarded video reports loaded; showRewardCase offers nothing before that.
     */
    private boolean rewardReady;
    private ImageView dailyRewardBtn;
    private Animation dailyRewardAnimation;
    /**
     * The case offered last; the rewarded-video callbacks open this one.
     */
    private CaseDetails caseRewarded;
    private CountDownTimer rewardOptionShowTimer;
    /**
     * Set when the offer cycle ends while the fragment is hidden, so the next onResume shows the
     * offer at once.
     */
    private boolean showOnResume;

    public CasesFragment() {

    }

    public static CasesFragment newInstance() {
        CasesFragment fragment = new CasesFragment();
        // The arguments bundle is empty.
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_cases, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final ArrayList<CaseDetails> list = new ArrayList<>();
        final AssetManager assetManager = getActivity().getAssets();
        new NajTimAdManager(getContext(), false);
        // Registering the listener routes the ad manager's rewarded-video callbacks to this
        // fragment.
        if(NajTimAdManager.getInstance() != null){
            NajTimAdManager.getInstance().setAdManagerListener(this);
            NajTimAdManager.getInstance().loadUnityAds(getActivity());
        }

        // Asset listing and parsing run off the main thread. The list is handed to the adapter
        // only on the UI thread, through the view, in finally, so an IOException still yields a
        // grid of the cases parsed so far, and a view that is gone by then gets nothing.
        new Thread(() -> {
            long startTime = System.currentTimeMillis();
            try {
                String[] cases = assetManager.list("cases");
                for(int i = 0; i < cases.length; i++){
                    // file names end with "_<price>.png"
                    int priceStart = cases[i].lastIndexOf("_")+1;
                    int priceEnd = cases[i].indexOf("png")-1;
                    // For "alpha_case_250.png", priceStart points at '2' and priceEnd at '.', so
                    // the substring is "250" and caseCost is 250.
                    int caseCost = Integer.valueOf(cases[i].substring(priceStart, priceEnd));
                    int caseType;
                    // Cost 0 is FREE, 1 to 999 is PRICEY, and every other value is REWARDED.
                    if(caseCost == 0){
                        caseType = CaseDetails.FREE;
                    } else if(caseCost > 0 && caseCost < 1000){
                        caseType = CaseDetails.PRICEY;
                    } else {
                        caseType = CaseDetails.REWARDED;
                    }
                    // A cost of exactly 1000 marks a rewarded case and is stored as price 0;
                    // larger costs keep their value.
                    if(caseCost == 1000)
                        caseCost = 0;
                    // The id i is the file's position in the asset listing.
                    list.add(new CaseDetails(i, caseCost, caseType, cases[i]));
                }
            } catch (IOException e){
                e.printStackTrace();
            } finally {
                // rewardOptionShowTimer is assigned further down in this same onViewCreated, and
                // the posted runnable runs on the UI thread only after that call returns, so the
                // timer exists when it is started.
                view.post(() -> {
                    try{
                        // getView and getActivity return null once the fragment has lost its view,
                        // and the catch turns that into a toast.
                        recyclerView = getView().findViewById(R.id.recycler_view);
                        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
                        recyclerView.setLayoutManager(layoutManager);
                        // The balance is read from shared_pref once, at the moment the adapter is
                        // built.
                        adapter = new CaseAdapter(list, getActivity(), this, getContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).getFloat("balance_key", 0));
                        recyclerView.setAdapter(adapter);
                        // The offer picks from the adapter, so its checks start once it is built.
                        rewardOptionShowTimer.start();

                        // The loading screen is removed only after the grid is in place, so a
                        // failure above leaves it showing behind the toast.
                        getActivity().findViewById(R.id.loading_screen).setVisibility(View.GONE);
                    } catch (NullPointerException np){
                        Toast.makeText(view.getContext(), view.getContext().getString(R.string.something_went_wrong_text), Toast.LENGTH_SHORT).show();
                    }
                });

                System.out.println("FINISHED IN: " + (System.currentTimeMillis()-startTime));
            }
        }).start();


        new NajTimAdManager(view.getContext(), false);
        NajTimAdManager.getInstance().loadUnityAds(getActivity());

        // Runs for 48 s and checks every 3 s. Once enough pauses have used up actionsToOpenReward,
        // the shown tab offers the reward if an ad is loaded and then stops ticking either way.
        rewardOptionShowTimer = new CountDownTimer(48*1000, 3*1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // An offer needs both a used-up counter and a visible tab; the new counter means 2
                // to 6 more pauses before the next one.
                if(Constants.getInstance().actionsToOpenReward <= 0 && isVisible()){
                    if(NajTimAdManager.getInstance().isAdMobRewardLoaded() || NajTimAdManager.getInstance().isUnityRewardLoaded()) {
                        showRewardCase();
                        Constants.getInstance().actionsToOpenReward = new Random().nextInt(5) + 2;
                    }
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                // Java binds && before ||, so a loaded AdMob reward alone calls showRewardCase,
                // while a Unity reward also needs the tab visible; showRewardCase checks
                // visibility again itself.
                if(NajTimAdManager.getInstance().isAdMobRewardLoaded() || NajTimAdManager.getInstance().isUnityRewardLoaded() && isVisible()) {
                    showRewardCase();
                }
                // A visible tab gets another 48 s cycle; a hidden one defers the offer to
                // onResume.
                if(isVisible()){
                    start();
                } else {
                    showOnResume = true;
                }
            }
        };

        Constants.getInstance().overrideFonts(getContext(), getView());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentInteractionListener, otherwise attaching
        // throws.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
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
    public void onResume() {
        super.onResume();
        // adapter stays null until the background parse has posted its result.
        if(adapter != null) {
            adapter.refreshCases();
        }
        NajTimAdManager.inApp = true;
        NajTimAdManager.getInstance().setAdManagerListener(this);

        dailyRewardBtn = getView().findViewById(R.id.daily_reward_btn);

        // The button appears only while the daily game is unplayed and templateType is not 3.
        if(!Constants.getInstance().isDailyPlayed && Constants.templateType != 3) {
            dailyRewardBtn.setVisibility(View.VISIBLE);
            dailyRewardAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.shake_anim);
            dailyRewardBtn.startAnimation(dailyRewardAnimation);
            dailyRewardBtn.setOnClickListener(this);
            // Cleared here so the shake loop below keeps going after an earlier pause.
            pause = false;
            dailyRewardAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each finished shake restarts itself until onPause sets pause; the next end
                    // then clears the animation instead.
                    if(!pause)
                        dailyRewardBtn.startAnimation(dailyRewardAnimation);
                    else
                        dailyRewardBtn.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }

        // Unity ads are reloaded on resume whenever the counter is not exactly 0, which includes
        // negative values.
        if(Constants.getInstance().actionsToOpenReward != 0){
            NajTimAdManager.getInstance().loadUnityAds(getActivity());
        }

        if(showOnResume){
            showOnResume = false;
            showRewardCase();
        }

        // getIdentifier returns 0 when no drawable of that name exists, so the alternative button
        // background is used only when the app ships it.
        int resId = getActivity().getResources().getIdentifier("bg_reward_button_2", "drawable", getContext().getPackageName());
        if(resId != 0){
            View watchVideo = getActivity().findViewById(R.id.watch_video_text);
            watchVideo.setBackground(ContextCompat.getDrawable(getContext(), resId));
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        pause = true;
        NajTimAdManager.inApp = false;
        // Every pause counts as one action: after an offer resets the counter to 3, the third
        // pause brings it to 0 and the next check can offer again.
        Constants.getInstance().actionsToOpenReward--;

        System.out.println("Actions to open reward: " + Constants.getInstance().actionsToOpenReward);

        // Any open offer is hidden while the fragment is still visible, before the pause takes
        // effect.
        hideRewardCase();
        // The button is hidden 750 ms after pausing, unless a resume has shown it again since.
        new CountDownTimer(750, 750){

            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                if(pause) {
                    dailyRewardBtn.clearAnimation();
                    dailyRewardBtn.setVisibility(View.GONE);
                }
            }
        }.start();
    }

    @Override
    public void clicked(String caseName, int caseType, int casePrice) {
        // The stored balance is truncated to int before comparing: with 249.9 stored, a case
        // priced 250 is refused.
        if(casePrice > (int) getContext().getSharedPreferences("shared_pref", Context.MODE_PRIVATE).getFloat("balance_key", 0)){
            Toast.makeText(getContext(), getString(R.string.not_enough_funds), Toast.LENGTH_SHORT).show();
        }
        else {
            AssetManager assetManager = getActivity().getAssets();
            try {
                // "alpha_case_250.png" becomes "alpha_case", the asset folder whose listing is
                // passed on as the case's content.
                caseName = caseName.substring(0, caseName.lastIndexOf("_"));
                String[] simulatorCaseContent = assetManager.list(caseName);

                Intent intent = new Intent(getActivity(), CaseOpenActivity.class);
                intent.putExtra("case_dataset", simulatorCaseContent);
                intent.putExtra("case_name", caseName);
                intent.putExtra("case_type", caseType);
                intent.putExtra("case_price", casePrice);
                intent.putExtra("is_rewarded", false);
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onRewardedVideoClosed(String placement, boolean skipped) {
        // Opens the case only when the second argument is true; caseRewarded is the case last
        // offered by showRewardCase, and it is sent with price 0 and is_rewarded true.
        if(skipped) {
            AssetManager assetManager = getActivity().getAssets();
            try {
                String[] simulatorCaseContent = assetManager.list(caseRewarded.caseName.substring(0, caseRewarded.caseName.lastIndexOf("_")));

                Intent intent = new Intent(getActivity(), CaseOpenActivity.class);
                intent.putExtra("case_dataset", simulatorCaseContent);
                intent.putExtra("case_name", caseRewarded.caseName.substring(0, caseRewarded.caseName.lastIndexOf("_")));
                intent.putExtra("case_type", caseRewarded.type);
                intent.putExtra("case_price", 0);
                intent.putExtra("is_rewarded", true);
                startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRewardedVideoEnds(String placement, boolean hasAd) {
        // The end of the video launches the offered case as its close does.
        onRewardedVideoClosed(placement, hasAd);
    }


    @Override
    public void onBannerLoaded() {

    }

    @Override
    public void onBannerClicked() {

    }

    @Override
    public void onBannerFailedToLoad() {

    }

    @Override
    public void onInterstitialShow(String placementId) {

    }

    @Override
    public void onInterstitialClose(String placementId) {

    }

    @Override
    public void onNativeLoaded(UnifiedNativeAd ad) {

    }

    @Override
    public void onNativeClicked() {

    }

    @Override
    public void onRewardedVideoLoaded(boolean unity) {
        // Nothing in this class clears the flag, so after the first load later offers no longer
        // wait for this callback.
        rewardReady = true;
    }

    @Override
    public void onRewardedVideoFailedToLoad(String placementId) {

    }

    private void showRewardCase(){
        // Nothing is offered while the tab is hidden, before a video has loaded, or when the
        // adapter returns no rewarded case; adapter exists here because the check cycle starts
        // only after it is built.
        if(isVisible() && rewardReady) {
            caseRewarded = adapter.getRandomRewarded();
            if(caseRewarded != null) {
                ConstraintLayout rewardHolder = getActivity().findViewById(R.id.reward_holder);
                rewardHolder.setVisibility(View.VISIBLE);

                // "alpha_case_250.png" is shown as "Alpha case": suffix cut, underscores turned
                // into spaces, first letter upper-cased.
                String caseName = caseRewarded.caseName.substring(0, caseRewarded.caseName.lastIndexOf("_")).replace("_", " ");
                caseName = caseName.substring(0, 1).toUpperCase().concat(caseName.substring(1));
                ((TextView) rewardHolder.findViewById(R.id.case_name_text)).setText(caseName);
                // The preview is read straight from the cases asset folder by its full file name.
                Glide.with(getContext()).load("file:///android_asset/cases/" + caseRewarded.caseName).into((ImageView) rewardHolder.findViewById(R.id.item_preview));

                int viewShowForSeconds = 21;
                ((TextView) rewardHolder.findViewById(R.id.timer_text)).setText(String.format(Locale.getDefault(), "%ds", viewShowForSeconds));

                // The outcome of the video arrives later through onRewardedVideoClosed or
                // onRewardedVideoEnds.
                rewardHolder.findViewById(R.id.watch_video_btn).setOnClickListener(view -> {
                    NajTimAdManager.getInstance().showUnityAdReward();
                });

                // Each tick shows the remaining seconds rounded down, so 20500 ms left shows
                // "20s".
                new CountDownTimer(viewShowForSeconds * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        ((TextView) rewardHolder.findViewById(R.id.timer_text)).setText(String.format(Locale.getDefault(), "%ds", millisUntilFinished / 1000));
                    }

                    @Override
                    public void onFinish() {
                        // After 21 s the offer closes and the 48 s check cycle restarts, which the
                        // tick cancelled when it showed the offer.
                        hideRewardCase();
                        rewardOptionShowTimer.start();
                    }
                }.start();

                rewardHolder.findViewById(R.id.decline_reward).setOnClickListener(view -> {
                    // Declining sets the counter to 10 to 14 pauses, a longer wait than the 2 to 6
                    // set after an offer is shown; the 21 s countdown keeps running and still
                    // restarts the cycle.
                    Constants.getInstance().actionsToOpenReward = new Random().nextInt(5) + 10;
                    rewardHolder.setVisibility(View.GONE);
                });
            }
        }
    }

    private void hideRewardCase(){
        // The reward holder belongs to the activity and is touched only while this fragment is
        // visible.
        if(isVisible()) {
            getActivity().findViewById(R.id.reward_holder).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.daily_reward_btn){
            System.gc();
            // templateType 1 opens the daily game; any other value opens the daily reward screen.
            Intent intent = Constants.templateType == 1 ? new Intent(getContext(), DailyGameActivity.class) : new Intent(getContext(), DailyRewardActivity.class);
            startActivity(intent);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
