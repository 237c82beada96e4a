/*
 * Carries the inputs and the shared output of a workflow that runs discount tasks over a
 * document's details. The constructor fixes every input, the getters only read them, and no setter
 * exists for any of them. Each instance creates its own Result, through which tasks pass
 * intermediate data: the details to process, special offer groups keyed by special offer id, and
 * per-offer validation flags.
 */
package com.velritia.sfa.workflow.discount;

import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.workflow.Context;

import java.util.Date;
import java.util.List;

public class DocumentDetailContext extends Context {

    /**
     * Created once in the constructor and never replaced, so every task that calls getResult on
     * this context sees and mutates the same object.
     */
    private final Result result;

    /**
     * The list of details of the document
     */
    private List<Item> documentDetails;

    /**
     * The current detail that we're working with
     */
    private Item documentDetail;

    private Double generalDiscount;

    private boolean isInvoice;

    private boolean usePriceWithVAT;

    private Integer partnerId;

    private Integer partnerAddressId;

    private Date deliveryDate, documentDate;

    private int paymentId, dueDays;

    private boolean validateDiscountOnAllDetails;

    /**
     * The false initializer is always overwritten by the constructor argument.
     */
    private boolean resetAvailableDiscountsCache = false;

    /**
     * Stores each argument as given, with no null checks or copies, so the lists stay shared with
     * the caller and later changes to them are visible here.
     */
    public DocumentDetailContext(List<Item> documentDetails,
                                 Item documentDetail,
                                 Double generalDiscount,
                                 boolean isInvoice,
                                 boolean usePriceWithVAT,
                                 Integer partnerId,
                                 Integer partnerAddressId,
                                 Date deliveryDate,
                                 Date documentDate,
                                 int paymentId,
                                 int dueDays,
                                 boolean validateDiscountOnAllDetails,
                                 boolean resetAvailableDiscountsCache) {
        this.documentDetails = documentDetails;
        this.documentDetail = documentDetail;
        this.generalDiscount = generalDiscount;
        this.isInvoice = isInvoice;
        this.usePriceWithVAT = usePriceWithVAT;
        this.partnerId = partnerId;
        this.partnerAddressId = partnerAddressId;
        this.deliveryDate = deliveryDate;
        this.documentDate = documentDate;
        this.paymentId = paymentId;
        this.dueDays = dueDays;
        this.validateDiscountOnAllDetails = validateDiscountOnAllDetails;
        this.resetAvailableDiscountsCache = resetAvailableDiscountsCache;
        this.result = new Result();
    }

    public List<Item> getDocumentDetails() {
        return documentDetails;
    }

    public Item getDocumentDetail() {
        return documentDetail;
    }

    /**
     * Unboxes the stored Double into a primitive, so a non-null generalDiscount must have been
     * passed to the constructor.
     */
    public double getGeneralDiscount() {
        return generalDiscount;
    }

    public boolean isInvoice() {
        return isInvoice;
    }

    public boolean usePriceWithVAT() {
        return usePriceWithVAT;
    }

    public Integer getPartnerId() {
        return partnerId;
    }

    public Integer getPartnerAddressId() {
        return partnerAddressId;
    }

    public Date getDeliveryDate() {
        return deliveryDate;
    }

    public Date getDocumentDate() {
        return documentDate;
    }

    public int getPaymentId() {
        return paymentId;
    }

    public int getDueDays() {
        return dueDays;
    }

    public boolean getValidateDiscountOnAllDetails() {
        return validateDiscountOnAllDetails;
    }

    public boolean getResetAvailableDiscountsCache() {
        return resetAvailableDiscountsCache;
    }

    public Result getResult() {
        return result;
    }

    /**
     * Mutable scratch space that the tasks of one run fill and read; nothing here is cleared, so
     * values persist for the lifetime of the owning context.
     */
    public static class Result {

        /**
         * Stays null until setDetailsToProcess is called; VerifyMaxDiscountLimitTask iterates it
         * directly, so it must be set first.
         */
        private List<Item> detailsToProcess;

        // maps the specialOfferId to a list of its specialOfferGroups
        private SparseArray<List<SOGroup>> soGroups;

        // the validation status of each special offer group
        private SparseBooleanArray validatedSOGroups;

        public Result() {
            this.soGroups = new SparseArray<>();
            this.validatedSOGroups = new SparseBooleanArray();
        }

        public List<Item> getDetailsToProcess() {
            return detailsToProcess;
        }

        public void setDetailsToProcess(List<Item> detailsToProcess) {
            this.detailsToProcess = detailsToProcess;
        }

        /**
         * SparseArray.get yields null when no groups were stored for the id.
         */
        public List<SOGroup> getSOGroups(int specialOfferId) {
            return soGroups.get(specialOfferId);
        }

        public void putSOGroups(int specialOfferId, List<SOGroup> soGroups) {
            this.soGroups.put(specialOfferId, soGroups);
        }

        /**
         * SparseBooleanArray.get yields false for an id that was never set, so an unchecked offer
         * reads the same as one marked invalid.
         */
        public boolean isValidatedSOGroup(int specialOfferid) {
            return validatedSOGroups.get(specialOfferid);
        }

        /**
         * A later call for the same id replaces the earlier flag.
         */
        public void setValidatedSOGroup(int specialOfferid, boolean valid) {
            validatedSOGroups.put(specialOfferid, valid);
        }
    }
}
