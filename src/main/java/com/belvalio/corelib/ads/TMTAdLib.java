/*
 * A view container that hosts a StartApp banner and an AdMob banner and routes interstitial
 * requests between the two networks. startTMTAdsLib must run first: it creates startAppAd, which
 * both showInterstitialAd overloads use as the fallback, and adds the banners as children. The
 * AdMob banner stays hidden until it loads, then replaces the StartApp banner.
 * loadAdmobInterstitial is a separate step; until it runs, interstitials come from StartApp. The
 * ID setters only matter if they are called before the config or load methods that read those
 * fields.
 */
package com.belvalio.corelib.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;
import com.startapp.android.publish.banner.Banner;

public class TMTAdLib extends LinearLayout {

	/**
	 * Initial value of isEnableAdmob; fixed at compile time but can be changed per instance with
	 * setEnableAdmob.
	 */
	private static final boolean ENABLE_ADS = true;

	private String startappPublisherID = "YOUR_STARTAPP_PUBLISHER_ID_2";
	private String startappAppID = "YOUR_STARTAPP_APP_ID_2";
	private Banner startappBanner = null;
	private StartAppAd startAppAd = null;

	private String admobBannerID = "ca-app-pub-0000000000000000/2222222222";
	private String admobIntersitialID = "ca-app-pub-0000000000000000/3333333333";

	private AdView adView = null;
	private InterstitialAd interAd = null;

	/**
	 * Shared between loadAdmobInterstitial and its listener, which rebuilds it before the reload
	 * after an ad closes.
	 */
	private AdRequest intersial_adReq = null;

	/**
	 * Gates both configAdmob and loadAdmobInterstitial. It is read when they run, so
	 * setEnableAdmob must come before them to have any effect.
	 */
	private boolean isEnableAdmob = ENABLE_ADS;

	public TMTAdLib(Context context) {
		super(context);
	}

