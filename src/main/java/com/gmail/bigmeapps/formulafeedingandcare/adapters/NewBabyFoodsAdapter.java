/*
 * Binds each row of a cursor of introduced foods to a card showing the food name, the introduction
 * date and time, an allergy checkbox with its own date and time, and an optional note. Each bind
 * reads the row's stored ISO date and time text and shows it with a short localized date format
 * and a 12- or 24-hour time format. It also builds a Food for the row. Card taps and checkbox
 * toggles hand Food objects to the delegate, which does the editing and saving, so the adapter
 * writes nothing to storage itself.
 */
package com.gmail.bigmeapps.formulafeedingandcare.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.Food;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.NewFoodEntry;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

public class NewBabyFoodsAdapter extends RecyclerViewCursorAdapter<NewBabyFoodsAdapter.ViewHolder> {
    /**
     * Both formatters are built once in the constructor and shared by every bind and every
     * checkbox listener.
     */
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Receives every edit request and allergy change, since the adapter only produces Food
     * objects.
     */
    private NewBabyFoodsAdapterResponse delegate;

    public NewBabyFoodsAdapter(Context context, NewBabyFoodsAdapterResponse delegate,
                               Cursor cursor) {
        super(cursor);
        this.delegate = delegate;
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        // The 24-hour setting is read only here, so a later change to the device setting shows up
        // only in a newly built adapter.
        timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(context));
    }

    @NonNull
    @Override
    public NewBabyFoodsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_baby_foods_rv_item, parent, false);
        return new NewBabyFoodsAdapter.ViewHolder(view);
    }

    /**
     * Fills one card from the cursor's current row and rebuilds both listeners, so each recycled
     * holder points at the food it now shows.
     */
    protected void onBindViewHolder(final ViewHolder holder, final Cursor cursor) {

        String foodName = cursor.getString(cursor.getColumnIndex("product_name"));
        String date = cursor.getString(cursor.getColumnIndex("date_of_introduction"));
        String time = cursor.getString(cursor.getColumnIndex("time_of_introduction"));

        int allergyState = cursor.getInt(cursor.getColumnIndex("allergy_state"));
        String allergyDate = cursor.getString(cursor.getColumnIndex("date_of_allergy"));
        String allergyTime = cursor.getString(cursor.getColumnIndex("time_of_allergy"));
        String foodNote = cursor.getString(cursor.getColumnIndex("spare_foods"));

        holder.productNameTv.setText(foodName);

        // The stored date and time must be ISO text such as 2021-03-05 and 14:30, or the parse
        // throws before anything else is bound.
        LocalDate ld = LocalDate.parse(date);
        holder.productDateTv.setText(ld.format(dateFormatter));

        LocalTime lt = LocalTime.parse(time);
        holder.productTimeTv.setText(lt.format(timeFormatter));

        // a recycled holder still carries the listener of the previously bound food
        holder.allergyCheck.setOnCheckedChangeListener(null);
        // When the allergy flag is set, the stored allergy date and time must also be ISO text;
        // the else branch clears both fields so a recycled card shows no old values.
        if (allergyState == NewFoodEntry.TRUE) {
            holder.allergyCheck.setChecked(true);

            LocalDate ldAD = LocalDate.parse(allergyDate);
            holder.allergyDateTv.setText(ldAD.format(dateFormatter));

            LocalTime ltAT = LocalTime.parse(allergyTime);
            holder.allergyTimeTv.setText(ltAT.format(timeFormatter));
        } else {
            holder.allergyCheck.setChecked(false);
            holder.allergyDateTv.setText("");
            holder.allergyTimeTv.setText("");
        }

        // The baby id comes from the static current-baby field in MainActivity, not from the row.
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        int babyId = MainActivity.current_baby_id;

        Food food;
        if (allergyState == NewFoodEntry.TRUE) {
            food = new Food(id, babyId, foodName, date, time, true, allergyDate, allergyTime);
        } else {
            food = new Food(id, babyId, foodName, date, time, false, allergyDate, allergyTime);
        }

        // A null note becomes an empty string, and surrounding whitespace is trimmed, so a note of
        // only spaces hides the note view and is stored empty.
        foodNote = foodNote != null ? foodNote.trim() : "";
        if (!foodNote.isEmpty()) {
            holder.noteTv.setVisibility(View.VISIBLE);
            holder.noteTv.setText(foodNote);
        } else {
            holder.noteTv.setVisibility(View.GONE);
        }
        food.setNote(foodNote);
        // The click and checkbox listeners capture this final reference; each toggle builds a new
        // Food from it rather than changing the row's values.
        Food finalFood = new Food(food);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delegate.showEditFoodDialog(finalFood);
            }
        });

        // This listener is attached only after setChecked above, so setting the state during
        // binding never sends an update to the delegate.
        holder.allergyCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box stamps the allergy with the current system date and time,
                    // and the card shows it at once without waiting for a reload.
                    ZonedDateTime currentTime = ZonedDateTime.now(ZoneId.systemDefault());
                    LocalDate currentDate = currentTime.toLocalDate();
                    LocalTime currentSysTime = currentTime.toLocalTime();

                    holder.allergyDateTv.setText(currentDate.format(dateFormatter));
                    holder.allergyTimeTv.setText(currentSysTime.format(timeFormatter));

                    Food newFood = new Food(finalFood);
                    newFood.setAllergy(true);
                    // toString gives ISO text, the same form that the bind step parses back when
                    // the row is shown again.
                    newFood.setAllergy_date(currentDate.toString());
                    newFood.setAllergy_time(currentSysTime.toString());
                    delegate.updateFood(newFood);
                } else {
                    holder.allergyDateTv.setText("");
                    holder.allergyTimeTv.setText("");
                    Food newFood = new Food(finalFood);
                    newFood.setAllergy(false);
                    // Unchecking clears both allergy fields to null, so the stored row no longer
                    // holds an allergy date or time.
                    newFood.setAllergy_date(null);
                    newFood.setAllergy_time(null);
                    delegate.updateFood(newFood);
                }
            }
        });
    }

    /**
     * Implemented by the screen that owns the list: one method opens the edit dialog for a food,
     * the other saves the food changed by the checkbox.
     */
    public interface NewBabyFoodsAdapterResponse {
        void showEditFoodDialog(Food f);
        void updateFood(Food f);
    }

    /**
     * Looks up every child view once when the card is inflated, so binding only sets text,
     * visibility and listeners.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView productNameTv;
        TextView productDateTv;
        TextView productTimeTv;
        AppCompatCheckBox allergyCheck;
        TextView allergyDateTv;
        TextView allergyTimeTv;
        TextView noteTv;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.new_food_cv);
            productNameTv = v.findViewById(R.id.product_name);
            productDateTv = v.findViewById(R.id.product_date);
            productTimeTv = v.findViewById(R.id.product_time);
            allergyCheck = v.findViewById(R.id.allergy_check_box);
            allergyDateTv = v.findViewById(R.id.allergy_date);
            allergyTimeTv = v.findViewById(R.id.allergy_time);
            noteTv = v.findViewById(R.id.food_note_tv);
        }
    }
}
