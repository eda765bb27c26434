/*
 * Turns the activity's shared record list into list rows. Each row shows the model, split onto
 * separate lines at '/', plus the engine text. Tapping a row opens the activity's details dialog
 * for that record. records is the same list MainActivity clears and refills, so the activity only
 * needs to call notifyDataSetChanged.
 */
package doug.nasc.placas;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import setget.oleo.R;

public class OilListAdapter extends BaseAdapter{
	Context context;
	ArrayList<OilRecord> records;
	MainActivity activity;

	public OilListAdapter(MainActivity activity, Context context, ArrayList<OilRecord> records) {
		this.context = context;
		this.records = records;
		this.activity = activity;

	}

	@Override
	public int getCount() {
		return records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get( position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position.
		OilRecord ret =  records.get(position);
		return  position;

	}

	@Override
	public View getView(final int pos, View inView, ViewGroup parent) {


		LayoutInflater mInflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.items, null);
		TextView tv = (TextView)v.findViewById(R.id.name);
		TextView tvMotor = (TextView)v.findViewById(R.id.txtMotor);


		String model = records.get(pos).model;
		String engine = records.get(pos).engine;

		// Puts each '/'-separated part on its own trimmed line, so "Gol / Voyage" becomes
		// "Gol\nVoyage". The substring drops the trailing newline.
		if (model.contains("/")) {

			String[] array = model.split("/");
			String newModel = "";
			for (int i = 0; i < array.length; i++) {
				newModel += array[i].trim() + "\n";
			} 
			int len = newModel.length();
			newModel = newModel.substring(0, len-1);
			model = newModel;

		}

		tvMotor.setText(engine);
	
		tv.setText(model);

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looks up the record at tap time through the captured position.
				activity.showResultDialog(records.get(pos));
			}
		}
				);

		return v;
	}

}
