/*
 * Opens and versions the app's SQLite database through SQLiteOpenHelper. On a new file, onCreate
 * runs a fixed list of SQL asset scripts in one transaction, then the shared MigrationManager at
 * DATABASE_VERSION, then inserts the item category filter rows. On a version change, onUpgrade
 * runs the UpdateDBAsync steps synchronously: a broadcast, the per-version SQL of the switch, and
 * then MigrationManager again. On a migration error, both paths first let processErrorMessage
 * write a version back into user_version and then throw an SQLiteException, so the open fails.
 */
package com.velritia.sfa.db.migration;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velritia.sfa.P;
import com.velritia.sfa.SFA;
import com.velritia.sfa.db.Query;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Passed to SQLiteOpenHelper, which calls onCreate or onUpgrade when the file's user_version
     * differs from it; onCreate also hands it to MigrationContext as the version to record.
     */
    private static final int DATABASE_VERSION = 235;
    public static String DB_NAME = "database.db";

    //lista scripturilor de creare BD
    private static String SCRIPT_NAME_commands = "init_db_commands.txt";
    /**
     * Asset file names of SQL scripts for runScript; onCreate runs eight of these names (counting
     * the private commands script) in its own order, not in the order declared here.
     */
    public static String SCRIPT_NAME_PriceListDetail = "init_db_PriceListDetail.txt";
    public static String SCRIPT_NAME_DocumentEvent = "init_db_DocumentEvent.txt";
    public static String SCRIPT_NAME_DocumentPrintRequest = "init_db_DocumentPrintRequest.txt";
    public static String SCRIPT_NAME_PriceListDetail_indexes = "init_db_PriceListDetail_indexes.txt";
    public static String SCRIPT_NAME_PartnerXDocumentType = "init_db_PartnerXDocumentType.txt";
    public static String SCRIPT_NAME_PartnerAddressXDeliverySite = "init_db_PartnerAddressXDeliverySite.txt";
    public static String SCRIPT_NAME_SpecialOfferUsedValue = "init_db_SpecialOfferUsedValue.txt";
    public static String SCRIPT_NAME_AgentExpenseSlip = "init_db_AgentExpenseSlip.txt";
    public static String SCRIPT_NAME_RoutePoint = "init_db_RoutePoint.txt";
    public static String SCRIPT_NAME_RoutePointExtension = "init_db_RoutePointExtension.txt";
    public static String SCRIPT_NAME_DictionaryPartnerDocumentType = "init_db_DictionaryPartnerDocumentType.txt";
    public static String SCRIPT_NAME_ItemXDocumentType = "init_db_ItemXDocumentType.txt";
    public static String SCRIPT_NAME_ItemPropertyValue = "init_db_ItemPropertyValue.txt";
    public static String SCRIPT_NAME_indexes = "init_db_indexes.txt";
    public static String SCRIPT_NAME_CustomerLocation = "init_db_CustomerLocation.txt";
    public static String SCRIPT_NAME_DictionaryDocumentCommentType = "init_db_DictionaryDocumentCommentType.txt";
    public static String SCRIPT_NAME_DocumentComment = "init_db_DocumentComment.txt";
    public static String SCRIPT_NAME_Payment = "init_db_Payment.txt";
    public static String SCRIPT_NAME_DocumentNumberDeleted = "init_db_DocumentNumberDeleted.txt";
    public static String SCRIPT_NAME_SpecialOffer = "init_db_SpecialOffer.txt";
    public static String SCRIPT_NAME_OrderDetailXSpecialOfferDetail = "init_db_OrderDetailXSpecialOfferDetail.txt";
    public static String SCRIPT_NAME_PrintConfig = "init_db_PrintConfig.txt";
    public static String SCRIPT_NAME_PrintConfigSqlStatement = "init_db_PrintConfigSqlStatement.txt";
    public static String SCRIPT_NAME_ObjectType = "init_db_ObjectType.txt";
    public static String SCRIPT_NAME_Orders = "init_db_Orders.txt";
    public static String SCRIPT_NAME_OrderDetail = "init_db_OrderDetail.txt";
    public static String SCRIPT_NAME_PriceListDetailXPartnerAddress = "init_db_PriceListDetailXPartnerAddress.txt";
    public static String SCRIPT_NAME_PriceListXPartner = "init_db_PriceListXPartner.txt";
    public static String SCRIPT_NAME_PriceListXPartnerAddress = "init_db_PriceListXPartnerAddress.txt";
    public static String SCRIPT_NAME_vwOrderAmountByDivision = "init_db_vwOrderAmountByDivision.txt";
    public static String SCRIPT_NAME_SalesmanInfo = "init_db_SalesmanInfo.txt";
    public static String SCRIPT_NAME_SalesmanTarget = "init_db_SalesmanTarget.txt";
    public static String SCRIPT_NAME_SalesTargetDaily = "init_db_SalesTargetDaily.txt";
    public static String SCRIPT_NAME_CustomReports = "init_db_CustomReports.txt";
    public static String SCRIPT_NAME_SearchItemType = "init_db_SearchItemType.txt";
    public static String SCRIPT_NAME_City = "init_db_City.txt";
    public static String SCRIPT_NAME_DictionaryItem = "init_db_DictionaryItem.txt";
    public static String SCRIPT_NAME_Dictionary = "init_db_Dictionary.txt";
    public static String SCRIPT_NAME_CustomerXHierarchyItem = "init_db_CustomerXHierarchyItem.txt";
    public static String SCRIPT_NAME_CustomerLocationXHierarchyItem = "init_db_CustomerLocationXHierarchyItem.txt";
    public static String SCRIPT_NAME_SpecialOfferFilterConditions = "init_db_SpecialOfferFilterConditions.txt";
    public static String SCRIPT_NAME_SOCondition = "init_db_SOCondition.txt";
    public static String SCRIPT_NAME_SOConditionValue = "init_db_SOConditionValue.txt";
    public static String SCRIPT_NAME_SODConditionValue = "init_db_SODConditionValue.txt";
    public static String SCRIPT_NAME_SODGroupCondition = "init_db_SODGroupCondition.txt";
    public static String SCRIPT_NAME_SpecialOfferDetail = "init_db_SpecialOfferDetail.txt";
    public static String SCRIPT_NAME_SpecialOfferProperty = "init_db_SpecialOfferProperty.txt";
    public static String SCRIPT_NAME_SpecialOfferXHierarchyNode = "init_db_SpecialOfferXHierarchyNode.txt";
    public static String SCRIPT_NAME_SpecialOfferXPartner = "init_db_SpecialOfferXPartner.txt";
    public static String SCRIPT_NAME_PartnerAddressXMarketingSurveyType = "init_db_PartnerAddressXMarketingSurveyType.txt";
    public static String SCRIPT_NAME_DeliveryNote = "init_db_DeliveryNote.txt";
    public static String SCRIPT_NAME_ItemStockByMaterial = "init_db_ItemStockByMaterial.txt";
    public static String SCRIPT_NAME_MaterialConfig = "init_db_MaterialConfig.txt";
    public static String SCRIPT_NAME_MaterialConfigProperties = "init_db_MaterialConfigProperties.txt";
    public static String SCRIPT_NAME_Property = "init_db_Property.txt";
    public static String SCRIPT_NAME_MaterialProperties = "init_db_MaterialProperties.txt";
    public static String SCRIPT_NAME_OrderDetailXMaterial = "init_db_OrderDetailXMaterial.txt";
    public static String SCRIPT_NAME_ItemXMeasuringUnit = "init_db_ItemXMeasuringUnit.txt";
    public static String SCRIPT_NAME_MarketingInfoPhotoAnswer = "init_db_MarketingInfoPhotoAnswer.txt";
    public static String SCRIPT_NAME_CreditControl = "init_db_CreditControl.txt";
    public static String SCRIPT_NAME_DocumentFooter = "init_db_DocumentFooter.txt";
    public static String SCRIPT_NAME_NoOrderOnVisitReason = "init_db_NoOrderOnVisitReason.txt";
    public static String SCRIPT_NAME_TableauURLS = "init_db_TableauURLS.txt";
    public static String SCRIPT_NAME_Document = "init_db_Document.txt";
    public static String SCRIPT_NAME_DocumentDetail = "init_db_DocumentDetail.txt";
    public static String SCRIPT_NAME_PartnerAddressCreditControl = "init_db_PartnerAddressCreditControl.txt";
    public static String SCRIPT_NAME_DiscountCondition = "init_db_DiscountCondition.txt";
    public static String SCRIPT_NAME_FiscalPrinterXVATRate = "init_db_FiscalPrinterXVATRate.txt";

    /**
     * Kept from the constructor for asset reads in runScript and for MigrationManager; onCreate
     * sets it to null when it finishes.
     */
    private Context mContext;

    public DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DATABASE_VERSION);
        mContext = context;
    }

    /**
     * The script transaction is nested in the one SQLiteOpenHelper opens around onCreate. If any
     * script throws, the exception is only printed and onCreate returns, so migrations and the
     * filter rows are skipped.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // The eight scripts end together: setTransactionSuccessful is reached only when every
            // runScript call returned without an exception.
            db.beginTransaction();
            runScript(db, SCRIPT_NAME_commands);
            runScript(db, SCRIPT_NAME_PriceListDetail);
            runScript(db, SCRIPT_NAME_PriceListDetail_indexes);
            runScript(db, SCRIPT_NAME_DocumentEvent);
            runScript(db, SCRIPT_NAME_DocumentPrintRequest);
            runScript(db, SCRIPT_NAME_PartnerAddressXDeliverySite);
            runScript(db, SCRIPT_NAME_SpecialOfferUsedValue);
            runScript(db, SCRIPT_NAME_AgentExpenseSlip);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
        // A new file goes straight to the current schema, so its migrations are recorded with
        // DATABASE_VERSION rather than a step-by-step version.
        MigrationContext migrationContext = new MigrationContext(DATABASE_VERSION);
        MigrationManager.run(mContext, db, migrationContext);
        if (migrationContext.hasError) {
            // Passing 0 writes user_version back to 0, and SQLiteOpenHelper calls onCreate for a
            // version-0 file, so the next open tries creation again.
            String result = processErrorMessage(db, 0, migrationContext.errorMessage);
            throw new SQLiteException(result);
        }
        // Reached only when no migration reported an error, because the throw above leaves
        // onCreate first.
        initItemCategoryAllFilter(db);
        // Releases the context kept since construction once creation is complete.
        mContext = null;
    }

    /**
     * Executes the two insert statements built by Query in one nested transaction; a failure is
     * only printed and onCreate still returns normally.
     */
    private void initItemCategoryAllFilter(SQLiteDatabase db){
        db.beginTransaction();
        try {
            String insertQuery = Query.queryInitItemCategoryAllFilter();
            db.execSQL(insertQuery);

            insertQuery = Query.queryInitItemSubCategoryAllFilter();
            db.execSQL(insertQuery);

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            db.endTransaction();
        }
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Writes the old version back into user_version. The helper records the new version once
        // this returns.
        db.execSQL("pragma user_version="+oldVersion);
        P.inf(String.format("database upgrade : old version %d -> new version %d", oldVersion, newVersion));
        // The upgrade runs here, inside the open, so no caller gets the database before its
        // tables are migrated. As in onCreate, a failure aborts the open, and the next open
        // calls onUpgrade again.
        UpdateDBAsync task = new UpdateDBAsync(db, oldVersion, newVersion);
        // Both steps are called directly instead of through execute, so they run on the thread
        // that opens the database and onPostExecute is not reached; the returned text is thrown
        // instead.
        task.onPreExecute();
        String result = task.doInBackground();
        // Null means every step succeeded; any text is the message truncated by
        // processErrorMessage, which has already written oldVersion back.
        if (result != null) {
            throw new SQLiteException(result);
        }
    }

    /**
     * The default SQLiteOpenHelper.onDowngrade throws; this empty body lets a file with a higher
     * version open, after which the helper records DATABASE_VERSION as its version.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {}

    private void runScript(SQLiteDatabase db, String scriptName){
        String createCommand = null;
        try {
            InputStream inputStream = mContext.getAssets().open(scriptName);
            BufferedReader reader =new BufferedReader(new InputStreamReader(inputStream));
            StringBuffer   builder= new StringBuffer();
            String line = reader.readLine();
            while( line != null){
                builder.append(line);
                builder.append('\n');
                line = reader.readLine();
            }
            createCommand = new String(builder);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // lastEncounter holds the index of the previous ';', or -1 before the first one, so each
        // substring starts just after it.
        int lastEncounter = -1;
        int encounter ;
        while ((encounter = createCommand.indexOf(';', lastEncounter + 1)) >= 0) {
            String command = createCommand.substring(lastEncounter + 1, encounter);
            lastEncounter = encounter;
            Log.i("sfa_DB", command);
            db.execSQL(command);
        }
    }

    /**
     * Carries the database and the old and new version numbers for one upgrade; onUpgrade calls
     * its steps itself, so AsyncTask's own threading is not used there.
     */
    class UpdateDBAsync extends AsyncTask<Void, Void, String> {

        ProgressDialog mDialog;
        SQLiteDatabase db;
        int mNewVers;
        int mOldVers;

        public UpdateDBAsync(SQLiteDatabase db, int oldVersion, int newVersion) {
            this.db = db;
            mOldVers = oldVersion;
            mNewVers = newVersion;
        }

        /**
         * Before any SQL runs, sends an app-wide broadcast through the application object from
         * SFA.get(), with a user-facing upgrade message in the "message" extra.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            String message = "Baza de date se upgradeaza!";
            Intent broadcastMessage = new Intent("com.velritia.sfa.DB_MIGRATION_INFO");
            broadcastMessage.putExtra("message", message);
            SFA.get().sendBroadcast(broadcastMessage);
            Log.i("upgrade db","upgrading database async");
        }

        @Override
        protected String doInBackground(Void... arg0) {
            // Counts upward from the old version; each pass increments first, so the first step
            // handled is oldVersion + 1.
            int iDatabaseVer = mOldVers;
            String strUpgradeSQL = null;
            db.beginTransaction();
            try {
                // An upgrade from 2 to 235 visits steps 3 through 236, and only step 3 has SQL, so
                // an upgrade from version 3 or later executes nothing in this switch.
                while (iDatabaseVer <= mNewVers) {
                    iDatabaseVer++;
                    Log.i("upgrade db",String.format("current version %d", iDatabaseVer));
                    switch (iDatabaseVer) {
                        case 3:
                            //toate RoutePoint-uri care au ramas nesterse din alte saptamani se sterg
                            strUpgradeSQL = "delete from RoutePoint where Date < date('now', 'weekday 1', '-7 days', 'localtime')";
                            db.execSQL(strUpgradeSQL);
                            //se sterg toate activitatile de vizita in afaru de ultimele 2 pentru fiecare locatie in parte - in afara de cele care nu au fost terminate ('EndMoment is null')
                            strUpgradeSQL = "delete from SalesmanVisit where EndMoment IS NOT NULL  and ObjectId not in (select ObjectId from SalesmanVisit sv where sv.ObjectId in (select ObjectId from SalesmanVisit svv where sv.CustomerLocationId = svv.CustomerLocationId order by StartMoment desc limit 2))";
                            db.execSQL(strUpgradeSQL);
                            //se sterg UnitOfWork-urile cu ObjectId care nu mai exista in Document, Customer, CustomerLocation, Orders, SalesmanVisit si Payment
                            strUpgradeSQL = "delete  from UnitOfWork  where ObjectId not in (select u.ObjectId from UnitOfWork u join Document d on d.ObjectId = u.ObjectId)  and ObjectId not in (select u.ObjectId from UnitOfWork u join Customer c on c.ObjectId = u.ObjectId)  and ObjectId not in (select u.ObjectId from UnitOfWork u join CustomerLocation cl on cl.ObjectId = u.ObjectId)  and ObjectId not in (select u.ObjectId from UnitOfWork u join Orders o on o.ObjectId = u.ObjectId)  and ObjectId not in (select u.ObjectId from UnitOfWork u join SalesmanVisit sv on sv.ObjectId = u.ObjectId)  and ObjectId not in (select u.ObjectId from UnitOfWork u join Payment p on p.ObjectId = u.ObjectId)";
                            db.execSQL(strUpgradeSQL);
                            break;
                    }
                }
                // All version steps share this transaction; a failing statement skips this line,
                // so the steps are not marked successful, and the catch returns the error after
                // writing the old version back.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
                return processErrorMessage(db, mOldVers, e.getMessage());
            } finally {
                db.endTransaction();
            }
            // Migrations run only after the version-step transaction has ended, and they are
            // recorded with the new version.
            MigrationContext migrationContext = new MigrationContext(mNewVers);
            MigrationManager.run(mContext, db, migrationContext);
            if (migrationContext.hasError) {
                return processErrorMessage(db, mOldVers, migrationContext.errorMessage);
            }
            else{
                // The helper already recorded the new version; this keeps it when no migration
                // reported an error, while processErrorMessage writes the old one back.
                db.execSQL("pragma user_version="+mNewVers);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
            handleErrorResult(result, mContext);
        }
    }

    /**
     * When a transaction is open (SQLiteOpenHelper keeps one around onCreate and onUpgrade), it is
     * ended without being marked, dropping its work, and a fresh one is begun and marked
     * successful. The user_version written next therefore survives when the helper ends that
     * transaction after the exception. The message is cut to 200 characters: a 350-character
     * message returns its first 200, and a 50-character one comes back whole.
     */
    private static String processErrorMessage(SQLiteDatabase db, int mOldVers, String errorMessage) {
        boolean inTran = db.inTransaction();
        if(inTran) {
            db.endTransaction();
            db.beginTransaction();
        }
        if(inTran) {
            db.setTransactionSuccessful();
        }

        db.execSQL("pragma user_version="+mOldVers);
        return errorMessage.substring(0, Math.min(errorMessage.length(), 200));
    }

    /**
     * Does nothing for a null or empty result. Otherwise it prefixes the result with a fixed error
     * text and shows it in a dialog over SFA's current activity, or as a long Toast on the given
     * context when there is no current activity.
     */
    private static void handleErrorResult(String result, Context context) {
        if (!TextUtils.isEmpty(result)) {
            String message = "Eroare upgrade baza de date: " + result;
            if(SFA.get().getCurrentActivity() != null) {
                new AlertDialog.Builder(SFA.get().getCurrentActivity()).setMessage(message).setPositiveButton("Ok", null).create().show();
            }
            else {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
            }
        }
    }
}
