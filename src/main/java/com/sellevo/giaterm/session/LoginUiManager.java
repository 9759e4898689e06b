package com.sellevo.giaterm.session;

import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.sellevo.giaterm.G;
import com.sellevo.giaterm.R;
import com.sellevo.giaterm.utils.Array;
import com.sellevo.giaterm.utils.TimeUtils;

/**
 * Shows up to four worker slots and opens a details dialog for a slot when it is tapped.
 */
class LoginUiManager
	{

	/**
	 * Fixed at four slots, so entries past the fourth are never shown.
	 */
	private LinearLayout[] workerLoginLayouts = new LinearLayout[4];

	LoginUiManager(LinearLayout loginUiLayout)
		{

		workerLoginLayouts[0] = loginUiLayout.findViewById(R.id.worker_1_layout);
		workerLoginLayouts[1] = loginUiLayout.findViewById(R.id.worker_2_layout);
		workerLoginLayouts[2] = loginUiLayout.findViewById(R.id.worker_3_layout);
		workerLoginLayouts[3] = loginUiLayout.findViewById(R.id.worker_4_layout);

		for (int i = 0 ; i < 4 ; i++)
			{
			// The anonymous listener needs a final copy of the loop index.
			final int index = i;
			workerLoginLayouts[i].setOnClickListener(new View.OnClickListener()
				{
				@Override
				public void onClick(View v)
					{
					// The dialog reads the entry at this index when it is shown, not when the
					// listener was made.
					showWorkerLogoutDialog(index);
					}
				});
			}

		}

	void updateUi(Array<WorkerLogData> workersData)
		{
		// Callers may be off the UI thread, so view changes are posted to it, with a copy of the
		// list as it is now, which the callers go on changing.
		final Array<WorkerLogData> logData = new Array<>(workersData);
		G.activity.runOnUiThread(new Runnable()
			{
			@Override
			public void run()
				{

				// Slots past the list size are hidden, e.g. with two entries slots 0 and 1 show
				// and slots 2 and 3 are gone.
				for (int i = 0 ; i < 4 ; i++)
					if (i >= logData.num())
						{
						workerLoginLayouts[i].setVisibility(View.GONE);
						}
					else
						{
						workerLoginLayouts[i].setVisibility(View.VISIBLE);
						TextView workerId = (TextView)workerLoginLayouts[i].findViewById(R.id.worker_id);
						workerId.setText(logData.get(i).worker_id);
						}
				}
			});
		}

	private void showWorkerLogoutDialog(final int index)
		{

		AlertDialog.Builder builder;
		// On API 21 and up a device-default light dialog theme is used.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			builder = new AlertDialog.Builder(G.activity,android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar );
		else
			builder = new AlertDialog.Builder(G.activity );
		builder.setTitle(R.string.datos_logeo);
		builder.setView(R.layout.dialog_logstatus);

		builder.setNegativeButton(R.string.cerrar, new DialogInterface.OnClickListener()
			{
			public void onClick(DialogInterface dialog, int which)
				{
				dialog.cancel();
				}
			});

		final AlertDialog dialog = builder.create();

		// The dialog's views exist only once it is shown, so they are looked up in onShow.
		dialog.setOnShowListener(new DialogInterface.OnShowListener()
			{

			@Override
			public void onShow(DialogInterface dialogInterface)
				{
				TextView textWorkerId = dialog.findViewById(R.id.worker_id);
				TextView textLoginTimestamp = dialog.findViewById(R.id.login_timestamp);
				textWorkerId.setText(G.loginManager.get(index).worker_id);
				// login is multiplied by 1000 before formatting, e.g. 90 becomes 90000.
				textLoginTimestamp.setText(TimeUtils.timeToDateHour(G.loginManager.get(index).login*1000));

				Button button = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);

				Drawable img = G.activity.getResources().getDrawable(R.drawable.icon_logout);
				// The icon is scaled to a fifth of its natural size, e.g. 100 by 50 becomes 20 by
				// 10.
				img.setBounds( 0, 0, (int)(img.getIntrinsicWidth()*0.2), (int)(img.getIntrinsicHeight()*0.2) );
				// setCompoundDrawables uses the bounds set just before, which is why setBounds
				// must come first.
				button.setCompoundDrawables( null, null, img, null );
				button.setCompoundDrawablePadding(15);
				}
			});

		dialog.show();
		}
	}
