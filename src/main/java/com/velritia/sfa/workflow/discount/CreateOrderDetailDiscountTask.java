/*
 * Builds and refreshes the applied discount entries on each chosen line from the discounts
 * currently available to it. The steps run in a fixed order: load each line's available discounts,
 * drop applied entries that are no longer available, apply the first-order discounts, validate
 * special-offer groups across the document, apply the remaining discounts, then zero entries whose
 * override mode rejects other discounts on the line. Special-offer groups and their validated
 * flags are cached in the shared result by discount id, so each group is read and validated at
 * most once per result.
 */
package com.velritia.sfa.workflow.discount;

import com.velritia.sfa.SpecialOffers.EngineSO;
import com.velritia.sfa.SpecialOffers.SpecialOfferFragment;
import com.velritia.sfa.SpecialOffers.ValidatorSO;
import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Discount;
import com.velritia.sfa.db.DiscountEngine;
import com.velritia.sfa.db.FastParams;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;
import com.velritia.sfa.tasks.LoadSpecialOffers;

import java.util.ArrayList;
import java.util.List;

public class CreateOrderDetailDiscountTask extends DocumentDetailTask {
    @Override
    public void execute(DocumentDetailContext context) {
        // Later steps read getDiscountList() for each line without a null check, so loading must
        // come first.
        loadItemDiscounts(context);
        removeFilterExceptionDiscounts(context);
        applyDiscounts(context, 0);
        // Group validation runs between the two passes, so only the pass with order 1 is sure to
        // see groups validated in this run.
        validateSOGroups(context);
        applyDiscounts(context, 1);
        evaluateOverrideSODiscountMode(context);
    }

    @Override
    public void rollback(DocumentDetailContext context) {
    }

    private void loadItemDiscounts(DocumentDetailContext context) {
        // Computed lazily on the first line that needs a reload and then shared by every later
        // line in this run.
        String excludedSpecialOfferIds = null;
        for (Item documentDetail: context.getResult().getDetailsToProcess()) {
            // A cache reset discards the stored list so it is rebuilt; otherwise only lines with
            // no list yet are loaded.
            if (context.getResetAvailableDiscountsCache()) {
                documentDetail.setDiscountList(null);
            }

            if (context.getResetAvailableDiscountsCache() || documentDetail.getDiscountList() == null) {
                if (excludedSpecialOfferIds == null){
                    excludedSpecialOfferIds = EngineSO.getSpecialOfferIdsExcluded(context.getPartnerId(), context.getPartnerAddressId(), context.getPaymentId(), context.getDueDays());
                }
                List<Discount> result = new ArrayList<>();
                if (FastParams.getOLD_DISCOUNTS()) {
                    // Old-style discounts come first in the list, and only when that feature flag
                    // is on; both sources use the delivery date or the document date according to
                    // the price-list parameter.
                    List<Discount> resultOld = DatabaseManager.fillItemDiscountList(documentDetail, context.getPartnerId(), context.getPartnerAddressId(), FastParams.getORDER_PRICE_LIST_BY_DELIVERY_DATE() ? context.getDeliveryDate() : context.getDocumentDate(), context.getDueDays(), context.getPaymentId());
                    result.addAll(resultOld);
                }

                List<Discount> resultSO = LoadSpecialOffers.getDiscounts(documentDetail, context.getPartnerId(), context.getPartnerAddressId(), FastParams.getORDER_PRICE_LIST_BY_DELIVERY_DATE() ? context.getDeliveryDate() : context.getDocumentDate(), true, excludedSpecialOfferIds);
                // Each special-offer discount is tagged with its apply order here, which decides
                // which of the two apply passes handles it.
                for (Discount discount : resultSO) {
                    if (Utils.equals(discount.getSpecialOfferTypeId(), Integer.valueOf(DiscountEngine.SpecialOffer_Type_Discount))) { // Daca este PRET pe pozitia articolului
                        discount.setApplyOrder(Discount.ApplyOrder_First); // Aplicam aceasta directiva pe prima pozitie fiind mai importanta decat procentul
                    } else {
                        discount.setApplyOrder(Discount.ApplyOrder_Rest);
                    }
                }
                result.addAll(resultSO);
                documentDetail.setDiscountList(result);
            }
        }
    }

