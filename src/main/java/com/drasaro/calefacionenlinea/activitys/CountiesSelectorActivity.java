/*
 * Loads every county row from an asset-backed SQLite database into a list of {id, name} string
 * pairs. It sorts the list by name and shows it through CountiesListAdapter, which wraps this same
 * list, so a tapped position indexes the sorted list directly. Tapping a county passes its id and
 * name to GeneralHelper and returns the name as the result Intent's data with result code 1, then
 * finishes. The cancel text finishes without setting a result.
 */
package com.drasaro.calefacionenlinea.activitys;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.drasaro.R;
import com.drasaro.calefacionenlinea.adapters.CountiesListAdapter;
import com.drasaro.calefacionenlinea.fragments.CallCentersFragment;
import com.drasaro.calefacionenlinea.helpers.AssetDatabaseOpenHelper;
import com.drasaro.calefacionenlinea.helpers.GeneralHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CountiesSelectorActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{


    /**
     * Each entry is {id as a decimal string, name}. The list is filled before sorting and is not
     * changed afterwards, so adapter positions stay aligned with it.
     */
    private ArrayList<String[]> countiesArrayList = new ArrayList<>();
    private ListView countiesList;
    private TextView cancelCountiesSelector;
    private CallCentersFragment callCentersFragment;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counties_selector);



        countiesList = (ListView) findViewById(R.id.counties_list);
        countiesList.setBackgroundColor(getResources().getColor(R.color.white));



        cancelCountiesSelector = (TextView) findViewById(R.id.cancel_counties_selector);
        cancelCountiesSelector.setOnClickListener(this);


        /** Extract counties form the database **/
        try
        {

            AssetDatabaseOpenHelper assetDatabaseOpenHelper = new AssetDatabaseOpenHelper(CountiesSelectorActivity.this);

            SQLiteDatabase countiesDatabase = assetDatabaseOpenHelper.openDatabase();
            String query = "SELECT * FROM counties";
            Cursor cursor = countiesDatabase.rawQuery(query,null);

            // moveToFirst is false on an empty table, which leaves the list empty; otherwise the
            // loop reads each row until the cursor passes the last one.
            if (cursor.moveToFirst())
            {
                while (!cursor.isAfterLast()){

                    // The integer id is stored as text, for example id 13 becomes "13", because
                    // the list holds only string pairs.
                    String[] county = {Integer.toString(cursor.getInt(cursor.getColumnIndex("id"))),cursor.getString(cursor.getColumnIndex("name"))};
                    countiesArrayList.add(county);

                    cursor.moveToNext();
                }
            }
            // These are skipped when the query throws.
            cursor.close();
            countiesDatabase.close();
        }
        catch(NullPointerException| SQLiteException |OutOfMemoryError| ArrayIndexOutOfBoundsException  e)
        {
            // Any of the caught failures is swallowed, so the screen still sorts and shows
            // whatever rows were added before the failure, possibly none.
            e.getMessage();
        }

        /** sort counties by name **/
        Collections.sort(countiesArrayList, new Comparator<String[]>() {
                           @Override
                           public int compare(String[] strings, String[] t1) {
                               // Sorting is case-insensitive on index 1, so "arica" and "Arica"
                               // compare equal; ids play no part in the order.
                               return strings[1].compareToIgnoreCase(t1[1]);
                           }
                       }
        );


        CountiesListAdapter countiesListAdapter = new CountiesListAdapter(getBaseContext(), countiesArrayList);
        countiesList.setAdapter(countiesListAdapter);
        countiesList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

        // Index 0 is the id string and index 1 is the name, the same layout that was built while
        // reading the cursor.
        GeneralHelper.setSelectedCountieId(countiesArrayList.get(position)[0]);
        GeneralHelper.setSelectedCountieName(countiesArrayList.get(position)[1]);
        // The call-centre screen shows this stored name when it is opened again.
        GeneralHelper.setSelectedCountie(countiesArrayList.get(position)[1], this);

        Intent intent = new Intent();
        // The name is wrapped as a Uri only so it can travel in the result's data field; the
        // caller receives it with result code 1.
        Uri countieName = Uri.parse(countiesArrayList.get(position)[1]);
        intent.setData(countieName);
        setResult(1, intent);
        finish();
    }


    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Finishing without setResult gives the caller the Activity default of RESULT_CANCELED
            // with no data.
            case R.id.cancel_counties_selector:
                finish();
                break;
        }

    }
}
