/*
 * Shows the current baby's records in a recycler view, filtered by five record-kind flags kept in
 * persistent storage. onActivityCreated builds a selection string from those flags and asks
 * DBOperations for data. The result arrives asynchronously in onDataReceived, which swaps the
 * cursor into the adapter. Confirming the filter dialog, deleting a record and editing a record
 * each re-run the same query. An edit first reloads the last-operations data and re-queries from
 * that callback. A date picker scrolls the list to the first row whose date matches, by walking
 * the current cursor. onDestroy turns all five filter flags off again.
 */
package com.gmail.bigmeapps.formulafeedingandcare;

import android.app.DatePickerDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gmail.bigmeapps.formulafeedingandcare.adapters.RecordsRvAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.adapters.RecyclerViewCursorAdapter;
import com.gmail.bigmeapps.formulafeedingandcare.data.DBOperations;
import com.gmail.bigmeapps.formulafeedingandcare.data.PersistentStorage;
import com.gmail.bigmeapps.formulafeedingandcare.data.Record;
import com.gmail.bigmeapps.formulafeedingandcare.interfaces.RecordDeleted;
import com.gmail.bigmeapps.formulafeedingandcare.utils.AppUtils;

import java.util.Calendar;

import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.FormatStyle;

/**
 * {@link Fragment} with the main records recycler view.
 * Triggers DialogFragments.
 * Communicates with the database.
 */
public class RecordsTabTwoFragment extends Fragment implements FilterDialogFragment.NoticeFilterDialogListener, DBOperations.RecordsRecyclerViewAsyncResponse, RecordsRvAdapter.RecordsRvAdapterResponse {

    /**
     * Registered with MainActivity through setMFragment in onAttach.
     */
    public static final String TAG = "RecordsTabTwoFragment";

    private DBOperations dbOperations;
    /**
     * Holds the latest cursor delivered by onDataReceived; getCursorPosition scans it to find the
     * row for the scroll-to date.
     */
    private Cursor mCursor;
    private PersistentStorage storage;
    private TextView filterTv;

    private RecyclerView mRecyclerView;
    private RecyclerViewCursorAdapter mAdapter;
    /**
     * Host context cast in onAttach and cleared in onDetach; both deletion callbacks forward to
     * it.
     */
    private RecordDeleted recordDeletedListener;

    // formatters
    private DateTimeFormatter dateFormatter;
    private DateTimeFormatter timeFormatter;
    /**
     * Read once in onCreate from the system 24-hour setting and passed, with both formatters, into
     * the edit and sleep dialogs.
     */
    private boolean is24hour;

