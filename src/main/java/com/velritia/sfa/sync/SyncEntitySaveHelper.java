/*
 * Looks up the DbManager registered for the entity's runtime class and saves through it. On
 * success the entity's state is reset. On an SQLException the error is logged silently, the user
 * gets a long toast and false is returned.
 */
package com.velritia.sfa.sync;

import android.content.Context;
import android.database.SQLException;
import android.widget.Toast;

import com.velritia.sfa.db.DbManager;
import com.velritia.sfa.db.DbManagerRegistry;
import com.velritia.sfa.db.SyncEntityBase;
import com.velritia.sfa.db.Utils;

/**
 * Saves an entity that is sent to the server (with its UnitOfWork) through its registered
 * DbManager, in one transaction; the next upload sends it.
 */
public class SyncEntitySaveHelper {

    /** False, after telling the user, when the save fails. */
    public static boolean save(Context context, SyncEntityBase entity) {
        try {
            DbManager<SyncEntityBase> manager = DbManagerRegistry.get(entity.getClass());
            manager.save(entity);
        } catch (SQLException e) {
            Utils.handleSilentException(e);
            Toast.makeText(context, "Datele nu au putut fi salvate!", Toast.LENGTH_LONG).show();
            return false;
        }
        // Reset only after the save went through, so a failed save leaves the entity's state as it
        // was. Exceptions other than SQLException are not caught and reach the caller.
        entity.resetState();
        return true;
    }
}