    /**
     * Drops applied entries that no longer match any available discount by item id, subject to the
     * deletion rule at the removal step; entries that fail that rule stay.
     */
    private void removeFilterExceptionDiscounts(DocumentDetailContext context){
        for (Item documentDetail: context.getResult().getDetailsToProcess()) {
            List<OrderDetailXSpecialOfferDetail> allList = documentDetail.getAllSpecialOfferList();
            if (allList.size() > 0) {
                List<OrderDetailXSpecialOfferDetail> toVerifyForRemoval = new ArrayList<OrderDetailXSpecialOfferDetail>();

                for (OrderDetailXSpecialOfferDetail discApplied: allList) {
                    boolean discExists = false;
                    for (Discount disc : documentDetail.getDiscountList()) {
                        if (Utils.equals(disc.getDiscountItemId(), discApplied.getDiscountItemId())) {
                            discExists = true;
                            break;
                        }
                    }
                    if (!discExists) {
                        toVerifyForRemoval.add(discApplied);
                    }
                }

                // The backwards walk with remove(i) empties the candidate list as it goes; a
                // removed entry is taken out of the special-offer and invalid automatic lists as
                // well, where present.
                for (int i = toVerifyForRemoval.size() - 1; i >= 0; i--) {
                    OrderDetailXSpecialOfferDetail discApplied = toVerifyForRemoval.get(i);

                    if (Utils.equals(discApplied.getApplyModeId(), Integer.valueOf(1)) && (Utils.equals(discApplied.getDiscountType(), Integer.valueOf(0)) || Utils.equals(discApplied.getDiscountType(), Integer.valueOf(2)))) { //se poate sterge daca: Mod aplicare = 1 * Se aplica procent sau asocierea de SO
                        allList.remove(discApplied);
                        if (documentDetail.getSpecialOfferList() != null) documentDetail.getSpecialOfferList().remove(discApplied);
                        if (documentDetail.getInvalidAutomaticSpecialOfferList() != null) documentDetail.getInvalidAutomaticSpecialOfferList().remove(discApplied);
                    }
                    toVerifyForRemoval.remove(i);
                }
            }
        }
    }

