/*
 * Runs the app's SQLite schema migrations in a fixed order and reports progress while doing so.
 * The static run method first applies the nested MigrationHistory_Create step, then builds a
 * private manager whose constructor fills a list of Migration classes, and walks that list in
 * insertion order. For each entry it creates an instance by reflection, broadcasts an intent
 * carrying a position-out-of-total message, logs the class name and calls run with the same
 * database and MigrationContext. That MigrationContext is the only state the steps share, and once
 * its hasError flag is true after a step the loop stops and the remaining entries are not run.
 */
package com.velritia.sfa.db.migration;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the ordered list of migration classes; instances exist only inside run, because the
 * constructor is private.
 */
public class MigrationManager {
    /**
     * Intent action used for every progress broadcast; it is public so a receiver can register an
     * IntentFilter with exactly this string and read the "message" extra.
     */
    public static final String BROADCAST_ID = "com.velritia.sfa.DB_MIGRATION_INFO";

    /**
     * Private, so only the static run creates managers; each call to run builds a fresh instance
     * and therefore a fresh list through createList.
     */
    private MigrationManager() {
        createList();
    }

    /**
     * Java runs field initializers before the constructor body, so this list is already allocated
     * when the constructor calls createList even though it is declared below the constructor. Its
     * element order is the execution order of the migrations.
     */
    private List<Class<? extends Migration>> migrations = new ArrayList<>();
    /**
     * Adds the migration classes in the order they must run. The timestamps at the start of the
     * class names are not sorted or compared anywhere, so they play no part in ordering; only the
     * position of each add call counts.
     */
    private void createList() {

        // As the first entry, this runs right after the history step and before every other listed
        // migration.
        migrations.add(_201509141137_CreateCustomerLocationTable.class);

        // These four are added as a group after the customer location step; anything that uses
        // their tables has to be added below them, since the loop never looks ahead or reorders.
        migrations.add(_201601271751_CreateSOConditionTable.class);
        migrations.add(_201601271752_CreateSOConditionValueTable.class);
        migrations.add(_201601271753_CreateSODConditionValueTable.class);
        migrations.add(_201601271754_CreateSODGroupConditionTable.class);


        // Several class names in this group carry earlier timestamps than the group above, yet
        // they run later because they are added later; moving a line here changes when it runs
        // relative to every other entry.
        migrations.add(_201507301134_CreateSiteTable.class);
        migrations.add(_201507311557_CreatePartnerTypeTable.class);
        migrations.add(_201509230808_CreateDocumentNumberDeletedTable.class);
        migrations.add(_201512031032_CreatePriceListXPartnerTable.class);
        migrations.add(_201512031032_CreatePriceListXPartnerAddressTable.class);
        migrations.add(_201512031032_CreatePriceListDetailXPartnerAddressTable.class);
        migrations.add(_201509301132_CreateSpecialOfferTable.class);
        migrations.add(_201601271755_CreateSpecialOfferDetailTable.class);
        migrations.add(_201601271756_CreateSpecialOfferFilterConditionsTable.class);
        migrations.add(_201601271758_CreateSpecialOfferXHierarchyNodeTable.class);
        migrations.add(_201601271759_CreateSpecialOfferXPartnerTable.class);
        migrations.add(_201601271757_CreateSpecialOfferPropertyTable.class);

        migrations.add(_201509090937_CreateRoutePointTable.class);

        // The orders entry is added before the order detail entry, so within a pass the orders
        // step always runs first.
        migrations.add(_201511121448_CreateOrdersTable.class);
        migrations.add(_201512070908_CreateOrderDetailTable.class);

        migrations.add(_201509221201_CreatePaymentTable.class);


        // This block of entries runs in the listed order, which differs from the numeric order of
        // their name prefixes in places further down.
        migrations.add(_201607291100_CreateDocumentTable.class);
        migrations.add(_201607291101_CreateDocumentDetailTable.class);
        migrations.add(_201607291102_CreatePartnerAddressCreditControlTable.class);
        migrations.add(_201607291103_CreateDiscountConditionTable.class);

        // _201607291421 and _201607291422 are added before _201607291200 and _201607291201, so
        // these four run in this listed sequence, not by the numbers in their names.
        migrations.add(_201607291421_AddStatusToDocument.class);
        migrations.add(_201607291422_InitDocumentNumber.class);
        migrations.add(_201607291200_AddIsInvoicedToOrders.class);
        migrations.add(_201607291201_AddOrderIdToDocument.class);

        migrations.add(_201607291202_AddOrderDetailIdToDocumentDetail.class);
        migrations.add(_201607291203_AddSpecialOfferIdToOrderDetail.class);
        migrations.add(_201607291204_AddMaxNumberToDocumentNumber.class);
        migrations.add(_201607291205_CreateDocumentFooterTable.class);
        migrations.add(_201607291206_AddBBDToItem.class);
        migrations.add(_201607291207_AddSpOfferCodeToOrderDetail.class);
        migrations.add(_201607291208_AddVANInitialStockToItem.class);
        migrations.add(_201607291209_AddVANDeltaStockToItem.class);
        migrations.add(_201607291210_CreateNoOrderOnVisitReasonTable.class);
        migrations.add(_201607291211_AddSpecialOfferDetailIdToOrderDetail.class);
        migrations.add(_201607291212_AddSODGroupConditionIdToOrderDetail.class);
        migrations.add(_201607291213_AddMultiplyFactorToOrderDetail.class);
        migrations.add(_201607291214_AddSpecialOfferIdToDocumentDetail.class);
        migrations.add(_201607291215_AddSpOfferCodeToDocumentDetail.class);
        migrations.add(_201607291216_AddSpecialOfferDetailIdToDocumentDetail.class);
        migrations.add(_201607291217_AddSODGroupConditionIdToDocumentDetail.class);
        migrations.add(_201607291218_AddMultiplyFactorToDocumentDetail.class);
        migrations.add(_201607291219_AddBlockAfterMaxOverdueDaysToCustomerLocation.class);
        migrations.add(_201607291220_AddBlockAfterCreditLimitToCustomerLocation.class);
        migrations.add(_201607291221_AddCreditControlType_AndroidToCustomer.class);
        // The two rename steps come after the customer-related additions above them in the list,
        // so those earlier steps run before the renames in the same pass.
        migrations.add(_201607291222_RenameCustomerPropertyConfigToPropertyConfig.class);
        migrations.add(_201607291223_RenameCustomerPropertyValuesToPropertyValues.class);
        migrations.add(_201607291224_AddSOConditionValueIdToSOConditionValue.class);
        migrations.add(_201607291225_AddWarningLimitToCustomerLocation.class);
        migrations.add(_201607291226_AlterDocumentTable.class);
        migrations.add(_201607291227_AddDiscountToOrders.class);
        migrations.add(_201607291228_CreateOrderDetailXSpecialOfferDetailTable.class);
        migrations.add(_201607291229_CreateCreditControlTable.class);
        migrations.add(_201607291230_CreateSpecialOfferFilterConditionsTable.class);
        migrations.add(_201607291231_CreatevwOrderAmountByDivisionView.class);
        migrations.add(_201610311500_AlterPartnerAddressCreditControlTable.class);
        migrations.add(_201607291233_AddIsBlockedOnDivisionToCustomer.class);
        migrations.add(_201607291234_AddIsBlockedOnHoldingToCustomer.class);
        migrations.add(_201607291235_AddIsBlockedOnPartnerToCustomer.class);
        migrations.add(_201607291236_AddIsBlockedOnPartnerAddressToCustomer.class);
        migrations.add(_201607291237_AlterDiscountConditionTable.class);
        migrations.add(_201607291238_AltervwOrderAmountByDivisionView.class);
        migrations.add(_201607291239_CreateSalesmanInfoTable.class);
        migrations.add(_201607291240_AddActiveToRoutePoint.class);
        migrations.add(_201607291242_AddActiveToPriceList.class);
        migrations.add(_201607291243_AddActiveToPriceListDetail.class);
        migrations.add(_201607291244_AlterPaymentTable.class);
        migrations.add(_201607291245_AddInternalTimeToDocument.class);
        migrations.add(_201607291246_AddMinOfferPercentToSODGroupCondition2.class);
        migrations.add(_201607291247_AddRoutePointIdToSalesmanVisit.class);
        migrations.add(_201607291248_AddMaxOfferPercentToSODGroupCondition.class);
        migrations.add(_201607291249_AddMinPriceToPriceListDetail.class);
        migrations.add(_201607291250_AddCompletionMomentToMarketingInfoSurveyType.class);
        migrations.add(_201607291251_CreateMarketingInfoPhotoAnswerTable.class);
        migrations.add(_201607291252_AddCommercialDivisionNameToDocument.class);
        migrations.add(_201607291253_AddAllocationFilterByOwnToPayment.class);
        migrations.add(_201607291254_AddIsBlockedOnDivisionToCustomer.class);
        migrations.add(_201607291255_AddIsBlockedOnHoldingToCustomer.class);
        migrations.add(_201607291256_AddIsBlockedOnPartnerToCustomer.class);
        migrations.add(_201607291257_AddIsBlockedOnPartnerAddressToCustomer.class);
        migrations.add(_201607291258_CreateTableauURLSTable.class);
        migrations.add(_201607291259_AddExtOrderStatusIdToOrders.class);
        migrations.add(_201607291300_AddManualBlockToCustomer.class);
        migrations.add(_201607291301_AddManualBlockCommentToCustomer.class);
        migrations.add(_201607291302_AddDeliveryDocumentTypeIdToOrders.class);
        migrations.add(_201607291303_AddHierarchyNodesToItem.class);
        migrations.add(_201607291304_FixSuffixOnDocumentNumber.class);
        migrations.add(_201607291305_CreateSalesmanTargetTable.class);
        migrations.add(_201607291306_CreateSalesTargetDailyTable.class);
        migrations.add(_201607291307_CreateCustomReportsTable.class);
        migrations.add(_201607291308_AddUseLocalSettingsToDocumentNumber.class);
        migrations.add(_201607291309_AddIsOptionalToMarketingInfoSurveyType.class);
        migrations.add(_201607291311_FixSpecialOfferIdOnOrderDetail.class);
        migrations.add(_201607291312_AddIsOnlineToUnitOfWork.class);
        migrations.add(_201607291313_CreateSearchItemTypeTable.class);
        // Added directly after the search item type table step even though its name prefix is
        // later than the following entries, so it runs before _201607291314.
        migrations.add(_201607291423_InitSearchItemType.class);
        migrations.add(_201607291314_FixUseLocalSettingsOnDocumentNumber.class);
        migrations.add(_201607291315_CreateDictionaryItemTable.class);
        migrations.add(_201607291316_AddFinancialFreeTxtToCustomerLocation.class);
        migrations.add(_201607291317_AddPaymentTypeIdToCustomerLocation.class);
        migrations.add(_201607291318_AddDueDaysToCustomerLocation.class);
        migrations.add(_201607291319_AddIsPromotionToDiscount.class);
        migrations.add(_201607291320_AddAddressTypeIdToCustomerLocation.class);

        migrations.add(_201607291321_CreateDictionaryTable.class);
        migrations.add(_201607291322_CreateCustomerXHierarchyItemTable.class);
        migrations.add(_201607291323_AddAlternateCatalogCodeToItem.class);
        migrations.add(_201607291324_AddDocumentStateIdToDocument.class);
        migrations.add(_201607291325_CreateSpecialOfferPropertyTable.class);
        migrations.add(_201607291326_AddPriceWithVATToPriceListDetail.class);
        migrations.add(_201607291327_CreateItemXMeasuringUnitTable.class);
        migrations.add(_201607291328_AddIsDefaultForSaleToItemXMeasuringUnit.class);
        migrations.add(_201607291329_AddDiscountEditableToSpecialOffer.class);
        migrations.add(_201607291330_AddStockExcludedToOrders.class);
        migrations.add(_201607291331_AddDiscountPercToSpecialOfferDetail.class);
        migrations.add(_201607291332_AddDiscountMaxPercToSpecialOfferDetail.class);
        migrations.add(_201607291333_AddDiscountMinPercToSpecialOfferDetail.class);
        migrations.add(_201607291334_AddDiscountToSpecialOfferDetail.class);
        migrations.add(_201607291335_AddDiscountMinAmountToSpecialOfferDetail.class);
        migrations.add(_201607291336_AddDiscountMaxAmountToSpecialOfferDetail.class);
        migrations.add(_201607291337_AddComputingModeIdToSpecialOffer.class);
        migrations.add(_201607291338_AddApplyModeIdToSpecialOffer.class);
        migrations.add(_201607291339_AddDiscountItemIdToSpecialOffer.class);
        migrations.add(_201607291340_AddIsForAllItemsToSpecialOffer.class);
        migrations.add(_201607291341_AddDivisionIdToSpecialOffer.class);
        migrations.add(_201607291343_AddMaxDiscountToItem.class);
        migrations.add(_201607291344_AddPriceListIdToOrderDetail.class);
        migrations.add(_201607291345_AddPriceListSiteIdToOrderDetail.class);
        migrations.add(_201607291346_AddUmChosenToOrderDetail.class);
        migrations.add(_201607291347_AddCharismaIdToOrderDetail.class);
        migrations.add(_201607291348_AddEditableToUnitOfWork.class);
        migrations.add(_201607291349_AddPaymentDueDateToPayment.class);
        migrations.add(_201607291350_CreateCustomerLocationXHierarchyItemTable.class);
        migrations.add(_201607291351_AddActiveToItemStockBySite.class);
        migrations.add(_201607291352_CreateDictionaryPartnerDocumentTypeTable.class);
        migrations.add(_201607291353_CreateItemXDocumentTypeTable.class);
        migrations.add(_201607291354_CreatePartnerXDocumentTypeTable.class);
        migrations.add(_201607291355_AddSrcDocDetIdToDocumentDetail.class);
        migrations.add(_201607291356_AddSrcDocDetSiteIdToDocumentDetail.class);
        migrations.add(_201607291357_AddIsReccurentToMarketingInfoSurveyType.class);
        migrations.add(_201607291358_AddActiveToDocument.class);
        // Three entries with the same suffix are listed here at different positions, and each is a
        // separate class that runs at its own place in the sequence.
        migrations.add(_201607291359_FixObjectStateOnUnitOfWork.class);
        migrations.add(_201607291400_AddIsStockAffectedToDocument.class);
        migrations.add(_201607291401_FixObjectStateOnUnitOfWork.class);
        migrations.add(_201607291402_FixObjectStateOnUnitOfWork.class);
        migrations.add(_201607291403_CreateCityTable.class);
        migrations.add(_201607291404_AddPaymentPrefixToPayment.class);
        migrations.add(_201607291405_AddCityIdToCustomerLocation.class);
        migrations.add(_201607291406_AddPriceWithVATToOrderDetail.class);
        migrations.add(_201607291407_CreatePrintConfigTable.class);
        migrations.add(_201607291408_AddConfigData1ToPrintConfig.class);
        migrations.add(_201607291409_AddPrintConfigSqlStatementIdToPrintConfig.class);
        migrations.add(_201607291410_AddXmlRootElementNameToPrintConfig.class);
        migrations.add(_201607291411_CreatePrintConfigSqlStatementTable.class);
        migrations.add(_201607291412_CreateDocumentPrintRequestTable.class);
        migrations.add(_201607291413_AddItemToSalesRank.class);
        migrations.add(_201607291414_AddPriceListSiteIdToItem.class);
        migrations.add(_201607291415_AddIsCustomPropToPropertyConfig.class);
        migrations.add(_201607291416_CreatePartnerAddressXDeliverySiteTable.class);
        migrations.add(_201607291417_AddStockAdministrationIdToItemStockBySite.class);
        migrations.add(_201607291418_AddSODConditionValueIdToSODConditionValue.class);
        migrations.add(_201607291419_AddSODConditionValueIdToSOOrderDetail.class);
        // Several empty lines follow; the loop ignores layout, so the next entries simply continue
        // the same sequence.
        migrations.add(_201607291420_CreateAgentExpenseSlipTable.class);




        // _201601221702 is added before _201601221701, so it runs first despite its
        // smaller-looking neighbour in the name.
        migrations.add(_201601221702_AddIsManualCheckedToPaymentAllocation.class);
        migrations.add(_201601221701_AddIsCheckedToPaymentAllocation.class);
        migrations.add(_201601221714_FixSpecialOfferFilterConditionsValuesColumn.class);
        migrations.add(_201601271739_FixPkOnSpecialOfferFilterConditionsTable.class);
        // Although its name prefix is from an earlier period than most of the list above, it runs
        // after all of them because of its position.
        migrations.add(_201510051448_CreateOrderDetailXSpecialOfferDetailTable.class);



        migrations.add(_201601221703_CreateSalesmanInfoTable.class);

        migrations.add(_201601221704_CreateSalesmanTargetTable.class);
        migrations.add(_201601221705_CreateCustomReportsTable.class);
        migrations.add(_201601221706_CreateSalesTargetDailyTable.class);
        migrations.add(_201601221707_CreateSearchItemTypeTable.class);
        // Placed between the search item type table and the city table entries, so it runs after
        // the former and before the latter.
        migrations.add(_201601221713_InitSearchItemTypeDefaultValues.class);
        migrations.add(_201601221708_CreateCityTable.class);
        migrations.add(_201601221709_CreateDictionaryItemTable.class);
        migrations.add(_201601221710_CreateDictionaryTable.class);
        migrations.add(_201601221711_CreateCustomerXHierarchyItemTable.class);
        migrations.add(_201601221712_CreateCustomerLocationXHierarchyItemTable.class);

        migrations.add(_201601221715_CreateSpecialOfferFilterConditionsTable.class);
        migrations.add(_201603112052_CreatePartnerAddressXMarketingSurveyTypeTable.class);

        // From here the entries again carry earlier name prefixes than the block before; they
        // still run only after everything above has run.
        migrations.add(_201508050954_AddPartnerTypeIdToCustomer.class);
        migrations.add(_201508051319_AddPersonPINToCustomer.class);
        migrations.add(_201508051320_AddPersonIdentityCardNoToCustomer.class);

        migrations.add(_201508201809_AddVatPercentToOrderDetail.class);
        migrations.add(_201508201818_AddVATIdToOrderDetail.class);

        // Like every entry, it is instantiated afresh for this pass, so it keeps no state from any
        // earlier call to run.
        migrations.add(_201509011522_PerformanceAndroid5.class);
        migrations.add(_201509011600_CreateDocumentEventTable.class);

        migrations.add(_201509071742_CreateRoutePointExtension.class);

        migrations.add(_201509081127_AddOnlineSyncColumnsToOrders.class);

        migrations.add(_201509081234_AddSpecialOfferUsedValueTable.class);
        migrations.add(_201509081245_AddDictionaryPartnerDocumentTypeTable.class);
        migrations.add(_201509081246_AddPartnerXDocumentTypeTable.class);
        migrations.add(_201509081315_AddItemXDocumentTypeTable.class);
        migrations.add(_201509081319_AddItemPropertyValueTable.class);

        migrations.add(_201509081913_AddSortOrderToSearchItemType.class);
        migrations.add(_201509081916_AddSearchItemTypeTextItem.class);

        migrations.add(_201509081920_AddItemSOOnlyToItem.class);
        migrations.add(_201509081931_AddQttyOrderedToOrderDetail.class);
        migrations.add(_201509091420_AddIsExcludedToSpecialOfferXPartner.class);
        migrations.add(_201509141117_CustomerLocationDueDaysFix.class);
        migrations.add(_201509161041_CreateDictionaryDocumentCommentTypeTable.class);
        migrations.add(_201509161106_CreateDocumentCommentTable.class);
        migrations.add(_201509221109_UpgradePaymentTable.class);
        migrations.add(_201509221203_CleanUpPaymentTable.class);

        migrations.add(_201507301135_CreateSpecialOfferXPartnerAddressTable.class);
        migrations.add(_201509301123_AddDefaultMeasuringUnitIdToSpecialOffer.class);
        migrations.add(_201510021718_AddPriceListIdToItem.class);
        migrations.add(_201510021718_AddPriceListSiteIdToItem.class);

        migrations.add(_201510051444_AddSOConditionIdToOrderDetailXSpecialOfferDetail.class);
        migrations.add(_201510051444_AddSOConditionValueIdToOrderDetailXSpecialOfferDetail.class);
        migrations.add(_201510051444_AddSODConditionValueIdToOrderDetailXSpecialOfferDetail.class);
        migrations.add(_201510051454_AddItemIdToOrderDetailXSpecialOfferDetail.class);

        migrations.add(_201510071745_FixSyncOrders.class);
        migrations.add(_201510141502_AddColToDocumentComment.class);

        migrations.add(_201510220959_AddSalesmanVisitIdToMarketingInfoSurvey.class);


        // The print config statement table entry is added before the print config table entry, so
        // it runs first in each pass.
        migrations.add(_201511021213_CreatePrintConfigSqlStatementTable.class);
        migrations.add(_201511021213_CreatePrintConfigTable.class);


        migrations.add(_201511091404_CreateObjectTypeTable.class);


        migrations.add(_201511161626_FixDocumentNumberDeletedNullable.class);

        migrations.add(_201511190922_OnlineOrdersPreviousStatus.class);
        migrations.add(_201511241105_SpecialOfferPartnerOrAddressInclusionPerformance.class);

        migrations.add(_201512031032_AddActiveToPriceListXPartner.class);
        migrations.add(_201512031032_AddActiveToPriceListXPartnerAddress.class);
        migrations.add(_201512031032_AddActiveToPriceListDetailXPartnerAddress.class);


        migrations.add(_201512070909_AddParentDetailIdToOrderDetail.class);


        migrations.add(_201512101041_Create_vwOrderAmountByDivision.class);
        migrations.add(_201512151403_AddOrderPriceToOrderDetail.class);
        migrations.add(_201512151403_AddOrderPriceWithVATToOrderDetail.class);

        migrations.add(_201601271739_FixPkOnSpecialOfferFilterConditionsTable.class);
        migrations.add(_201601271740_AddActiveToSpecialOffer.class);
        migrations.add(_201601271741_AddActiveToSpecialOfferDetail.class);
        migrations.add(_201601271742_AddActiveToSpecialOfferFilterConditions.class);
        migrations.add(_201601271743_AddActiveToSpecialOfferxHierarchyNode.class);
        migrations.add(_201601271744_AddActiveToSpecialOfferxPartner.class);
        migrations.add(_201601271745_AddActiveToSpecialOfferxPartnerAddress.class);
        migrations.add(_201601271746_AddActiveToSOCondition.class);
        migrations.add(_201601271747_AddActiveToSOConditionValue.class);
        migrations.add(_201601271748_AddActiveToSODConditionValue.class);
        migrations.add(_201601271749_AddActiveToSODGroupCondition.class);
        migrations.add(_201601271750_AddActiveToSpecialOfferProperty.class);


        migrations.add(_201603112054_RemoveCustomerLocationIdOnPartnerAddressXMarketingSurveyType.class);

        migrations.add(_201604121133_AddDiscountValueToOrderDetailXSpecialOfferDetail.class);

        migrations.add(_201606161651_AddSOConditionValueIdToOrderDetailXSpecialOfferDetail.class);



        migrations.add(_201606171048_CreateItemStockByMaterialTable.class);

        migrations.add(_201606221039_AddIsNotOrderToOrders.class);

        // Added before the delivery note table entry, so this step runs before that table's
        // creation step in the same pass.
        migrations.add(_201606221637_InitInternalDeliveryNotesDocumentNumberDefaultValues.class);
        migrations.add(_201606231142_CreateDeliveryNoteTable.class);

        migrations.add(_201606280919_CreateMaterialConfigTable.class);
        migrations.add(_201606280920_CreateMaterialConfigPropertiesTable.class);
        migrations.add(_201606280921_CreatePropertyTable.class);
        migrations.add(_201606280922_CreateMaterialPropertiesTable.class);
        migrations.add(_201606281752_AddUseMaterialsToDocument.class);
        migrations.add(_201606281755_CreateOrderDetailXMaterialTable.class);

        migrations.add(_201606291353_AddIsStockableToItem.class);



        migrations.add(_201607061641_AddActiveToMaterialConfig.class);
        migrations.add(_201607061642_AddActiveToMaterialConfigProperties.class);

        // Runs after every entry above; any table or column produced by an earlier entry is
        // available to it only because of that position.
        migrations.add(_201607261812_FixSalesmanVisitAfterMogyiUpdate.class);
        migrations.add(_201607291425_CreateRoutePointExtensionTable.class);

        migrations.add(_201608111814_CreateFiscalPrinterXVATRateTable.class);
        migrations.add(_201608171549_AddVATIdToItem.class);
        migrations.add(_201608171549_AddVATIdToPriceListDetail.class);
        migrations.add(_201608171549_AddVATPercentToPriceListDetail.class);

        migrations.add(_201608191146_AddDestinationAddressIdToDeliveryNote.class);
        migrations.add(_201608301650_AddInvoiceToObjectTypeTable.class);
        migrations.add(_201609071224_AddActiveToPartnerAddressXDeliverySite.class);

        migrations.add(_201609191145_AddManualBlockToPartnerAddressCreditControl.class);
        migrations.add(_201609191151_AddManualBlockCommentToPartnerAddressCreditControl.class);

        migrations.add(_201610251141_AddCashPayedValueToDocument.class);
        // As the last entry it runs after every other listed migration in a pass, provided no
        // earlier step has set hasError.
        migrations.add(_201610281738_reindex.class);
    }

