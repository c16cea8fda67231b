/*
 * Picks the store link for this game and the publisher's store link from the compile-time
 * STORE_ID. The constructor runs store once. gameURL is static so other classes can read it, while
 * publisherURL belongs to the instance. Case 104 uses app-scheme links when a particular store
 * client package is installed and web links otherwise.
 */
package tg.threematchfruitblast;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

public class GameInfo {

	public static final int STORE_ID = 101;
	public static final int GAME_ID = 132;
	public static String gameURL = "";
	String publisherURL = "";

	public GameInfo(Context context) {
		store(context);
	}

	private void store(Context context) {
		// STORE_ID is a constant, so only its branch (101) runs; any ID with no case leaves both
		// URLs as empty strings.
		switch (STORE_ID) {
		case 101:
			publisherURL = "https://play.google.com/store/apps/developer?id=Example+Games";
			gameURL = "https://play.google.com/store/apps/details?id="
					+ context.getPackageName();
			break;
		case 103:
			publisherURL ="http://apps.samsung.com/appquery/sellerProductList.as?SellerID=examplegames";
			gameURL = "http://apps.samsung.com/appquery/appDetail.as?appId="
					+ context.getPackageName();

			break;
		case 104:

			if (isApplicationInstalledByPackageName("com.slideme.sam.manager",
					context)) {
				publisherURL = "sam://search?q=pub:ExampleGames";
				gameURL = "sam://details?id="
						+ context.getPackageName();
			} else {
				publisherURL = "http://slideme.org/user/ExampleGames";
				gameURL = "http://slideme.org/app/"
						+ context.getPackageName();
			}

			break;
		}
	}

	/**
	 * Scans the installed-package list in order and stops at the first exact name match; a null
	 * list or name gives false.
	 */
	private boolean isApplicationInstalledByPackageName(String packageName,
			Context context) {

		boolean installed = false;
		PackageManager packageManager = context.getPackageManager();
		List<PackageInfo> pinfos = packageManager.getInstalledPackages(0);
		if (pinfos != null && packageName != null) {
			for (PackageInfo pInfo : pinfos) {
				if (packageName.equals(pInfo.packageName)) {
					installed = true;
					break;
				}
			}
		}
		return installed;
	}

}
