/*
 * Static dialog helpers. showExitDialog builds a two-button confirmation whose actions belong
 * entirely to the caller's listeners. showApprate asks the user for a store rating, reading and
 * writing the rated flag through the AppPref singleton so the prompt stops once the user has
 * reached the store listing.
 */
package com.belvalio.app.lockscreen365.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.zenvatra.app.screenlockphoto.R;
import com.belvalio.corelib.pref.AppPref;

public class Utils {
	/**
	 * show dialog confirm then exit app
	 * @param context
	 * @param acceptListener
	 * @param declineListener
	 */
	public static void showExitDialog(Context context,
			DialogInterface.OnClickListener acceptListener,
			DialogInterface.OnClickListener declineListener) {

		AlertDialog b = new AlertDialog.Builder(context).create();
		b.setTitle(R.string.dialog_exit_confirmation);

		// The positive label is the literal Ok, while the negative label comes from resources, so
		// only the decline text follows the device locale.
		b.setButton(DialogInterface.BUTTON_POSITIVE, "Ok", acceptListener);
		b.setButton(DialogInterface.BUTTON_NEGATIVE, context.getResources().getString(R.string.btn_decline), declineListener);

		b.show();
	}

	public static void showApprate(final Context ctx) {

		// Opens the preferences file first, because isRatedApp would fail on a null _sharedPrefs
		// otherwise; repeat calls are harmless since createAppPref only opens the file once.
		AppPref.getInstance().createAppPref(ctx);
		if (AppPref.getInstance().isRatedApp())
			return;

		AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setTitle(R.string.rate_title);
		builder.setMessage(R.string.rate_content);
		builder.setPositiveButton(R.string.rate_ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							Intent my_app = new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id="
											+ ctx.getPackageName()));
							// Needed because ctx may be a non-Activity context, which cannot start
							// an activity without a new task.
							my_app.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							ctx.startActivity(my_app);

							// Set only after startActivity returns; if it throws, for example when
							// nothing handles the market URI, the exception is swallowed and the
							// prompt appears again on the next call.
							AppPref.getInstance().rateApp(true);

						} catch (Exception e) {

						}

					}
				});
		// Later only dismisses the dialog; nothing is saved, so the next call prompts again.
		builder.setNegativeButton(R.string.rate_later,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		builder.show();
	}
}
