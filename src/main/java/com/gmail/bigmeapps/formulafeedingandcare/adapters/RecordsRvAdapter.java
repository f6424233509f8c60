/*
 * Binds rows of a cursor of baby care records (bottle, solids, wet or dirty diaper, sleep) to
 * cards with an icon, a tinted label, a title, the date and time, and an optional detail line and
 * note. Each bind builds a Record from the row, adds the fields its type uses (bottle quantity,
 * sleep end date and time, note), and keeps it for the card's click listener. A tap either opens
 * the edit dialog for that record or, for a sleep that has not ended yet, asks the delegate for
 * the last sleep instead. Bottle amounts follow a unit preference read from PersistentStorage, and
 * sleep cards show the elapsed time through secondsToHourMinStr.
 */
package com.gmail.bigmeapps.formulafeedingandcare.adapters;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.AccountSettingsActivity;
import com.gmail.bigmeapps.formulafeedingandcare.MainActivity;
import com.gmail.bigmeapps.formulafeedingandcare.R;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.RecContract.RecEntry;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import org.threeten.bp.Instant;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;
import org.threeten.bp.temporal.ChronoUnit;

public class RecordsRvAdapter extends RecyclerViewCursorAdapter<RecordsRvAdapter.ViewHolder> {
    /**
     * Used to resolve strings and colors and to reach PersistentStorage during binding.
     */
    private Context context;
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    private RecordsRvAdapterResponse delegate;
    /**
     * Indexed directly by the row's title id, so every stored id must be a valid position in these
     * five entries; any other value throws ArrayIndexOutOfBoundsException when the card is bound.
     */
    private final Integer[] imageArray = {R.drawable.ic_feeding_bottle_with_heart,
            R.drawable.ic_baby_food,
            R.drawable.ic_diaper,
            R.drawable.ic_diaper,
            R.drawable.ic_teddy_bear
    };

