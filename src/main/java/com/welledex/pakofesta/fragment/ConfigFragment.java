/*
 * A settings screen that shows when the data set was last modified and when an update check last
 * ran. It also lets the user start an update and switch automatic updates and reminders on or off.
 * Each checkbox is set from its stored value before its listener is attached, so this initial
 * setChecked does not write the value back. updateDates fills both date lines when the view is
 * built and again on each data-set update or update-check callback.
 */
package com.welledex.pakofesta.fragment;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welledex.pakofesta.App;
import com.welledex.pakofesta.AppFragment;
import com.welledex.pakofesta.DataStoreManager;
import com.welledex.pakofesta.R;
import com.welledex.pakofesta.service.ReminderService;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ConfigFragment extends AppFragment {

	private static final String TAG = ConfigFragment.class.getSimpleName();

	private TextView infoLastModified;
	private TextView infoLastChecked;
	private Button checkNowButton;
	private CheckBox updatesEnabled;
	private CheckBox remindersEnabled;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_config, container, false);
		infoLastModified = (TextView)view.findViewById(R.id.last_modified);
		infoLastChecked = (TextView)view.findViewById(R.id.last_checked);
		checkNowButton = (Button)view.findViewById(R.id.check_now_button);
		updatesEnabled = (CheckBox)view.findViewById(R.id.updates_enabled);
		remindersEnabled = (CheckBox)view.findViewById(R.id.reminders_enabled);
		checkNowButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getAppActivity().manualDataUpdate();
			}
		});
		updatesEnabled.setChecked(App.automaticUpdatesAreEnabled());
		updatesEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				App.setAutomaticUpdatesEnabled(isChecked);
			}
		});
		remindersEnabled.setChecked(ReminderService.remindersAreEnabled());
		remindersEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ReminderService.setRemindersEnabled(isChecked);
			}
		});
		updateDates();
		return view;
	}

	@Override
	public void onDataSetUpdated() {
		// Both dates are re-read from their sources rather than passed in, so either callback
		// refreshes both lines.
		updateDates();
	}

	@Override
	public void onDataSetUpdateChecked() {
		updateDates();
	}

	@Override
	public String getActionBarTitle() {
		return "Settings";
	}

	private void updateDates() {
		// The data set timestamp is in seconds, while App's last-check time is in milliseconds.
		// Zero in either means no value, and "Never" is shown.
		int secs = DataStoreManager.getInstance().getDatasetTimestamp();
		if(secs == 0)
			infoLastModified.setText("Never");
		else {
			Calendar updated = new GregorianCalendar();
			// Multiplying by 1000L makes the product a long. An int product would overflow past
			// about 2.1 billion milliseconds, or roughly 24.8 days. For example, 1,500,000,000 s
			// becomes 1,500,000,000,000 ms.
			updated.setTime(new Date(secs*1000L));
			// The pattern gives day, abbreviated month, four-digit year, and 12-hour time with an
			// AM/PM marker.
			infoLastModified.setText(DateFormat.format("d MMM yyyy h:mm aa", updated));
		}

		long msecs = App.getLastUpdateCheck();
		if(msecs == 0)
			infoLastChecked.setText("Never");
		else {
			Calendar checked = new GregorianCalendar();
			checked.setTime(new Date(msecs));
			infoLastChecked.setText(DateFormat.format("d MMM yyyy h:mm aa", checked));
		}
	}

}
