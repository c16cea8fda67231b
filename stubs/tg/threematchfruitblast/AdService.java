// Stand-in for the ad network: a plain top and a plain bottom banner placeholder in the game's layout.
// No ads are fetched; the store and game ids are not used.
package tg.threematchfruitblast;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AdService {

	private Activity activity;
	private TextView topBanner, bottomBanner;

	public void addView(Activity activity, RelativeLayout layout, boolean top, boolean bottom,
			int storeId, int gameId, boolean testMode) {
		this.activity = activity;
		if (top)
			topBanner = banner(layout, RelativeLayout.ALIGN_PARENT_TOP);
		if (bottom)
			bottomBanner = banner(layout, RelativeLayout.ALIGN_PARENT_BOTTOM);
	}

	private TextView banner(RelativeLayout layout, int rule) {
		TextView banner = new TextView(activity);
		banner.setText("Ad");
		banner.setGravity(Gravity.CENTER);
		banner.setTextColor(Color.BLACK);
		banner.setBackgroundColor(Color.LTGRAY);
		banner.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (50 * activity.getResources().getDisplayMetrics().density));
		params.addRule(rule);
		layout.addView(banner, params);
		return banner;
	}

	public void isTopAdVisible(boolean visible) {
		show(topBanner, visible);
	}

	public void isBottomAdVisible(boolean visible) {
		show(bottomBanner, visible);
	}

	// draw runs on the game thread, so the view is changed on the UI thread, and only when it differs.
	private void show(final View banner, boolean visible) {
		final int visibility = visible ? View.VISIBLE : View.GONE;
		if (banner != null && banner.getVisibility() != visibility) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					banner.setVisibility(visibility);
				}
			});
		}
	}

	public void StartAdService() {
	}

	public void StopAdService() {
	}
}
