/*
 * Carries a migration's target database version and its error flag and message between steps.
 */
package com.velritia.sfa.db.migration;

public class MigrationContext {
    public boolean hasError = false;
    public String errorMessage;
    public int databaseVersion;

    public MigrationContext(int databaseVersion) {
        this.databaseVersion = databaseVersion;
    }
}
