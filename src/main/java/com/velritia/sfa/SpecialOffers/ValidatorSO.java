package com.velritia.sfa.SpecialOffers;

import android.text.TextUtils;

import com.velritia.sfa.P;
import com.velritia.sfa.db.DatabaseManager;
import com.velritia.sfa.db.Discount;
import com.velritia.sfa.db.Item;
import com.velritia.sfa.db.OrderDetailXSpecialOfferDetail;
import com.velritia.sfa.db.SOGroup;
import com.velritia.sfa.db.Utils;

import java.util.ArrayList;
import java.util.List;

import org.acra.ACRA;

/**
 * Works out which special-offer groups a document satisfies. Each check sets the group's validated
 * flag, and type 2 groups also get a pack count, so callers read those values off the groups
 * afterwards.
 */
public class ValidatorSO {

    public static class Filter {
        private String soValidateMode="Standard";
        private int specialOfferId;
        private int allowDiscount;

        public Filter(int specialOfferId, int allowDiscount, String soValidateMode) {
            this.specialOfferId = specialOfferId;
            this.allowDiscount = allowDiscount;
            this.soValidateMode=soValidateMode;
        }

        public int getSpecialOfferId() {
            return specialOfferId;
        }

        public int getAllowDiscount() {
            return allowDiscount;
        }
        
        public String getSOValidateMode(){
        	return soValidateMode;
        }
    }

    /**
     * Returns the index of the last group of type 1 that passed, or -1 if none did. Every group is
     * still checked, because checking records its state on the group. A NullPointerException in
     * one group is reported silently and does not stop the loop.
     */
    public static int validate(List<SOGroup> soGroups, List<Item> documentDetails, List<Item> detailsBeingAdded, Filter filter) {

        int INDEX_OF_SPECIAL_OFFER_CONDITION = -1;

        // every group is validated; the last validated group of type 1 is returned
        for (int i = 0; i < soGroups.size(); i++) {
            try {
                if (checkIfGroupHasBeenValidated(soGroups.get(i), documentDetails, detailsBeingAdded, filter))
                	//conditia sa aleaga doar pe valoare sau cantitate
                    if (soGroups.get(i).getSpecialOfferTypeId() == 1) {
                        INDEX_OF_SPECIAL_OFFER_CONDITION = i;
                    }
            } catch (NullPointerException e) {
                e.printStackTrace();
                ACRA.getErrorReporter().handleSilentException(e);
            }
        }

        return INDEX_OF_SPECIAL_OFFER_CONDITION;
    }

    /**
     * conditia sa aleaga doar pe valoare sau cantitate
     *
     * @param gr                  this group
     * @param documentDetails     items added to command
     * @param detailsBeingAdded   items being added
     * @param filter              special offer filter, may be null
     * @return true if the group has been validated
     */
    private static boolean checkIfGroupHasBeenValidated(SOGroup gr, List<Item> documentDetails, List<Item> detailsBeingAdded, Filter filter) {

        double qtty;
        double val;
        final boolean retVal = true;

        switch (gr.getSpecialOfferTypeId()) {
            case 1:
                val = getItemsValue(gr, documentDetails, detailsBeingAdded, filter);

                if (val >= gr.getFromValue() && val <= gr.getToValue()) {
                    gr.setValidated(true);
                } else {
                    gr.setValidated(false);
                }
                return gr.isValidated();

            case 2:
                qtty = getItemsQtty(gr, documentDetails, detailsBeingAdded, filter);

                if (qtty >= gr.getFromQtty()) {
                	
                    gr.setValidated(true);
                    // Floor of quantity over the threshold. For example, 7 units with fromQtty 3
                    // gives 2 packs. A fromQtty of 0 or less counts as a single pack when any
                    // quantity is present, and none otherwise.
                    gr.setPacksNo (gr.getFromQtty() > 0 ? (int)java.lang.Math.floor(qtty/gr.getFromQtty()) : (qtty > 0 ? 1 : 0));
                    return retVal;
                } else {
                	gr.setPacksNo(0);
                    gr.setValidated(false);
                    return !retVal;
                }

            case 3:
                qtty = getItemsQtty(gr, documentDetails, detailsBeingAdded, filter);

                // Type 3 is bounded on both sides, unlike type 2. A quantity outside the range
                // falls through to the shared reset below.
                if (qtty >= gr.getFromQtty() && qtty <= gr.getToQtty()) {
                    gr.setValidated(true);
                    return retVal;
                }
                break;

            case 4:
                val = getItemsValue(gr, documentDetails, detailsBeingAdded, filter);

                if (val >= gr.getFromValue() && val <= gr.getToValue()) {
                    gr.setValidated(true);
                    P.ls(" group value is " + val);
                    return retVal;
                }
                break;
                
            case 14:
                qtty = getItemsQtty(gr, documentDetails, detailsBeingAdded, filter);
   
                if (qtty >= gr.getFromQtty() && qtty <= gr.getToQtty()) {
                    gr.setValidated(true);
                } else {
                    gr.setValidated(false);
                }
                return gr.isValidated();
                
        }

        // This is reached by types 3 and 4 when out of range and by any unknown type id. The flag
        // is cleared so a stale true from an earlier call does not remain.
        gr.setValidated(false);
        return !retVal;
    }

