/* Stand-in for LitePal's LitePal (not served by any registry), written from the app's calls: opens the SQLite database that assets/litepal.xml names. */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LitePal {

	private static SQLiteDatabase sDatabase;

	/** Opens <dbname>.db at <version> from assets/litepal.xml; tables are made on demand by DataSupport. */
	public static void initialize(Context context) {
		String xml;
		try (InputStream in = context.getAssets().open("litepal.xml")) {
			xml = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read assets/litepal.xml", e);
		}
		if (sDatabase != null) {
			sDatabase.close();
		}
		sDatabase = new SQLiteOpenHelper(context.getApplicationContext(), value(xml, "dbname") + ".db", null,
				Integer.parseInt(value(xml, "version"))) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// no tables up front: DataSupport makes each on first use
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				// rows are JSON, so no column changes to migrate
			}
		}.getWritableDatabase();
	}

	public static SQLiteDatabase getDatabase() {
		return sDatabase;
	}

	private static String value(String xml, String tag) {
		Matcher m = Pattern.compile("<" + tag + "\\s+value\\s*=\\s*\"([^\"]*)\"").matcher(xml);
		if (!m.find()) {
			throw new IllegalStateException("assets/litepal.xml has no " + tag);
		}
		return m.group(1);
	}
}
