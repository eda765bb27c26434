package doug.nasc.placas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Asks whether the ads may be personalised and keeps the answer. Every answer ends in
 * activity.showMenu().
 */
public class ConsentManager {
	private static final String KEY = "personalised";
	MainActivity activity;
	SharedPreferences preferences;
	/** True while no consent is stored, so there is none to revoke. */
	public boolean hideRevoke = true;

	public ConsentManager(MainActivity activity) {
		this.activity = activity;
		preferences = activity.getSharedPreferences("consent", Context.MODE_PRIVATE);
	}

	/** Opens the menu with the stored answer, or asks first when there is none. */
	public void init() {
		if (preferences.contains(KEY)) {
			hideRevoke = !preferences.getBoolean(KEY, false);
			activity.showMenu();
		}
		else {
			requestConsent("Personalised ads", "YES, Continue.", true);
		}
	}

	/**
	 * The positive button stores consent, the negative one its opposite.
	 */
	public void requestConsent(String title, String acceptText, final boolean consent) {
		new AlertDialog.Builder(activity)
		.setTitle(title)
		.setMessage("May the ads you see be personalised for you?")
		.setCancelable(false)
		.setPositiveButton(acceptText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				store(consent);
			}
		})
		.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				store(!consent);
			}
		})
		.show();
	}

	private void store(boolean personalised) {
		preferences.edit().putBoolean(KEY, personalised).apply();
		hideRevoke = !personalised;
		activity.showMenu();
	}
}
