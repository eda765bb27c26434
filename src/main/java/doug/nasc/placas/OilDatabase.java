/*
 * Serves an SQLite file shipped as an app asset. prepareDatabase deletes any device copy and
 * copies the asset in its place, then loadBrands and loadModels query its oleo table. Text columns
 * hold decimal byte lists of decimal byte lists, so each read passes through decodeBytes twice,
 * and the brand filter is built with MainActivity.toByteString twice. Each query opens the
 * helper's database and closes it at the end. The static appContext set by the constructor is
 * shared by all instances and must be set before the copy or path helpers run.
 */
package doug.nasc.placas;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OilDatabase extends SQLiteOpenHelper {



	static Context appContext;
	private static final String DATABASE_NAME = "oleo4.db";
	private static final int DATABASE_VERSION = 4;

	public OilDatabase(Context context) {
		super (context, DATABASE_NAME, null, DATABASE_VERSION);
		appContext = context;

	}

	/**
	 * Creates and migrates nothing, so the queries rely on the tables already in the file copied
	 * by copyDatabaseFromAssets.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	/**
	 * Overwrites the file at getDatabasePath with the asset's bytes, in chunks of up to 1024.
	 */
	public void copyDatabaseFromAssets() throws IOException {
		String myPath = null;
		// open your local db as the input stream
		InputStream myInput = appContext.getAssets().open(DATABASE_NAME);
		myPath = getDatabasePath();

		File dir = new File (appContext.getApplicationInfo().dataDir +"/databases/");
		// mkdir creates only the databases folder itself, not any missing parent.
		if (dir.exists() == false) {
			  dir.mkdir();
		}

		// open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(myPath);
		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}
		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();
	}

	/**
	 * Returns one record per distinct stored brand for the type, with only brand set and recordId
	 * 0, or null when there are none. Sorting works on the stored encoded text, so the order
	 * follows the byte-string form, not the decoded name.
	 */
	public OilRecord[] loadBrands(int type, MainActivity activity) {
		String selectQuery = "SELECT DISTINCT marca FROM oleo where tipo='" + type + "' order by marca;";
		
		SQLiteDatabase db = this.getWritableDatabase();	

		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int count = c.getCount();
		
	
		int i = 0;
		OilRecord records[] = new OilRecord[count];
		// Guarded by count because moveToFirst cannot position an empty cursor.
		if (count > 0) do {
			records[i] = new OilRecord();

			String decoded;
			decoded = decodeBytes(c.getString(c.getColumnIndex("marca")));
			decoded = decodeBytes(decoded);
			records[i].brand = decoded;
	 
			records[i].recordId= 0;  

			i++;

		} while ( c.moveToNext() );
		c.close();
		db.close();
		if (count == 0)
		  records = null;
		return records;
	}
	/**
	 * Parses space-separated signed decimals back into bytes and decodes them with the platform
	 * default charset. A trailing space adds no token, because split drops trailing empty strings.
	 * Applied twice, "54 53 32" first gives "65 " and then "A".
	 */
	public String decodeBytes(String bytesString)  {

	    String[]bytesStrings = bytesString.split(" ");
	    if (bytesStrings == null || bytesStrings.length == 0) return "";
	    byte[] bytes = new byte[bytesStrings.length];
	    for (int i = 0; i < bytesStrings.length; i++) {
	        bytes[i] = Byte.parseByte(bytesStrings[i]);
	    }

	    return new String(bytes );
	}
	
	/**
	 * Lists full records for one brand and type, ordered by the stored model text. With no matches
	 * it returns a single record that has only model set, holding a not-found message, so the list
	 * shows one row instead of none.
	 */
	public OilRecord[] loadModels(String brand,  MainActivity activity, int type) {
		String selectQuery = "select  * from oleo" +
				" where marca='" + activity.toByteString(activity.toByteString(brand)) + "' and tipo='" + type + "'" +
				" order by modelo ;";

		SQLiteDatabase db = this.getWritableDatabase();	

		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int count = c.getCount();

		OilRecord[] records = null;

		int i = 0;
		if (count > 0) {

			records = new OilRecord[c.getCount()];
			do {
				records[i] = new OilRecord();

				records[i].recordId = c.getInt(c.getColumnIndex("id"));
				
				String decoded;
				decoded = decodeBytes(c.getString(c.getColumnIndex("marca")));
				decoded = decodeBytes(decoded);
				records[i].brand = decoded;
					
				decoded = decodeBytes(c.getString(c.getColumnIndex("modelo")));
				decoded = decodeBytes(decoded);
				records[i].model = decoded;
			
				String engine = c.getString(c.getColumnIndex("motor"));
				// A blank engine is skipped here and becomes "" below, so the contains checks and
				// callers never meet a null engine.
				if (engine != null && engine.trim().length() > 0) {

				
					decoded = decodeBytes(engine.trim());
					decoded = decodeBytes(decoded);
					records[i].engine = decoded;
				}
				
				
				
				decoded = decodeBytes(c.getString(c.getColumnIndex("capacidade")));
				decoded = decodeBytes(decoded);
				records[i].capacity =decoded ;   


				decoded = decodeBytes(c.getString(c.getColumnIndex("produto")));
				decoded = decodeBytes(decoded);
				records[i].product = decoded;
				
						
				if (records[i].engine == null)
					records[i].engine= "";

				if (records[i].engine.contains("At\ufffd") ) 
					records[i].engine = records[i].engine.replaceAll("At\ufffd", "At\u00e9") ;
				if (records[i].engine.contains("Ap\ufffds") ) 
					records[i].engine = records[i].engine.replaceAll("Ap\ufffds", "Ap\u00f3s") ;
				if (records[i].engine.contains("AP\ufffdS") )
					records[i].engine = records[i].engine.replaceAll("AP\ufffdS", "Ap\u00f3s") ;
				if (records[i].engine.contains("ALEM\ufffdO") )
					records[i].engine = records[i].engine.replaceAll("\ufffd", "\u00c3") ;
				// Once one of these words matches, every U+FFFD in the string is replaced with the
				// same letter.
				if (records[i].engine.contains("Transmiss\ufffdo") ) {
					records[i].engine = records[i].engine.replaceAll("\ufffd", "\u00e3");
				}
				if (records[i].model.contains("ALEM\ufffdO") ) {
					records[i].model = records[i].model.replaceAll("\ufffd", "\u00c3");
				}
				if (records[i].model.contains("S\ufffdrie") ) {
					records[i].model = records[i].model.replaceAll("\ufffd", "\u00e9");
				}

				i++;

			} while ( c.moveToNext() );
		}
		else {
			records = new OilRecord[1];
			records[0] =  new OilRecord() ;
			records[0].model = "Nada encontrado para essa marca e ano.";
		}
		
		c.close();
		db.close();
		return records;
	}

	private static String getDatabasePath() {
		return appContext.getApplicationInfo().dataDir + "/databases/oleo4.db";

	}

	/**
	 * Runs on DatabaseLoadTask's background thread. Deleting first means every load replaces the
	 * device copy with the asset. Failures in both the delete and the copy are swallowed. The two
	 * flags are separate bits, so adding them gives the same value as OR-ing them.
	 */
	public SQLiteDatabase prepareDatabase() { 
			MainActivity.currentDatabaseName = DATABASE_NAME;
				File file = appContext.getDatabasePath(DATABASE_NAME);
				
				if (file.exists()) {
			      try {
			    	  file.delete();
			      }
			      catch (Exception e)
			      {
			    	 
			      }
			    }
				try { 
		            this.copyDatabaseFromAssets(); 
		        } catch (Exception e) { 
		        }

				SQLiteDatabase newDB = SQLiteDatabase.openDatabase(file.getPath(), null,
		                SQLiteDatabase.CREATE_IF_NECESSARY + SQLiteDatabase.NO_LOCALIZED_COLLATORS);
				return newDB;
		        
  
	}
	

}