    /*
        Creates and returns a new instance of the fragment.
    */
    public static RecordsTabTwoFragment newInstance() {
        return new RecordsTabTwoFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // define the time formatter
        is24hour = DateFormat.is24HourFormat(getContext());
        // Short localized date style, used only by the dialogs this fragment opens.
        dateFormatter = DateTimeFormatter.ofLocalizedDate(FormatStyle.SHORT);
        timeFormatter = AppUtils.getTimeFormatter(is24hour);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_records_tab_two, container, false);
    }

    // when activity created
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // get persistentStorage
        storage = PersistentStorage.getInstance(getContext());

        // get all components
        filterTv = getView().findViewById(R.id.filter_tv);
        // filter dialog
        getView().findViewById(R.id.show_filter_dialog_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFilterDialog();
            }
        });


        // initialize the recyclerview
        mRecyclerView = getView().findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        // layoutmanager
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(llm);

        // do the operations to fill the recyclerview
        dbOperations = new DBOperations(getActivity(), this);
        // Starts the load with the current filters; the resulting cursor reaches the adapter
        // through onDataReceived.
        dbOperations.getData(makeSelectionString());

        // create recyclerview adapter
        mAdapter = new RecordsRvAdapter(getContext(), this, mCursor);
        // and set it for the recyclerview
        mRecyclerView.setAdapter(mAdapter);

        getView().findViewById(R.id.scroll_to_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // get date to scroll to
                Calendar cal = Calendar.getInstance();
                // The picker opens on today's date; Calendar.MONTH is zero-based, matching what
                // DatePickerDialog expects.
                int year = cal.get(Calendar.YEAR);
                int month = cal.get(Calendar.MONTH);
                int day = cal.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // get date
                        LocalDate date = LocalDate.of(year, month + 1, dayOfMonth);
                        // layoutmanager
                        LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                        int index = getCursorPosition(date.toString());
                        if (index >= 0) {
                            // Puts the matching row 20 pixels below the top of the list.
                            llm.scrollToPositionWithOffset(index, 20);
                        } else {
                            // getCursorPosition returns -1 when no displayed row has this date, so
                            // only a toast is shown.
                            String notice = getResources().getString(R.string.no_records_on_this_day);
                            Toast.makeText(getContext(), notice, Toast.LENGTH_SHORT).show();
                        }
                    }
                }, year, month, day);
                datePickerDialog.show();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw if the host is not a MainActivity that also implements RecordDeleted.
        recordDeletedListener = (RecordDeleted) context;
        ((MainActivity) context).setMFragment(this, TAG);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        recordDeletedListener = null;
    }

    // show the filter dialog fragment
    private void showFilterDialog() {
        // Passing this as the listener makes the dialog call onDialogPositiveClick, which
        // re-queries with the new flags.
        DialogFragment dialog = FilterDialogFragment.newInstance(this);
        dialog.show(getFragmentManager(), "FilterDialogFragment");
    }

    // make a selection string related to the filters being on.
    private String makeSelectionString() {
        // Opens a parenthesis that every branch below closes; the baby id is concatenated straight
        // into the SQL text.
        String baseSelection = "(baby_id = " + MainActivity.current_baby_id;
        String finalSelection;
        StringBuilder filtersSelections = new StringBuilder();
        // check filters
        boolean bottle = storage.getBooleanProperty("bottle_filter");
        boolean solids = storage.getBooleanProperty("solids_filter");
        boolean wetDiapers = storage.getBooleanProperty("wet_diapers_filter");
        boolean dirtyDiapers = storage.getBooleanProperty("dirty_diapers_filter");
        boolean sleep = storage.getBooleanProperty("sleep_filter");
        // With no flags set, or with all five set, every kind would be shown, so only the baby
        // clause is used. The two cases differ only in the label text.
        if (!bottle && !solids && !wetDiapers && !dirtyDiapers && !sleep) {
            finalSelection = baseSelection + ")";
            filterTv.setText(R.string.filter_is_off);
        } else if (bottle && solids && wetDiapers && dirtyDiapers && sleep) {
            finalSelection = baseSelection + ")";
            filterTv.setText(R.string.filter_is_on);
        } else {
            // check bottle filter
            if (bottle) {
                // Each enabled kind adds its own fully parenthesized clause with a title code from
                // 0 to 4, and the clauses are joined by OR. For baby 7 with bottle and sleep on,
                // the result is (baby_id = 7 AND title = 0) OR (baby_id = 7 AND title = 4).
                String filter = baseSelection + " AND title = 0)";
                // The separator is added only when a clause is already present, so the string
                // never starts with OR.
                if (filtersSelections.length() != 0) {
                    filtersSelections.append(" OR ");
                }
                filtersSelections.append(filter);
            }
            // check solids filter
            if (solids) {
                String filter = baseSelection + " AND title = 1)";
                if (filtersSelections.length() != 0) {
                    filtersSelections.append(" OR ");
                }
                filtersSelections.append(filter);
            }
            // check wet diapers filter
            if (wetDiapers) {
                String filter = baseSelection + " AND title = 2)";
                if (filtersSelections.length() != 0) {
                    filtersSelections.append(" OR ");
                }
                filtersSelections.append(filter);
            }
            // check dirty diapers filter
            if (dirtyDiapers) {
                String filter = baseSelection + " AND title = 3)";
                if (filtersSelections.length() != 0) {
                    filtersSelections.append(" OR ");
                }
                filtersSelections.append(filter);
            }
            // check sleep filter
            if (sleep) {
                String filter = baseSelection + " AND title = 4)";
                if (filtersSelections.length() != 0) {
                    filtersSelections.append(" OR ");
                }
                filtersSelections.append(filter);
            }

            finalSelection = filtersSelections.toString();
            filterTv.setText(R.string.filter_is_on);
        }
        return finalSelection;
    }

    // when the filter changed in the dialog
    @Override
    public void onDialogPositiveClick() {
        // Called after the dialog has stored the new flags, so the rebuilt selection reflects
        // them.
        dbOperations.getData(makeSelectionString());
    }

    /*
        Records recyclerview dbOperations response implementation.
    */
    @Override
    public void onDataReceived(Cursor cursor) {
        // receiving cursor
        mCursor = cursor;
        // fill up the recyclerview
        mAdapter.changeCursor(mCursor);
    }

    @Override
    public void onRecordDeleted(Record deletedRecord) {
        // update the recyclerview data
        dbOperations.getData(makeSelectionString());
        // notify the listener
        recordDeletedListener.onRecordDeleted(deletedRecord);
    }

    @Override
    public void onDeleteLastRecord(Record lastRecord) {
        // update the recyclerview data
        dbOperations.getData(makeSelectionString());
        // notify the listener
        recordDeletedListener.onRecordDeleted(lastRecord);
    }

    @Override
    public void onRecordUpdated() {
        // reload the last operations data
        dbOperations.getLastOperationsData();
    }

    @Override
    public void onGetLastOperationsData() {
        // update the recyclerview data
        dbOperations.getData(makeSelectionString());
    }

    @Override
    public void onGetLastFinishedSleepRecord(Record lastFinishedSleepRecord) {
        // show the wake up time change dialog
        DialogFragment editDialog = SleepTimerDialogFragment.newInstance(lastFinishedSleepRecord, this, dateFormatter, timeFormatter, is24hour);
        editDialog.show(getChildFragmentManager(), "SleepTimerDialogFragment");
    }

    // get cursor position to a specific date
    private int getCursorPosition(String date) {
        // moveToFirst is false on an empty cursor, which falls through to -1. The scan moves the
        // position of the cursor the adapter also uses.
        if (mCursor.moveToFirst()) {
            do {
                // The column index is looked up again on every row, and the first row whose date
                // text matches wins.
                String rowDate = mCursor.getString(mCursor.getColumnIndex("date"));
                if (date.equals(rowDate)) {
                    return mCursor.getPosition();
                }
            } while (mCursor.moveToNext());
        }
        return -1;
    }

    /*
        Records recyclerview adapter response implementation
    */
    @Override
    public void showEditRecordDialog(Record record) {
        // show the editing dialog
        DialogFragment editDialog = EditRecordDialogFragment.newInstance(record, this, dateFormatter, timeFormatter, is24hour);
        // Child fragment manager ties the dialog to this fragment, which is also passed in as its
        // callback target.
        editDialog.show(getChildFragmentManager(), "EditRecordDialogFragment");
    }

    @Override
    public void getLastSleep() {
        // get the last finished sleep record
        dbOperations.getLastFinishedSleepRecord(MainActivity.current_baby_id);
    }

    @Override
    public void onDestroy() {
        // set all filters off
        PersistentStorage storage = PersistentStorage.getInstance(getContext());
        // Clears every filter so the next time this screen is created it starts unfiltered and
        // reads "filter is off".
        storage.addBooleanProperty("bottle_filter", false);
        storage.addBooleanProperty("solids_filter", false);
        storage.addBooleanProperty("wet_diapers_filter", false);
        storage.addBooleanProperty("dirty_diapers_filter", false);
        storage.addBooleanProperty("sleep_filter", false);

        super.onDestroy();
    }
}
