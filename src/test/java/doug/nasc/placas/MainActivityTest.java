/*
 * Drives MainActivity under Robolectric through the consent dialog, the menu, the brand and model
 * search, the detail popup and back navigation, and checks the oil data each screen shows. The
 * helpers start the activity, click a button of the latest dialog, open the search screen and read
 * adapters and text views back as strings. After each action, idle() runs the main looper's posted
 * work. Async tasks run inline, so data loads are done before that idle delivers their results.
 * Preferences persist within one test, which is why a second start in the same test skips the
 * consent dialog.
 */
package doug.nasc.placas;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import setget.oleo.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void runTasksInPlace() {
		// Makes every async task run on the calling thread, so background loads finish
		// synchronously inside the click or selection that started them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static void idle() {
		// Advances the paused main looper by one second, running everything posted up to then,
		// including delayed posts.
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	static MainActivity start() {
		// setup() carries the activity through create, start and resume, so on a first start the
		// consent dialog is already showing when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Clicks the given button (BUTTON_POSITIVE or BUTTON_NEGATIVE) on the most recently shown
	 * dialog, then idles so the work its handler posts, such as showing the menu, completes.
	 */
	static void answer(int button) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	static MainActivity search() {
		MainActivity activity = start();
		answer(AlertDialog.BUTTON_POSITIVE);
		activity.findViewById(R.id.btStart).performClick();
		idle();
		return activity;
	}

	/**
	 * Turns each adapter item into its toString and joins them in Arrays.toString form, for
	 * example "[Selecione a Marca, FIAT, VOLKSWAGEN]"; an empty adapter gives "[]".
	 */
	static String items(Adapter adapter) {
		String[] items = new String[adapter.getCount()];
		for (int i = 0; i < items.length; i++)
			items[i] = adapter.getItem(i).toString();
		return Arrays.toString(items);
	}

	static String brands(MainActivity activity) {
		return items(((Spinner) activity.findViewById(R.id.spinner1)).getAdapter());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	@Test
	public void firstStartAsksConsentAndNoHidesRevoke() {
		MainActivity activity = start();
		// Until the dialog is answered no menu is inflated, so the start button cannot be found.
		assertNull(activity.findViewById(R.id.btStart));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNotNull(activity.findViewById(R.id.btStart));
		assertNotNull(activity.findViewById(R.id.btAtualizar));
		assertNotNull(activity.findViewById(R.id.btFechar));
		// On the first dialog, NO stores non-personalised ads, so there is no consent to revoke.
		assertEquals(View.GONE, activity.findViewById(R.id.revokeButton).getVisibility());
	}

	@Test
	public void secondStartShowsMenuAndRevokeHidesItsButton() {
		start();
		answer(AlertDialog.BUTTON_POSITIVE);
		Dialog consent = ShadowDialog.getLatestDialog();
		MainActivity activity = start();
		// The stored answer is read at start, so no new consent dialog appears.
		assertSame(consent, ShadowDialog.getLatestDialog());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.revokeButton).getVisibility());
		activity.findViewById(R.id.revokeButton).performClick();
		// The revoke dialog's positive button stores non-personalised ads, the opposite of the
		// first dialog's YES, so the revoke button hides.
		answer(AlertDialog.BUTTON_POSITIVE);
		assertEquals(View.GONE, activity.findViewById(R.id.revokeButton).getVisibility());
	}

	@Test
	public void startButtonOpensSearchWithCarBrandsAndBanner() {
		MainActivity activity = search();
		// Index 0 is a prompt entry, followed by the brands of the default car type.
		assertEquals("[Selecione a Marca, FIAT, VOLKSWAGEN]", brands(activity));
		assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adMob)).getChildCount());
	}

	@Test
	public void radioButtonsReloadBrandsOfTheirType() {
		MainActivity activity = search();
		activity.findViewById(R.id.radio_moto).performClick();
		idle();
		assertEquals("[Selecione a Marca, HONDA, YAMAHA]", brands(activity));
		activity.findViewById(R.id.radio_caminhao).performClick();
		idle();
		assertEquals("[Selecione a Marca, SCANIA, VOLVO]", brands(activity));
		activity.findViewById(R.id.radio_carro).performClick();
		idle();
		assertEquals("[Selecione a Marca, FIAT, VOLKSWAGEN]", brands(activity));
		// A type number with no brands gives null, not an empty array.
		assertNull(activity.database.loadBrands(4, activity));
	}

	@Test
	public void pickingBrandListsModelsAndPromptKeepsIt() {
		MainActivity activity = search();
		Spinner spinner = activity.findViewById(R.id.spinner1);
		ListView list = activity.findViewById(R.id.listView);
		// Index 1 is FIAT. The row shows the model split over two lines, while the popup shows it
		// as "Uno Mille / Fire".
		spinner.setSelection(1);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Uno Mille\nFire", text(row, R.id.name));
		assertEquals("1.0 8V At\u00e9 2012", text(row, R.id.txtMotor));
		// Selecting the prompt keeps the previous list of two rows.
		spinner.setSelection(0);
		idle();
		assertEquals(2, list.getAdapter().getCount());
		// Clears the engine of every row, so VOLKSWAGEN's row shows a null engine as empty text.
		activity.database.getWritableDatabase().execSQL("update oleo set motor = null");
		spinner.setSelection(2);
		idle();
		assertEquals("", text(list.getAdapter().getView(0, null, list), R.id.txtMotor));
	}

	@Test
	public void tappingModelShowsDetailsAndCloses() {
		MainActivity activity = search();
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(1);
		idle();
		ListView list = activity.findViewById(R.id.listView);
		list.getAdapter().getView(1, null, list).performClick();
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		View popup = dialog.findViewById(R.id.layPopup);
		assertEquals("FIAT", text(popup, R.id.resultMarca));
		assertEquals("Uno Mille / Fire", text(popup, R.id.resultModelo));
		assertEquals("motor: 1.0 8V At\u00e9 2012", text(popup, R.id.resultMotor));
		assertEquals("3,5 litros", text(popup, R.id.resultCapacidade));
		// Each oil of the record is listed on its own line, ending in a newline.
		assertEquals("SINT\u00c9TICO 5W40 SN 502\nSINT\u00c9TICO 10W40 SM\n", text(popup, R.id.resultOleo));
		popup.findViewById(R.id.btFecharResult).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void backShowsInterstitialOnceThenMenu() {
		MainActivity activity = search();
		activity.onBackPressed();
		// The screen state is COMPLETE at once. After idling, the stub interstitial, which closes
		// as soon as it is shown, is no longer pending and the menu is back.
		assertEquals(activity.COMPLETE, activity.screenState);
		idle();
		assertFalse(activity.adPending);
		assertNotNull(activity.findViewById(R.id.btStart));
		activity.findViewById(R.id.btStart).performClick();
		idle();
		activity.onBackPressed();
		idle();
		assertNotNull(activity.findViewById(R.id.btStart));
		// Back on the menu finishes the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void menuButtonsShowAboutAndClose() {
		MainActivity activity = start();
		answer(AlertDialog.BUTTON_POSITIVE);
		activity.findViewById(R.id.btAtualizar).performClick();
		assertEquals("Sobre", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
		activity.findViewById(R.id.btFechar).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void byteStringsEncodeAndDecodeBothWays() {
		MainActivity activity = start();
		OilDatabase database = new OilDatabase(activity);
		// Each UTF-8 byte is written as a signed decimal followed by a space: é is bytes 0xC3
		// 0xA9, giving "-61 -87 ".
		assertEquals("65 66 ", activity.toByteString("AB"));
		assertEquals("-61 -87 ", activity.toByteString("\u00e9"));
		assertEquals("\u00e9", database.decodeBytes("-61 -87 "));
		// Decoding twice: "54 53 32 " gives "65 ", which in turn gives "A".
		assertEquals("A", database.decodeBytes(database.decodeBytes("54 53 32 ")));
	}

	@Test
	public void loadModelsGivesPlaceholderForBrandWithoutRows() {
		MainActivity activity = start();
		OilDatabase database = new OilDatabase(activity);
		// A new instance must prepare its database before loading. FIAT has no rows under type 2,
		// so one placeholder record carries the message in its model field.
		database.prepareDatabase();
		OilRecord[] records = database.loadModels("FIAT", activity, 2);
		assertEquals(1, records.length);
		assertEquals("Nada encontrado para essa marca e ano.", records[0].model);
	}

	/**
	 * ResultUpdater reads vehicleType from the activity, so it is set before the updater runs
	 * synchronously. Views 1, 2 and 4 receive the model, the engine prefixed with "motor: ", and
	 * the oil list.
	 */
	static String[] update(MainActivity activity, int vehicleType, String product, String model, String engine) {
		OilRecord record = new OilRecord();
		record.product = product;
		record.model = model;
		record.engine = engine;
		TextView[] views = new TextView[5];
		for (int i = 0; i < views.length; i++)
			views[i] = new TextView(activity);
		activity.vehicleType = vehicleType;
		activity.new ResultUpdater(activity, record, views).run();
		return new String[] {views[1].getText().toString(), views[2].getText().toString(), views[4].getText().toString()};
	}

	@Test
	public void resultUpdaterNamesOilsByVehicleType() {
		MainActivity activity = start();
		// Type 1 treats the product as a code: "4" names an oil, and an unknown code such as "x"
		// gives empty text. Type 2 puts each ';'-separated part on its own line. Type 3 shows the
		// product unchanged.
		assertEquals("SINT\u00c9TICO 5W30 SN", update(activity, 1, "4", "m", "e")[2]);
		assertEquals("", update(activity, 1, "x", "m", "e")[2]);
		assertEquals("A\nB\n", update(activity, 2, "A;B", "m", "e")[2]);
		assertEquals("A", update(activity, 3, "A", "m", "e")[2]);
	}

	@Test
	public void resultUpdaterRepairsReplacementCharacters() {
		MainActivity activity = start();
		String[] texts = update(activity, 2, "A", "S\ufffdrie 3", "AP\ufffdS 2010");
		assertEquals("S\u00e9rie 3", texts[0]);
		assertEquals("motor: Ap\u00f3s 2010", texts[1]);
		texts = update(activity, 2, "A", "ALEM\ufffdO", "ALEM\ufffdO");
		assertEquals("ALEM\u00c3O", texts[0]);
		assertEquals("motor: ALEM\u00c3O", texts[1]);
	}
}