    public RecordsRvAdapter(Context context, RecordsRvAdapterResponse delegate, Cursor cursor) {
        super(cursor);
        this.context = context;
        this.delegate = delegate;
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(DateFormat.is24HourFormat(context));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.records_recycleview_item, parent, false);
        return new ViewHolder(v);
    }

    /**
     * Fills one card from the cursor's current row. The type-specific switch runs before the
     * shared date, time and note fields are set.
     */
    protected void onBindViewHolder(final ViewHolder holder, Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndex("date"));
        String time = cursor.getString(cursor.getColumnIndex("time"));
        int title_id = cursor.getInt(cursor.getColumnIndex("title"));
        int id = cursor.getInt(cursor.getColumnIndex("_id"));
        // The baby id is taken from the static current-baby field in MainActivity, not from the
        // row.
        int baby_id = MainActivity.current_baby_id;
        final Record rec = new Record(id, baby_id, date, time, title_id);
        int drawable = imageArray[title_id];
        holder.label.setImageResource(drawable);

        switch (title_id) {
            case RecEntry.BOTTLE:
                holder.titleTv.setText(titleIdToString(title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.pink_primary)));
                double quantity = cursor.getDouble(cursor.getColumnIndex("quantity"));
                // A quantity of zero or less hides the detail line and leaves the Record's
                // quantity unset.
                if (quantity > 0.0) {
                    PersistentStorage storage = PersistentStorage.getInstance(context);
                    int units = storage.getIntProperty("bottle_units");
                    // A stored value of -1 is treated as no preference, so millilitres is saved as
                    // the default and used for this bind.
                    if (units == -1) {
                        storage.addIntProperty("bottle_units", AccountSettingsActivity.ML);
                        units = AccountSettingsActivity.ML;
                    }
                    holder.durTv.setVisibility(View.VISIBLE);
                    String quantity_str = "";
                    switch (units) {
                        case AccountSettingsActivity.ML:
                            // Millilitres are shown truncated to a whole number, so 120.7 is shown
                            // as 120 followed by the ml string.
                            quantity_str = (int) quantity + " " + context.getResources().getString(R.string.ml_str);
                            holder.durTv.setText(quantity_str);
                            break;
                        case AccountSettingsActivity.FL_OZ:
                            // Ounces keep the full double text, so 4.5 is shown as 4.5 followed by
                            // the oz string.
                            quantity_str = quantity + " " + context.getResources().getString(R.string.oz_str);
                            holder.durTv.setText(quantity_str);
                            break;
                        default:
                            break;
                    }
                    rec.setQuantity(quantity);
                } else {
                    holder.durTv.setVisibility(View.GONE);
                }
                break;
            case RecEntry.SOLIDS:
                holder.titleTv.setText(titleIdToString(title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.teal)));
                holder.durTv.setVisibility(View.GONE);
                break;
            case RecEntry.DIAPER_WET:
                holder.titleTv.setText(titleIdToString(title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.amber)));
                holder.durTv.setVisibility(View.GONE);
                break;
            case RecEntry.DIAPER_DIRTY:
                holder.titleTv.setText(titleIdToString(title_id));
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.brown_primary)));
                holder.durTv.setVisibility(View.GONE);
                break;
            // A sleep with no end date is still running: the card shows the in-process title with
            // no duration, and the Record gets no end values.
            case RecEntry.SLEEP:
                holder.label.setSupportBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.indigo_dark)));
                String end_date = cursor.getString(cursor.getColumnIndex("end_date"));
                if (end_date == null || end_date.isEmpty()) {
                    holder.durTv.setVisibility(View.GONE);
                    String sleep_state = context.getResources().getString(R.string.sleeping_in_process);
                    holder.titleTv.setText(sleep_state);
                } else {
                    String end_time = cursor.getString(cursor.getColumnIndex("end_time"));

                    holder.durTv.setVisibility(View.VISIBLE);

                    LocalDate endDate = LocalDate.parse(end_date);
                    LocalTime endTime = LocalTime.parse(end_time);
                    // Both ends are resolved in the system time zone before taking the difference,
                    // so the duration counts real elapsed time on the device's clock.
                    Instant endInstant = LocalDateTime.of(endDate, endTime).atZone(ZoneId.systemDefault()).toInstant();

                    LocalDate startDate = LocalDate.parse(date);
                    LocalTime startTime = LocalTime.parse(time);
                    Instant startInstant = LocalDateTime.of(startDate, startTime).atZone(ZoneId.systemDefault()).toInstant();

                    // Whole seconds between start and end. For example, a start of 22:30 and an
                    // end of 06:15 the next day gives 27900 seconds, which is 7 hours 45 minutes.
                    int durInSeconds = (int) (ChronoUnit.MILLIS.between(startInstant, endInstant) / 1000L);
                    String durHM = secondsToHourMinStr(context, durInSeconds);
                    // The detail line ends in the form "(till <end time>" and gets its closing
                    // parenthesis after the optional day label.
                    durHM += " (" + context.getResources().getString(R.string.till) + " " + endTime.format(timeFormatter);

                    // A sleep that crosses midnight gets a day label: "next day", or "today" when
                    // the end date is the current date.
                    if (startDate.isBefore(endDate)) {
                        String nextDay = context.getResources().getString(R.string.next_day);
                        if (endDate.isEqual(ZonedDateTime.now(ZoneId.systemDefault()).toLocalDate())) {
                            nextDay = context.getResources().getString(R.string.today);
                        }
                        durHM += " " + nextDay;
                    }
                    durHM += ")";
                    holder.durTv.setText(durHM);
                    holder.titleTv.setText(titleIdToString(title_id));
                    rec.setEndDate(end_date);
                    rec.setEndTime(end_time);
                }
                break;
        }

        // Start date and time must be ISO text for every record type; both are shown with the
        // shared short formatters.
        LocalDate ld = LocalDate.parse(date);
        holder.dateTv.setText(ld.format(dateFormatter));
        LocalTime lt = LocalTime.parse(time);
        holder.timeTv.setText(lt.format(timeFormatter));

        // A null note becomes an empty string and is trimmed; an empty result hides the note view,
        // and the trimmed text is stored on the Record.
        String note = cursor.getString(cursor.getColumnIndex("note"));
        note = note != null ? note.trim() : "";
        if (!note.isEmpty()) {
            holder.noteTv.setVisibility(View.VISIBLE);
            holder.noteTv.setText(note);
        } else {
            holder.noteTv.setVisibility(View.GONE);
        }
        rec.setNote(note);

        holder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A sleep with no end date is not opened for editing; the delegate is asked for
                // the last sleep instead.
                if (rec.getTitle_id() == RecEntry.SLEEP && (rec.getEndDate() == null || rec.getEndDate().isEmpty())) {
                    delegate.getLastSleep();
                } else {
                    delegate.showEditRecordDialog(rec);
                }
            }
        });
    }

    /**
     * Maps the five known title ids to localized names and returns an empty string for any other
     * id.
     */
    private String titleIdToString(int title_id) {
        String res = "";
        switch (title_id) {
            case RecEntry.BOTTLE:
                res = context.getResources().getString(R.string.bottle);
                break;
            case RecEntry.SOLIDS:
                res = context.getResources().getString(R.string.solids);
                break;
            case RecEntry.DIAPER_WET:
                res = context.getResources().getString(R.string.wet_diaper);
                break;
            case RecEntry.DIAPER_DIRTY:
                res = context.getResources().getString(R.string.dirty_diaper);
                break;
            case RecEntry.SLEEP:
                res = context.getResources().getString(R.string.sleeping);
                break;
        }
        return res;
    }

    /**
     * Formats a duration as hours and minutes: hours appear only when above zero, minutes always
     * appear, and seconds are dropped.
     */
    public static String secondsToHourMinStr(Context context, int durInSeconds) {
        String h = context.getResources().getString(R.string.hour);
        String m = context.getResources().getString(R.string.minute);
        String res = "";
        // For 3900 seconds, hours is 1 and minutes is (3900 % 3600) / 60 = 5.
        int hours = durInSeconds / 3600;
        int minutes = (durInSeconds % 3600) / 60;

        if (hours > 0)
            res += hours + " " + h + " ";
        // Minutes from 1 to 9 get a leading zero, so 3900 seconds gives 1, the hour string, 05 and
        // the minute string; zero minutes is shown as a single 0.
        if (minutes > 0 && minutes < 10) {
            res += "0" + minutes + " " + m;
        } else {
            res += minutes + " " + m;
        }

        return res;
    }

    /**
     * Implemented by the screen that owns the list: one method opens the edit dialog for a record,
     * the other handles a tap on a sleep that is still running.
     */
    public interface RecordsRvAdapterResponse {
        void showEditRecordDialog(Record r);
        void getLastSleep();
    }

    /**
     * Looks up every child view once when the card is inflated, so binding only sets images,
     * tints, text and visibility.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        AppCompatImageView label;
        TextView titleTv;
        TextView dateTv;
        TextView timeTv;
        TextView durTv;
        TextView noteTv;

        ViewHolder(View v) {
            super(v);
            cardView = v.findViewById(R.id.cv);
            label = v.findViewById(R.id.label);
            titleTv = v.findViewById(R.id.rec_title);
            dateTv = v.findViewById(R.id.rec_date);
            timeTv = v.findViewById(R.id.rec_time);
            durTv = v.findViewById(R.id.durTv);
            noteTv = v.findViewById(R.id.rec_note);
        }
    }
}
