/*
 * Shows a themed alert announcing a ride request as soon as this activity is created. Its Reject
 * and Accept buttons each dismiss the dialog and finish the activity, so the activity lives only
 * as long as the dialog.
 */
package com.valneto.partner.utils;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.valneto.partner.R;

public class DialogActivity extends AppCompatActivity {

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
				AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.DialogTheme);
				builder.setMessage("You have on new Ride request");
				builder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				// Accept performs the same two steps as Reject, and neither button passes the
				// choice back to any caller.
				builder.setPositiveButton("Accept", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						finish();
					}
				});
				builder.show();

		}
	}