    /**
     * Handles one pass: only available discounts whose apply order equals the argument are
     * applied, either by creating a matching entry or by refreshing an existing automatic one.
     */
    private void applyDiscounts(DocumentDetailContext context, int applyOrder) {
        for (Item documentDetail: context.getResult().getDetailsToProcess()) {
            for (Discount disc : documentDetail.getDiscountList()) {
                if (disc.getApplyOrder() == applyOrder) {

                    OrderDetailXSpecialOfferDetail discount = null;
                    List<OrderDetailXSpecialOfferDetail> allList = documentDetail.getAllSpecialOfferList();
                    // Entries are matched to available discounts by discount item id; the first
                    // match is used.
                    for (OrderDetailXSpecialOfferDetail discApplied: allList) {
                        if (Utils.equals(disc.getDiscountItemId(), discApplied.getDiscountItemId())) {
                            discount = discApplied;
                            break;
                        }
                    }
                    // Special-offer group discounts get their value and validity recomputed from
                    // the groups before use, even when an entry already exists.
                    if (!disc.isDiscountType_DiscountSpecialOffer_Or_OldDiscount()) {
                        applySOGroupDiscount(context, disc);
                    }
                    if (discount == null) {
                        discount = new OrderDetailXSpecialOfferDetail();
                        discount.setDiscountItemId(disc.getDiscountItemId());
                        discount.setComputingModeId(disc.getComputingModeId());
                        // Computing mode picks the field: discount mode fills the percent, any
                        // other mode the value.
                        if (disc.getComputingModeId() == DiscountEngine.ComputingMode_Discount) {
                            discount.setDiscountPercent(disc.getValue());
                        } else {
                            discount.setDiscountValue(disc.getValue());
                        }
                        discount.setAllowDiscount(disc.getAllowDiscount());
                        discount.setOverrideSODiscountMode(disc.getOverrideSODiscountMode());
                        discount.setSOValidateMode(disc.getSOValidateMode());
                        discount.setApplyModeId(disc.getApplyModeId());
                        // Only special-offer discounts carry special-offer ids; old discounts
                        // carry the promotion flag instead.
                        if (disc.getType() == Discount.Type_SpecialOffer) {
                            discount.setSpecialOfferId(disc.getDiscountId());
                            discount.setIsValidSpecialOffer(disc.getIsValidSpecialOffer());
                            discount.setSpecialOfferDetailId(disc.getSpecialOfferDetailId());
                        } else if (disc.getType() == Discount.Type_OldDiscount) {
                            discount.setPromotion(disc.isPromotion());
                        }

                        // Promotion-type entries do not copy isValid from the discount, unlike
                        // normal ones.
                        if (disc.isDiscountType_DiscountSpecialOffer_Or_OldDiscount()) { // Se poate aplica doar daca este promotie
                            discount.setDiscountType(DiscountEngine.DiscountType_DiscountSpecialOffer_Or_OldDiscount);
                        } else // Discount normal
                        {
                            discount.setDiscountType(DiscountEngine.DiscountType_SpecialOffer);
                            discount.setValid(disc.isValid);
                        }

                        // A valid entry that the line refuses goes to the invalid list only for
                        // automatic offers; an invalid entry always goes there.
                        boolean succesfulyAdded = false;

                        if (discount.isValid()) {
                            succesfulyAdded = documentDetail.addDiscount(discount);
                        }

                        if (!discount.isValid() || (discount.isValid() && !succesfulyAdded && disc.isAutomaticSpecialOffer())) {
                            documentDetail.addInvalidDiscount(discount);
                        }
                    } else if (disc.isAutomaticSpecialOffer()) {
                        discount.setComputingModeId(disc.getComputingModeId());
                        if (disc.getComputingModeId() == DiscountEngine.ComputingMode_Discount) {
                            discount.setDiscountPercent(disc.getValue());
                        } else {
                            discount.setDiscountValue(disc.getValue());
                        }
                        discount.setValid(disc.isValid);

                        if (!discount.isValid() && documentDetail.getSpecialOfferList() != null && documentDetail.getSpecialOfferList().contains(discount)) {
                            documentDetail.getSpecialOfferList().remove(discount);
                            documentDetail.addInvalidDiscount(discount);
                        }
                        if (discount.isValid() && documentDetail.getInvalidAutomaticSpecialOfferList() != null && documentDetail.getInvalidAutomaticSpecialOfferList().contains(discount)) {
                            if (documentDetail.addDiscount(discount)) {
                                documentDetail.getInvalidAutomaticSpecialOfferList().remove(discount);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Details being added are processed lines not yet in the document list; they are passed to the
     * validator apart from the existing lines.
     */
    private void validateSOGroups(DocumentDetailContext context) {
        List<Item> detailsBeingAdded = new ArrayList<>();
        for (Item documentDetail: context.getResult().getDetailsToProcess()) {
            if (!context.getDocumentDetails().contains(documentDetail)) {
                detailsBeingAdded.add(documentDetail);
            }
        }
        for (Item documentDetail: context.getResult().getDetailsToProcess()) {
            for (Discount disc : documentDetail.getDiscountList()) {
                if (!disc.isDiscountType_DiscountSpecialOffer_Or_OldDiscount()
                        && !context.getResult().isValidatedSOGroup(disc.getDiscountId())) {
                    List<SOGroup> soGroups = loadSOGroups(context, disc);
                    if (soGroups != null) {
                        ValidatorSO.validate(soGroups, context.getDocumentDetails(), detailsBeingAdded,
                                new ValidatorSO.Filter(disc.getDiscountId(), disc.getAllowDiscount(), disc.getSOValidateMode()));
                    }
                    // Marked validated even when no groups were found, so each discount id is
                    // tried once per result.
                    context.getResult().setValidatedSOGroup(disc.getDiscountId(), true);
                }
            }
        }
    }

    /**
     * Resets the discount to value 0 and invalid, then lets each validated group overwrite it, so
     * the last validated group wins; e.g. validated groups worth 5 then 10 leave 10.
     */
    private void applySOGroupDiscount(DocumentDetailContext context, Discount discount) {
        List<SOGroup> soGroups = loadSOGroups(context, discount);
        discount.setValue(0.0);
        discount.isValid = false;
        if (soGroups != null) {
            for (SOGroup soGroup : soGroups) {
                if (soGroup.isValidated()) {
                    discount.setValue(soGroup.getDiscount());
                    discount.isValid = true;
                }
            }
        }
    }

    /**
     * Returns the groups cached in the result for this discount id, reading them from the offers
     * cursor and caching them on first use.
     */
    private List<SOGroup> loadSOGroups(DocumentDetailContext context, Discount discount) {
        List<SOGroup> soGroups = context.getResult().getSOGroups(discount.getDiscountId());
        if (soGroups == null) {
            TCursor c = EngineSO.getOffersCursor(discount.getSpecialOfferTypeId(), discount.getDiscountId());
            soGroups = new ArrayList<>();
            SpecialOfferFragment.readGroups(c, soGroups, discount.getSpecialOfferTypeId(), null);
            c.close();
            for (SOGroup group : soGroups) {
                // Freshly read groups start with multiply factor 1; cached ones keep whatever
                // factor they have.
                group.setMultiplyFactor(1);
            }
            context.getResult().putSOGroups(discount.getDiscountId(), soGroups);
        }
        return soGroups;
    }

    /**
     * For each applied entry with this override mode, any other entry on the line that is not type
     * 1, or is type 1 with a non-zero percent, zeroes this entry's percent; e.g. beside only a 0%
     * type-1 entry it keeps its percent.
     */
    private void evaluateOverrideSODiscountMode(DocumentDetailContext context) {
        for (Item documentDetail : context.getResult().getDetailsToProcess()) {
            if (documentDetail.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail disc : documentDetail.getSpecialOfferList()) {
                    switch (disc.getOverrideSODiscountMode()) {
                        case "Exista_alte_OS=>0": {
                            boolean foundOtherDiscounts = false;
                            for (OrderDetailXSpecialOfferDetail queryDisc : documentDetail.getSpecialOfferList()) {
                                // Compared by identity, so only the entry itself is skipped, not
                                // equal copies.
                                if (queryDisc != disc) {
                                    if (!Utils.equals(queryDisc.getDiscountType(), Integer.valueOf(1)) || queryDisc.getDiscountPercent() != 0) {
                                        foundOtherDiscounts = true;
                                        break;
                                    }
                                }
                            }
                            if (foundOtherDiscounts) {
                                disc.setDiscountPercent(0);
                            }
                            break;
                        }
                    }
                }
            }
        }
    }

}
