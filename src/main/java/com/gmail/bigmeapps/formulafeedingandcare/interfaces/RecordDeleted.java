package com.gmail.bigmeapps.formulafeedingandcare.interfaces;

import com.gmail.bigmeapps.formulafeedingandcare.data.Record;

/**
 * Callback that is notified when a {@link Record} has been deleted.
 */
public interface RecordDeleted {

    /**
     * Called with the record that was removed, after the deletion.
     */
    void onRecordDeleted(Record record);
}
