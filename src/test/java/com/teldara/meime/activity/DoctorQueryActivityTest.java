/*
 * Exercises the doctor search of DoctorQueryActivity against the server's doctor data. An empty
 * name lists all six doctors, a name matching one doctor shows its row with the Korean-source
 * panel, and an unknown name shows the no-result panel. A non-JSON answer leaves the screen as the
 * previous query left it. query() types the name, taps the button and waits for the loading dialog
 * to close, so every check sees the screen after the answer.
 */
package com.teldara.meime.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teldara.meime.AppHarness;
import com.teldara.meime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DoctorQueryActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHarness.reset();
	}

	/** Queries the name as a user does and waits until the loading dialog closes on the answer. */
	private static ListView query(DoctorQueryActivity a, String name) throws Exception {
		((EditText) a.findViewById(R.id.et_doctor_name)).setText(name);
		a.findViewById(R.id.tv_query).performClick();
		AppHarness.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The dialog has to be shown during the click. Otherwise the closed dialog from
				// the previous query would still be the latest, and the wait would end before any
				// answer.
				return !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return (ListView) a.findViewById(R.id.lv_doctor);
	}

	@Test
	public void resultsKoreanSourceUnderFiveAndNoResultPanel() throws Exception {
		DoctorQueryActivity a = Robolectric.buildActivity(DoctorQueryActivity.class).setup().get();
		View ko = a.findViewById(R.id.ll_doctor_from_ko), none = a.findViewById(R.id.rl_doctor_noresulet);

		ListView list = query(a, "");
		// An empty name lists all six doctors, and none of that list turns the Korean-source panel
		// on.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals(View.GONE, ko.getVisibility());

		list = query(a, "Kim");
		assertEquals(1, list.getAdapter().getCount());
		// getView builds the row straight from the adapter, whether or not the list has laid it
		// out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("金敏俊", ((TextView) row.findViewById(R.id.doctor_cell_name_ch)).getText().toString());
		assertEquals("강남뷰티성형외과", ((TextView) row.findViewById(R.id.doctor_cell_hospital_ko)).getText().toString());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.VISIBLE, ko.getVisibility());
		assertEquals(View.GONE, none.getVisibility());

		list = query(a, "无此医生");
		assertEquals(View.GONE, list.getVisibility());
		assertEquals(View.GONE, ko.getVisibility());
		assertEquals(View.VISIBLE, none.getVisibility());

		// An answer that is not JSON closes the dialog and leaves the screen as it was.
		AppHarness.SERVER.fault(200, "not json");
		list = query(a, "Kim");
		assertEquals(View.VISIBLE, none.getVisibility());
	}
}
