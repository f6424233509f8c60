/*
 * Binds health-record rows from a cursor into cards. Each bind reads the row's columns by name and
 * builds a HealthRecord from them. It shows the date and time in the given formats and hides the
 * medication, temperature, vaccine and note sections when their values are empty or not positive.
 * A card click passes that HealthRecord to the HealthRecordsRvAdapterResponse delegate, which
 * opens the edit dialog.
 */
package com.gmail.bigmeapps.formulafeedingandcare.adapters;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.HealthRecord;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalTime;
import org.threeten.bp.format.DateTimeFormatter;

public class HealthRecordsRvAdapter extends RecyclerViewCursorAdapter<HealthRecordsRvAdapter.ViewHolder> {
    private HealthRecordsRvAdapterResponse delegate;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;

    public HealthRecordsRvAdapter(HealthRecordsRvAdapterResponse delegate, Cursor cursor,
                                  DateTimeFormatter dateFormatter, DateTimeFormatter timeFormatter) {
        super(cursor);
        this.delegate = delegate;
        this.dateFormatter = dateFormatter;
        this.timeFormatter = timeFormatter;
    }

    @Override
    public HealthRecordsRvAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.health_rec_recyclerview_item, parent, false);
        return new HealthRecordsRvAdapter.ViewHolder(v);
    }

    @Override
    protected void onBindViewHolder(HealthRecordsRvAdapter.ViewHolder holder, Cursor cursor) {
        //get the row values
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        String drugName = cursor.getString(cursor.getColumnIndex("medicine_name"));
        double drugDose = cursor.getDouble(cursor.getColumnIndex("dose"));
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        double temperature = cursor.getDouble(cursor.getColumnIndex("temperature"));
        String vaccine = cursor.getString(cursor.getColumnIndex("vaccine_name"));
        String note = cursor.getString(cursor.getColumnIndex("note"));

        final HealthRecord rec = new HealthRecord();
        rec.set_id(id);
        rec.setBaby_id(MainActivity.current_baby_id);
        rec.setDate(date);
        rec.setTime(time);
        //Show local date
        LocalDate localDate = LocalDate.parse(date);
        holder.dateTv.setText(localDate.format(dateFormatter));
        //Show time
        LocalTime localTime = LocalTime.parse(time);
        holder.timeTv.setText(localTime.format(timeFormatter));


        //Medications
        String drugNameStr = "";
        // Null and whitespace-only names both count as absent, and the record gets "" in either
        // case.
        if (drugName != null) {
            drugNameStr = drugName.trim();
        }
        if (!drugNameStr.isEmpty()) {
            holder.medsLayout.setVisibility(View.VISIBLE);
            holder.drugNameTv.setText(drugNameStr);
            if (drugDose > 0) {
                // Multiplying by 10 tests the first decimal digit. 2.0 gives 20 % 10 = 0 and shows
                // "2", while 2.5 gives 25 % 10 = 5 and shows "2.5".
                if ((drugDose * 10D % 10) == 0) {//it has no decimal part (only Zero)
                    holder.doseTv.setText(String.valueOf((int) drugDose));
                } else {
                    holder.doseTv.setText(String.valueOf(drugDose));
                }
                // The dose is copied into the record only when it is positive. Otherwise the
                // record keeps HealthRecord's default value.
                rec.setDose(drugDose);
            } else {
                holder.doseTv.setText("-");
            }
        } else {
            holder.medsLayout.setVisibility(View.GONE);
        }
        rec.setDrugName(drugNameStr);


        //Temperature
        if (temperature > 0) {
            holder.tempLayout.setVisibility(View.VISIBLE);
            holder.tempTv.setText(String.valueOf(temperature));
            rec.setTemperature(temperature);
        } else {
            holder.tempLayout.setVisibility(View.GONE);
        }


        //Vaccine
        String vaccineStr = "";
        if (vaccine != null) {
            vaccineStr = vaccine.trim();
        }
        if (!vaccineStr.isEmpty()) {
            holder.vaccineLayout.setVisibility(View.VISIBLE);
            holder.vaccineNameTv.setText(vaccineStr);
        } else {
            holder.vaccineLayout.setVisibility(View.GONE);
        }
        rec.setVaccineName(vaccineStr);


        //Note
        String noteStr = "";
        if (note != null) {
            noteStr = note.trim();
        }
        if (!noteStr.isEmpty()) {
            holder.noteLayout.setVisibility(View.VISIBLE);
            holder.noteTv.setText(noteStr);
        } else {
            holder.noteLayout.setVisibility(View.GONE);
        }
        rec.setNote(noteStr);


        // The listener is replaced on every bind, so a recycled card always opens the record of
        // the row it currently shows.
        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delegate.showEditHealthRecordDialog(rec);
            }
        });
    }


    /**
     * Caches the card's views once per holder, so binding avoids repeated findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        View medsLayout;
        TextView drugNameTv;
        TextView doseTv;
        View tempLayout;
        TextView tempTv;
        View vaccineLayout;
        TextView vaccineNameTv;
        View noteLayout;
        TextView noteTv;
        TextView dateTv;
        TextView timeTv;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.health_rec_card);
            medsLayout = v.findViewById(R.id.meds_layout);
            drugNameTv = v.findViewById(R.id.medicine_name_tv);
            doseTv = v.findViewById(R.id.medicine_dose_tv);
            tempLayout = v.findViewById(R.id.temperature_layout);
            tempTv = v.findViewById(R.id.temp_tv);
            vaccineLayout = v.findViewById(R.id.vaccine_layout);
            vaccineNameTv = v.findViewById(R.id.vaccine_name_tv);
            noteLayout = v.findViewById(R.id.health_note_layout);
            noteTv = v.findViewById(R.id.health_note_tv);
            dateTv = v.findViewById(R.id.health_rec_date_tv);
            timeTv = v.findViewById(R.id.health_rec_time_tv);
        }
    }


    /**
     * Implemented by the screen that owns the list, and receives the record built for the tapped
     * card.
     */
    public interface HealthRecordsRvAdapterResponse {
        void showEditHealthRecordDialog(HealthRecord peekedRec);
    }

}