    /**
     * Entry point for migration: applies the history step, then instantiates and runs each listed
     * class in list order on the same db and migrationContext, broadcasting progress before each
     * one and stopping early when migrationContext.hasError is true. The Context must be usable
     * for sendBroadcast, because it is called once per listed entry.
     */
    public static void run(Context context, SQLiteDatabase db, MigrationContext migrationContext){

        // The history step runs directly, before the list and without a progress broadcast, so it
        // is not counted in totalMigrations or in the index shown to listeners.
        MigrationHistory_Create historyCreate = new MigrationHistory_Create();
        historyCreate.run(context,db, migrationContext);

        // Constructing the manager is what fills the list, so the size read below reflects every
        // add call in createList.
        MigrationManager instance = new MigrationManager();

        // Counted once before the loop; used only as the denominator in the progress message.
        int totalMigrations = instance.getMigrations().size();
        // Starts at zero and is incremented at the top of each iteration, so the first entry
        // reports 1 and the last reports totalMigrations.
        int index = 0;
        // Iterates in insertion order, which is what makes the order of add calls the run order.
        for(Class<? extends Migration> item : instance.getMigrations()){
            index++;
            Migration migration = null;
            try {
                // Class.newInstance calls the no-argument constructor reflectively, so every
                // listed class must be a concrete type with an accessible no-argument constructor;
                // otherwise one of the two exceptions below is thrown and only its stack trace is
                // printed.
                migration = item.newInstance();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            // Report progress to listeners of the migration broadcast
            Intent updateIntent = new Intent(BROADCAST_ID);
            // Builds the text from the 1-based index and the total; for example the third entry of
            // a 200-entry list gives the numbers 3 and 200 in the "message" extra.
            updateIntent.putExtra("message", "Proceseaza " + Integer.toString(index) + " din " + Integer.toString(totalMigrations));
            // Sent before the migration runs, so a listener sees each step as it starts, not when
            // it finishes; receivers match on BROADCAST_ID.
            context.sendBroadcast(updateIntent);
            // Logs the fully qualified class name under the tag "Migration", which lets a log
            // reader tell which step was running when a pass stopped.
            Log.i("Migration", item.getName());
            // Every step gets the same migrationContext object, so a flag or message set by one
            // step is visible to the check below and to the caller after run returns.
            migration.run(context,db, migrationContext);
            // Checked only after a step has run, so the step that set the flag has already been
            // applied and all entries after it are skipped; run then returns normally and the
            // caller learns of the failure from the flag on the same object.
            if (migrationContext.hasError){
                break;
            }
        }

    }

    /**
     * Returns the live list, not a copy, so changes made through it would change what run
     * iterates.
     */
    private List<Class<? extends Migration>> getMigrations(){
        return migrations;
    }



    /**
     * Static nested so run can construct it with new without a manager instance; it is applied
     * directly and is not part of the list.
     */
    static class MigrationHistory_Create extends Migration {

        /**
         * Its only work is the named script, passed with the same context and database that run
         * received.
         */
        @Override
        protected void up(Context context, SQLiteDatabase db) {
            runScript(context, db, "init_db_MigrationHistory.txt");
        }
    }
}
