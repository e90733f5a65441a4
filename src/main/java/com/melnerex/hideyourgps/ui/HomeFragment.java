package com.melnerex.hideyourgps.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.melnerex.hideyourgps.R;
import com.melnerex.hideyourgps.activity.AutoSearchActivity;
import com.melnerex.hideyourgps.activity.MapActivity;
import com.melnerex.hideyourgps.activity.ObjectsActivity;
import com.melnerex.hideyourgps.activity.PolicyActivity;

import app.adapter.OnePageAdapter;

import java.util.ArrayList;
import java.util.List;

import app.model.FavoriteStore;

import org.imaginativeworld.whynotimagecarousel.model.CarouselItem;

import org.imaginativeworld.whynotimagecarousel.ImageCarousel;

import util.ViewUtils;

public class HomeFragment extends Fragment {
    /**
     * Label shown when there are no favorites; assigned in onCreateView and read in onResume,
     * which the fragment lifecycle runs after onCreateView.
     */
    private TextView mNoTVFavorites;

    /**
     * The View parameter is unused; it is there so the method matches View.OnClickListener and can
     * be passed as this::AutoSearchShowActivity.
     */
    private void AutoSearchShowActivity(View view) {
        Intent mapIntent = new Intent(getContext(), AutoSearchActivity.class);
        // setFlags replaces every flag on the intent. NO_HISTORY keeps the started activity out of
        // the back stack once the user leaves it, so Back from later screens does not return to
        // it.
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mapIntent);
    }

    private void ObjectsShowActivity(View view) {
        Intent mapIntent = new Intent(getContext(), ObjectsActivity.class);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mapIntent);
    }

    private void MushroomIdentStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.mushroomident"));
        // With no app to handle the market link, startActivity throws ActivityNotFoundException;
        // it is swallowed, so the click does nothing and the user sees no message, unlike in
        // RateThisApp.
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void InsectIdentStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.insectident"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void CityWalkHelperStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.citywalkhelper"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void GolfCourseBuilderStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.golfcoursebuilder"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void MobileDataControllerStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.mobiledatacontroller"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void OpenWifiSeeker(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.openwifiseeker"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void IslandSar(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.islandsar"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void EverlastingMemory(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.everlastingmemory"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void FlowerIdent(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.flowerident"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void Horoscope(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.horoscope"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Opens MapActivity the same way the other two shortcuts open their activities: an explicit
     * intent plus NO_HISTORY.
     */
    private void MapReset(View view) {
        Intent mapIntent = new Intent(getContext(), MapActivity.class);
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(mapIntent);
    }

    private void ReshapeMe(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.reshapeme"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void HeartAr(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.heartar"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void HairColor(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.haircolor"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void MoutainPeakAr(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.mountainpeakar"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void Photo2Sketch(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.photo2sketch"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void LiveFootStream(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.livefootstream"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void RadioOnline(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.radionline"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void GasolinePrices(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.gasolineprices"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void GirlfriendAr(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.girlsar"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void IPTVStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.iptv"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Opens PolicyActivity with the "privacy-policy" extra set to "true". DoNotAgreeConditions
     * opens the same activity with "false", so the extra is the only thing that tells the two
     * launches apart.
     */
    private void ShowPrivacyPolicy(View view) {
        Intent check = new Intent(getContext(), PolicyActivity.class);
        // The extra is a String, not a boolean, so the receiving activity has to read it with
        // getStringExtra and compare the text.
        check.putExtra("privacy-policy", "true");
        check.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(check);
    }

    private void EarthWebcam(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.earthwebcam"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void DoNotAgreeConditions(View view) {
        Intent check = new Intent(getContext(), PolicyActivity.class);
        check.putExtra("privacy-policy", "false");
        check.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(check);
    }

    /**
     * Opens the store page for this app's own package. Unlike the store methods above, a missing
     * handler is reported to the user.
     */
    private void RateThisApp(View view) {
        Intent mapIntent;
        try {
            mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.melnerex.hideyourgps"));
            startActivity(mapIntent);
        } catch (ActivityNotFoundException e) {
            // The toast shows the exception's localized message, so its wording comes from the
            // platform and not from this app.
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Offers to write an email with the recipient and subject already filled in.
     */
    private void sendEmail(View view) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 MIME type limits the candidates to apps that declare they handle
        // email messages.
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@developer.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, "Info");
        try {
            // createChooser makes the system ask which app to use every time, even if the user has
            // picked a default. If no app matches, the catch below shows a short toast.
            startActivity(Intent.createChooser(intent, "Email"));
        } catch (android.content.ActivityNotFoundException ex) {
            Toast.makeText(getContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
        }
    }

    private void PeakFinderArStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.peakfinderar"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void DriverAssistanceSystemStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.driverassistancesystem"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    private void BirdIdentStore(View view) {
        Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.melnerex.birdident"));
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException ignored) {
        }
    }

    /**
     * Fills the about section inside the inflated view v. It is called from onCreateView, so the
     * texts are set again each time the view is created.
     */
    private void showAboutInfo(View v) {
        final String androidVersion = Build.VERSION.RELEASE;
        final int androidApi = Build.VERSION.SDK_INT;
        // Builds text of the form "Android version <release> - API <level>" from
        // Build.VERSION.RELEASE and SDK_INT.
        final String androidTxt = "Android version " + androidVersion + " - " + "API " + androidApi;
        setAboutText(v, R.id.about_app_name, getResources().getString(R.string.app_name));
        setAboutText(v, R.id.about_package_name, "com.melnerex.hideyourgps");
        setAboutText(v, R.id.about_version_info, "App version 1.0.0 - Release 1");
        setAboutText(v, R.id.about_android_info, androidTxt);
    }

    /**
     * A lookup that finds no view with this id is skipped rather than throwing, so the layout may
     * leave out any of the about fields.
     */
    private void setAboutText(View v, int id, String text) {
        final TextView tv = v.findViewById(id);
        if (tv != null) {
            tv.setText(text);
        }
    }

    /**
     * The lint suppressions cover the click listeners set on plain views and the use of R.id
     * values; neither changes behavior at runtime.
     */
    @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home, container, false);
        ViewUtils.prepare(root);
        final ImageCarousel carousel = root.findViewById(R.id.carousel);
        List<CarouselItem> list = new ArrayList<>();
        list.add(new CarouselItem(R.drawable.photo01, ""));
        list.add(new CarouselItem(R.drawable.photo02, ""));
        list.add(new CarouselItem(R.drawable.photo04, ""));
        list.add(new CarouselItem(R.drawable.photo03, ""));
        // Items are shown in list order, so the carousel cycles photo01, photo02, photo04,
        // photo03.
        carousel.setData(list);
        mNoTVFavorites = root.findViewById(R.id.no_tv_favorite);
        // The checks run left to right and short-circuit, so getAll() is never called on a null
        // instance. Here the label is only hidden when favorites exist; showing it again is left
        // to onResume, which also handles favorites that changed while the fragment was away.
        if (FavoriteStore.instance != null && FavoriteStore.instance.getAll() != null && FavoriteStore.instance.getAll().size() != 0) {
            mNoTVFavorites.setVisibility(View.GONE);
        }
        // Pages are nested in this fragment, so its child manager keeps them with its view.
        final OnePageAdapter adapter = new OnePageAdapter(getChildFragmentManager());
        ViewPager mViewPagerFav = root.findViewById(R.id.viewpager_fav);
        // The pager shows whatever pages OnePageAdapter provides. This fragment does not feed it
        // favorites directly.
        mViewPagerFav.setAdapter(adapter);
        // Unlike the buttons below, these views are not cast to Button, so any clickable view type
        // in the layout works for them.
        root.findViewById(R.id.shortcut1).setOnClickListener(this::AutoSearchShowActivity);
        root.findViewById(R.id.shortcut2).setOnClickListener(this::ObjectsShowActivity);
        root.findViewById(R.id.shortcut3).setOnClickListener(this::MapReset);
        root.findViewById(R.id.conditions).setOnClickListener(this::ShowPrivacyPolicy);
        root.findViewById(R.id.googlead).setOnClickListener(this::DoNotAgreeConditions);
        showAboutInfo(root);
        root.findViewById(R.id.give_a_note).setOnClickListener(this::RateThisApp);
        root.findViewById(R.id.email).setOnClickListener(this::sendEmail);
        // Each of these lookups must find its id in the home layout. If one is missing,
        // findViewById returns null and the setOnClickListener call that follows throws, which
        // stops the view from being created.
        Button mPeakFinderArButton = root.findViewById(R.id.peakfinderar);
        mPeakFinderArButton.setOnClickListener(this::PeakFinderArStore);
        Button mDriverAssistanceSystemButton = root.findViewById(R.id.driverassistancesystem);
        mDriverAssistanceSystemButton.setOnClickListener(this::DriverAssistanceSystemStore);
        Button mBirdButton = root.findViewById(R.id.birdident);
        mBirdButton.setOnClickListener(this::BirdIdentStore);
        Button mMushroomIdentButton = root.findViewById(R.id.mushroomident);
        mMushroomIdentButton.setOnClickListener(this::MushroomIdentStore);
        Button mInsectIdentButton = root.findViewById(R.id.insectident);
        mInsectIdentButton.setOnClickListener(this::InsectIdentStore);
        Button mCityWalkHelperButton = root.findViewById(R.id.citywalkhelper);
        mCityWalkHelperButton.setOnClickListener(this::CityWalkHelperStore);
        Button mGolfCourseBuilderButton = root.findViewById(R.id.golfcoursebuilder);
        mGolfCourseBuilderButton.setOnClickListener(this::GolfCourseBuilderStore);
        Button mMobileDataControllerButton = root.findViewById(R.id.mobiledatacontroller);
        mMobileDataControllerButton.setOnClickListener(this::MobileDataControllerStore);
        Button mOpenWifiSeekerButton = root.findViewById(R.id.openwifiseeker);
        mOpenWifiSeekerButton.setOnClickListener(this::OpenWifiSeeker);
        Button mIslandSarButton = root.findViewById(R.id.islandsar);
        mIslandSarButton.setOnClickListener(this::IslandSar);
        Button mEverlastingMemoryButton = root.findViewById(R.id.everlastingmemory);
        mEverlastingMemoryButton.setOnClickListener(this::EverlastingMemory);
        Button mFlowerIdentButton = root.findViewById(R.id.flowerident);
        mFlowerIdentButton.setOnClickListener(this::FlowerIdent);
        Button mHoroscopeButton = root.findViewById(R.id.horoscopes);
        mHoroscopeButton.setOnClickListener(this::Horoscope);
        Button mReshapeMeButton = root.findViewById(R.id.reshapeme);
        mReshapeMeButton.setOnClickListener(this::ReshapeMe);
        Button mHeartArButton = root.findViewById(R.id.heartar);
        mHeartArButton.setOnClickListener(this::HeartAr);
        Button mHairColorButton = root.findViewById(R.id.haircolor);
        mHairColorButton.setOnClickListener(this::HairColor);
        Button mMoutainPeakArButton = root.findViewById(R.id.moutainpeakar);
        mMoutainPeakArButton.setOnClickListener(this::MoutainPeakAr);
        Button mPhoto2SketchButton = root.findViewById(R.id.photo2sketch);
        mPhoto2SketchButton.setOnClickListener(this::Photo2Sketch);
        Button mLiveFootStreamButton = root.findViewById(R.id.livefootstream);
        mLiveFootStreamButton.setOnClickListener(this::LiveFootStream);
        Button mRadioOnlineButton = root.findViewById(R.id.radionline);
        mRadioOnlineButton.setOnClickListener(this::RadioOnline);
        Button mGasolinePricesButton = root.findViewById(R.id.gasolineprices);
        mGasolinePricesButton.setOnClickListener(this::GasolinePrices);
        Button mGirlfriendArButton = root.findViewById(R.id.girlfriendar);
        mGirlfriendArButton.setOnClickListener(this::GirlfriendAr);
        Button mIptvButton = root.findViewById(R.id.iptv);
        mIptvButton.setOnClickListener(this::IPTVStore);
        Button mEarthWebcamButton = root.findViewById(R.id.earthwebcam);
        mEarthWebcamButton.setOnClickListener(this::EarthWebcam);
        // The inflated view was not attached (attachToRoot false); the fragment manager adds the
        // returned root to container.
        return root;
    }

    @Override
    public void onDestroy() {
        // Only delegates to the base class; the fragment releases nothing of its own here.
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Only delegates; nothing is saved on pause, because onResume rebuilds the label state
        // from FavoriteStore.
        super.onPause();
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so mNoTVFavorites is already set when it is read here.
        super.onResume();
        // This is the exact inverse of the check in onCreateView: a null store, a null list or an
        // empty list all count as "no favorites" and show the label. Any other case hides it.
        if (FavoriteStore.instance == null || FavoriteStore.instance.getAll() == null || FavoriteStore.instance.getAll().size() == 0) {
            mNoTVFavorites.setVisibility(View.VISIBLE);
        } else {
            mNoTVFavorites.setVisibility(View.GONE);
        }
    }
}