    /**
     * Se adauga doar itemii inclusi in oferta speciala si permisi cu discounturile aplicate
     *
     * @param item
     * @param filter
     * @return
     */
    private static boolean canGetValueOrQtty(Item item, Filter filter) {

        // A null filter means no restriction, and every item counts.
        if (filter != null) {
            List<Discount> allDisc = item.getDiscountList();
            boolean includedItem = false;
            // The item counts only if it carries a type 1 discount whose id equals the filter's
            // special offer id.
            for (Discount disc : allDisc) {
                //daca condtia la care sunt discounturi este inclusa si articolul respectiv il luam
                if (disc.getType() == Discount.Type_SpecialOffer && Utils.equals(disc.getDiscountId(), filter.getSpecialOfferId())) {
                    includedItem = true;
                    break;
                }
            }

            //daca nu este inclus articolul respectiv nu il luam
            if (!includedItem) {
                return false;
            }


            //daca nu a fost adaugat cu SO atunci verificam daca acesta are discounturi sau nu
            //este permisa articolul cu discount
            boolean found = false;

            if (item.getSpecialOfferList() != null) {
                for (OrderDetailXSpecialOfferDetail disc : item.getSpecialOfferList()) {
                    if (Utils.equals(disc.getSpecialOfferId(), filter.getSpecialOfferId())) {
                        found = true;
                    }
                }
            }

            //articolul nu este adaugat de SO 
            if (!found) {
                //articolul nu este permis cu discounturi
                if (item.hasExclusionWithAppliedDiscounts(filter.getAllowDiscount(), 2)) {
                    return false;
                }
            }
        }


        return true;

    }

    /**
     * Se da valoarea tuturor itemilor atat pt cei deja in command cat si pt cei
     * care se adauga
     * in functie de SOEvaluateMode (Articole_comanda) daca este doar pe articole adaugate
     * in comanda, daca nu, se evaleaza in functie de SOValidateMode
     *
     * @param gr
     * @param documentDetails
     * @param detailsBeingAdded
     * @param filter
     * @return
     */
    public static double getItemsValue(SOGroup gr, List<Item> documentDetails, List<Item> detailsBeingAdded, Filter filter) {
        // Copies the list so adding the pending items leaves the caller's list unchanged.
        // documentDetails must not be null, but detailsBeingAdded may be.
        List<Item> items = new ArrayList<Item>(documentDetails);
        if (detailsBeingAdded != null) {
            items.addAll(detailsBeingAdded);
        }
        double value = 0.0;

        // Parcurgem lista de comenzi
        for (Item item : items) {

            // In "Articole_comanda" mode every item counts, without the inclusion or group-code
            // checks. Any validate mode other than "Standard" sums the net amount, while
            // "Standard" or a null filter sums the undiscounted amount.
            if(TextUtils.equals(gr.getSOEvaluateMode(), "Articole_comanda")){
            	//evaluam in functie de ce se agaga in comanda 
            	if(filter!=null && !TextUtils.equals(filter.getSOValidateMode(),"Standard")){
            			if(gr.getSpecialOfferTypeId()==1 && TextUtils.equals(filter.getSOValidateMode(),"Valoare_neta")){
            				value += item.getAmount();
            				continue;
            			}
            			value+=item.getAmount();
            		
            	}else{
            		value += item.getUndiscountedAmount();
            	}
            }else{
			
            if (canGetValueOrQtty(item, filter)) {
            	//daca soul este de condatie
                if (gr.getSpecialOfferTypeId() != 1) {
                    // Daca gasim codul grupului standard
                    if (TextUtils.equals(item.getGroupCode(), gr.getCode())) {
                    	// For group-code matches, type 4 sums the undiscounted amount and every
                    	// other non-1 type sums the net amount.
                    	if((gr.getSpecialOfferTypeId()!=4)){
                        // preunez valoarea neta pentru standard si valoare brut pt min
                        value += item.getAmount();
                    	}else{
                    	value += item.getUndiscountedAmount();
                    	}
                    }
                    // Altfel daca gasim grupul pentru valoare
                } else{
                	// For type 1, "Standard" or a null filter uses the undiscounted amount, and
                	// any other mode uses the net amount. The null check comes first so
                	// getSOValidateMode is never called on a null filter.
                	if(gr.getSpecialOfferTypeId()==1 &&(filter==null || TextUtils.equals(filter.getSOValidateMode(),"Standard"))){
                		value += item.getUndiscountedAmount();
                	}else if(gr.getSpecialOfferTypeId()==1 && TextUtils.equals(filter.getSOValidateMode(),"Valoare_neta")){
                		value += item.getAmount();
                	}else{
                		value+=item.getAmount();
                	}
                }
            }
		      }
        }

        return value;
    }

