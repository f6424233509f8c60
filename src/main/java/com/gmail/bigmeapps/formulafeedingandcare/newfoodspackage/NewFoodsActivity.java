/*
 * Shows the current baby's new foods and keeps the list in step with the database. Reads and
 * writes go through DBOperations, which calls back here. Each add, update or delete callback
 * repeats the per-baby query, and the cursor it returns replaces the adapter's rows. The date and
 * time formatters and the 24-hour flag are set once in onCreate and passed to each edit dialog.
 */
package com.gmail.bigmeapps.formulafeedingandcare.newfoodspackage;

import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.adapters.NewBabyFoodsAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.Food;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * Lists the current baby's new foods. A card or the add button opens EditFoodDialogFragment, and
 * the list's allergy checkbox saves the food directly.
 */
public class NewFoodsActivity extends AppCompatActivity implements
        NewBabyFoodsAdapter.NewBabyFoodsAdapterResponse, DBOperations.NewFoodsAsyncResponse {
    private DBOperations dbOperations;
    private NewBabyFoodsAdapter mAdapter;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private boolean is24hour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The stored theme index selects a style from AppUtils.THEMES. This happens before
        // super.onCreate, because views take their theme when they are inflated.
        setTheme(AppUtils.THEMES[PersistentStorage.getInstance(this).getIntProperty(MainActivity.CURRENT_THEME_NUM)]);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_foods);
        getSupportActionBar().setSubtitle(MainActivity.current_baby_name);
        is24hour = DateFormat.is24HourFormat(getApplicationContext());
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
        dbOperations = new DBOperations(getApplicationContext(), this);

        RecyclerView recyclerView = findViewById(R.id.new_foods_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Empty until onFoodDataReceived hands over the cursor.
        mAdapter = new NewBabyFoodsAdapter(this, this, null);
        recyclerView.setAdapter(mAdapter);

        findViewById(R.id.new_foods_fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id 0 makes the dialog insert the food instead of updating it.
                ZonedDateTime now = ZonedDateTime.now(ZoneId.systemDefault());
                // The new food starts at the current moment. The date is ISO text such as
                // 2026-03-01. The time is LocalTime text: 08:05 on a whole minute, but
                // 08:05:30.123 when seconds and fractions are set.
                showEditFoodDialog(new Food(MainActivity.current_baby_id, null, now.toLocalDate().toString(),
                        now.toLocalTime().toString(), false, null, null));
            }
        });
        loadFoods();
    }

    private void loadFoods() {
        // Only rows whose baby_id equals the current baby's id are requested.
        dbOperations.getFoodData("baby_id = ?", String.valueOf(MainActivity.current_baby_id));
    }

    @Override
    public void showEditFoodDialog(Food f) {
        EditFoodDialogFragment.newInstance(this, f, dateFormatter, timeFormatter, is24hour)
                .show(getSupportFragmentManager(), "EditFoodDialogFragment");
    }

    @Override
    public void updateFood(Food f) {
        // The write itself is done by DBOperations. The list is refreshed only through the
        // callbacks below.
        dbOperations.updateFood(f);
    }

    @Override
    public void onFoodDataReceived(Cursor cursor) {
        // Replaces the list's rows with the result of the latest query.
        mAdapter.changeCursor(cursor);
    }

    @Override
    public void onFoodAdded(Food food) {
        // The food passed in is not used; the list is rebuilt from a new query instead.
        loadFoods();
    }

    @Override
    public void onFoodUpdated() {
        loadFoods();
    }

    @Override
    public void onFoodDeleted() {
        loadFoods();
    }
}