	/**
	 * Shows the AdMob interstitial if one is ready, otherwise falls back to StartApp. Example:
	 * before loadAdmobInterstitial runs, interAd is null, so the StartApp branch is taken.
	 */
	public void showInterstitialAd() {

		if (interAd != null) {

			if (interAd.isLoaded()) {
				interAd.show();
			} else {
				// Reloading right after showing keeps a StartApp ad cached for the next call.
				startAppAd.showAd();
				startAppAd.loadAd();
			}
		} else {
			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	/**
	 * Passing false forces StartApp even when an AdMob interstitial is loaded; passing true
	 * behaves like the no-argument overload.
	 */
	public void showInterstitialAd(boolean isAdmob) {

		if (isAdmob && interAd != null) {

			if (interAd.isLoaded()) {

				interAd.show();

			} else {

				startAppAd.showAd();
				startAppAd.loadAd();
			}
		} else {

			startAppAd.showAd();
			startAppAd.loadAd();
		}
	}

	public void loadAdmobInterstitial() {

		if (isEnableAdmob) {

			// Requests from the emulator and from the listed test device IDs are served test ads.
			intersial_adReq = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
					.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
					.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
					.addTestDevice("35A96CCED048F439618C0B948792BB12")
					.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
					.addTestDevice("1AA27393A466BAD2B8F68B74366F3CFC")
					.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
					.addTestDevice("15708F0D300B92635D05A45249A33E17")
					.build();

			interAd = new InterstitialAd(getContext());
			interAd.setAdUnitId(admobIntersitialID);
			interAd.loadAd(intersial_adReq);

			interAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					super.onAdFailedToLoad(errorCode);

					intersial_adReq = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
							.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
							.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
							.addTestDevice("1AA27393A466BAD2B8F68B74366F3CFC")
							.addTestDevice("35A96CCED048F439618C0B948792BB12")
							.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
							.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
							.addTestDevice("15708F0D300B92635D05A45249A33E17")
							.build();
				}

				@Override
				public void onAdClosed() {
					super.onAdClosed();

					// An interstitial that has been shown cannot be shown again, so a fresh
					// request loads the next one as soon as this one closes.
					intersial_adReq = new AdRequest.Builder()
							.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
							.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
							.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
							.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
							.addTestDevice("1AA27393A466BAD2B8F68B74366F3CFC")
							.addTestDevice("35A96CCED048F439618C0B948792BB12")
							.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
							.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
							.addTestDevice("15708F0D300B92635D05A45249A33E17")
							.build();

					interAd.loadAd(intersial_adReq);
				}
			});
		}
	}

	/**
	 * StartApp is configured first, so its banner is the first child and already exists when the
	 * AdMob load callback hides it.
	 */
	public void startTMTAdsLib() {
		configStartApp();
		configAdmob();
	}

	private void configStartApp() {

		StartAppSDK.init(getContext(), startappPublisherID, startappAppID, true);

		startappBanner = new Banner(getContext());
		startAppAd = new StartAppAd(getContext());
		// Preloads the StartApp interstitial so the first showInterstitialAd fallback has an ad
		// ready.
		startAppAd.loadAd();
		this.addView(startappBanner);
	}

	private void configAdmob() {

		if (isEnableAdmob) {

			adView = new AdView(getContext());
			adView.setAdUnitId(admobBannerID);
			adView.setAdSize(AdSize.BANNER);

			// Starts hidden, so the StartApp banner is what the user sees until AdMob fills.
			adView.setVisibility(View.GONE);

			this.addView(adView);

			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {

					// Null only if setStartappBanner cleared the field.
					if (startappBanner != null) {
						startappBanner.setVisibility(View.GONE); // hide the StartApp banner once the AdMob banner has loaded
					}

					adView.setVisibility(View.VISIBLE);

					super.onAdLoaded();
				}

				@Override
				public void onAdFailedToLoad(int errorCode) {
					// On failure the AdMob banner stays out of the layout.
					adView.setVisibility(View.GONE);
					super.onAdFailedToLoad(errorCode);
				}
			});

			AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
					.addTestDevice("35A96CCED048F439618C0B948792BB12")
					.addTestDevice("932BC0F3A6CE1358D9188149103BBE6E")
					.addTestDevice("763FDD86ECB4C08618E736044A27EA7B")
					.addTestDevice("B53FB0A64A7E1F79B0014B6A494BF37E")
					.addTestDevice("C2BC5B3947C1F9C9F2E9A7452583C299")
					.addTestDevice("1AA27393A466BAD2B8F68B74366F3CFC")
					.addTestDevice("7FC51DDEC19DAEA781D4E2C53347FC12")
					.addTestDevice("15708F0D300B92635D05A45249A33E17")
					.build();

			adView.loadAd(adRequest);
		}
	}

	public String getStartappPublisherID() {
		return startappPublisherID;
	}

	/**
	 * IDs take effect only for config or load calls made after the setter, since those methods
	 * read the fields when they run.
	 */
	public void setStartappPublisherID(String startappPublisherID) {
		this.startappPublisherID = startappPublisherID;
	}

	public String getStartappAppID() {
		return startappAppID;
	}

	public void setStartappAppID(String startappAppID) {
		this.startappAppID = startappAppID;
	}

	public Banner getStartappBanner() {
		return startappBanner;
	}

	/**
	 * Replaces only the reference: the view already added stays in the layout, and the AdMob load
	 * callback hides whichever banner this field holds.
	 */
	public void setStartappBanner(Banner startappBanner) {
		this.startappBanner = startappBanner;
	}

	public String getAdmobBannerID() {
		return admobBannerID;
	}

	public void setAdmobBannerID(String admobBannerID) {
		this.admobBannerID = admobBannerID;
	}

	public String getAdmobIntersitialID() {
		return admobIntersitialID;
	}

	public void setAdmobIntersitialID(String admobIntersitialID) {
		this.admobIntersitialID = admobIntersitialID;
	}

	public boolean isEnableAdmob() {
		return isEnableAdmob;
	}

	public void setEnableAdmob(boolean isEnableAdmob) {
		this.isEnableAdmob = isEnableAdmob;
	}

}