    public static double getItemsQtty(SOGroup gr, List<Item> documentDetails, List<Item> detailsBeingAdded, Filter filter) {

        List<Item> items = new ArrayList<Item>(documentDetails);
        if (detailsBeingAdded != null) {
            items.addAll(detailsBeingAdded);
        }

        double qtty = 0.0;
        OrderDetailXSpecialOfferDetail so;
        for (Item item : items) {
            if (canGetValueOrQtty(item, filter)) {
                so = item.getSpecialOfferById(gr.getSpecialOfferId());
                //product cu conditia valoare nu se ia in calcul pe cantitate
                if (so != null && so.isConditionValue()) {
                	continue;	
                } else if (isDetailInGroup(gr, item)) {
                	//cantitatea se converteste in unitatea de masura implicita a grupului
                    if (gr.getDefaultMeasuringUnitId() != null && !Utils.equals(item.getUmId(), gr.getDefaultMeasuringUnitId())) {
                        qtty += item.getQuantity() * getConversionRateSafe(item.getId(), item.getUmId(), gr.getDefaultMeasuringUnitId());
                    } else {
                        qtty += item.getQuantity();
                    }
                }
            }
        }
        return qtty;
    }

    /**
     * Types 2 and 4 match on group code. Type 2 also requires the item's group code to equal its
     * own code. Type 3 matches on the condition id of the item's offer link. Every other type
     * matches all items.
     */
    public static boolean isDetailInGroup(SOGroup gr, Item detail) {

        boolean result = true;

        if (gr.getSpecialOfferTypeId() == 2) {

            //cazul standard
            result = TextUtils.equals(detail.getGroupCode(), gr.getCode());

            //Minim/Maxim
            if (result) {
                result = TextUtils.equals(detail.getGroupCode(), detail.getCode());
            }

        } else if (gr.getSpecialOfferTypeId() == 3) {

            OrderDetailXSpecialOfferDetail odxsod = detail.getSpecialOfferById(gr.getSpecialOfferId());
            result = (odxsod == null) ? false : Utils.equals(gr.getSodGroupConditionId(), odxsod.getSODGroupConditionId());

        } else if (gr.getSpecialOfferTypeId() == 4) {
            result = TextUtils.equals(detail.getGroupCode(), gr.getCode());

        }

        return result;
    }

    /**
     * Type 2 compares detail ids and type 14 compares condition ids. Any other type always
     * matches.
     */
    public static boolean isSameCondition(SOGroup gr, OrderDetailXSpecialOfferDetail so) {
        return (gr.getSpecialOfferTypeId() == 2) ? (Utils.equals(gr.getSpecialOfferDetailId(), so.getSpecialOfferDetailId())) : (gr.getSpecialOfferTypeId() == 14) ? Utils.equals(gr.getSOConditionId(), so.getSOConditionId()) : true;
    }

    private static double getConversionRateSafe(int itemId, int fromMeasuringUnitId, int toMeasuringUnitId) {
        Double rate = DatabaseManager.getMeasuringUnitConversionRate(itemId, fromMeasuringUnitId, toMeasuringUnitId);
        if (rate == null) {
            throw new RuntimeException("Conversion rate cannot be null!");
        }
        return rate;
    }
}
