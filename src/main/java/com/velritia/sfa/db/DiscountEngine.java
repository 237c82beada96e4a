/*
 * Gathers the discount and special-offer rules for order pricing. It holds offer property ids with
 * their stored text values, bit flags saying which kinds of additional discount may combine, SQL
 * fragment builders that turn offer properties into columns, and helpers that attach special-offer
 * entries to an order line. The query builders map text settings to the same integers and masks
 * that Discount and OrderDetailXSpecialOfferDetail hold, so changing a constant here changes both
 * the SQL and the in-memory comparisons. The fragments refer to the table aliases so, d and
 * sopNNNN, which the surrounding query has to define. Several answers also depend on FastParams
 * settings.
 */
package com.velritia.sfa.db;

import java.util.ArrayList;

import org.acra.ACRA;

public class DiscountEngine {
    /**
     * Each property id is paired with the text values its PropertyValue column may hold. The
     * builders below compare the column against these exact strings.
     */
    public static final int SpecialOffer_AutomaticApplyMode_PropertyId = -1283;
    public static final String SpecialOffer_AutomaticApplyMode_Yes = "Da";
    public static final String SpecialOffer_AutomaticApplyMode_No = "Nu";

    public static final int SpecialOffer_EditableDiscount_PropertyId = -1272;
    public static final String SpecialOffer_EditableDiscount_Yes = "Da";
    public static final String SpecialOffer_EditableDiscount_No = "Nu";

    public static final int SpecialOffer_OverrideSODiscount_PropertyId = -1284;
    public static final String SpecialOffer_OverrideSODiscount_No = "Nu";
    public static final String SpecialOffer_OverrideSODiscount_IfExistsOtherSOThen0 = "Exista_alte_OS=>0";


    public static final int SpecialOffer_SOValidateMode_PropertyId = -1286;
    public static final String SpecialOffer_SOValidateMode_NetValue = "Valoare_neta";
    public static final String SpecialOffer_SOValidateMode_Standard = "Standard";

    public static final int SpecialOffer_SOPackDisc_PropertyId = -1270;

    public static final int SpecialOffer_SOEvaluateMode_PropertyId = -1287;
    public static final String SpecialOffer_SOEvaluateMode_OrderDetails = "Articole_comanda";
    public static final String SpecialOffer_SOEvaluateMode_Standard = "Standard";

    /**
     * Values of specialOfferTypeId. Discount tests against SpecialOffer_Type_Discount to group
     * discount offers together with old discounts.
     */
    public static final int SpecialOffer_Type_FreeProducts = 2;
    public static final int SpecialOffer_Type_Discount = 8;

    /**
     * Kinds stored on an OrderDetailXSpecialOfferDetail. internalCreateSpecialOfferDiscount reuses
     * only entries of kind DiscountType_SpecialOffer.
     */
    public static final int DiscountType_SpecialOffer = 0;
    public static final int DiscountType_GeneralDiscount = 1;
    public static final int DiscountType_DiscountSpecialOffer_Or_OldDiscount = 2;
    public static final int GeneralDiscountId = 100;
    public static final int ComputingMode_Discount = 1;
    public static final int ComputingMode_Value = 2;
    /**
     * Integer apply modes produced by getSpecialOffer_AutomaticApplyModeQueryField and compared
     * with Discount.applyModeId.
     */
    public static final int SpecialOffer_ApplyMode_Automatic = 1;
    public static final int SpecialOffer_ApplyMode_Manual = 2;

    /**
     * Text settings of the allow-additional-discount property.
     * getSpecialOffer_AllowDiscountQueryField maps each of them to one of the masks below.
     */
    public static final String SpecialOffer_AllowAditionalDiscount_ForAll = "Da";
    public static final String SpecialOffer_AllowAditionalDiscount_No = "Nu";
    public static final String SpecialOffer_AllowAditionalDiscount_ForArticlesWithoutDiscount
            = "Da, numai pentru articole fara discount din oferta";
    public static final String SpecialOffer_AllowAditionalDiscount_ForAllWithoutGeneralDiscount
            = "Da, fara discount general";
    public static final String SpecialOffer_AllowAditionalDiscount_ForOSWithoutDiscount
            = "Numai OS fara Oferta discount";
    public static final int SpecialOffer_AllowAditionalDiscount_PropertyId = -1251;

    /**
     * Each kind is one distinct bit, so allow masks are OR-combinations and are tested with &. The
     * declaration order differs from the bit order: Type_DiscountSpecialOffer is bit 3 (value 8).
     */
    public static final int Type_None = 0;
    public static final int Type_SpecialOffer_ArticlesWithoutDiscount = 1 << 0;
    public static final int Type_DiscountSpecialOffer = 1 << 3;
    public static final int Type_SpecialOffer_ArticlesWithDiscount = 1 << 1;
    public static final int Type_OldAutomaticDiscount = 1 << 2;
    public static final int Type_ManualDiscount = 1 << 4;
    public static final int Type_GeneralDiscount = 1 << 5;

    public static int getSpecialOffer_AllowAditionalDiscount_ForNo(){
        return Type_None;
    }

    public static int getSpecialOffer_AllowAditionalDiscount_ForAll(){
        return Type_SpecialOffer_ArticlesWithoutDiscount | Type_SpecialOffer_ArticlesWithDiscount | Type_OldAutomaticDiscount | Type_ManualDiscount | Type_GeneralDiscount | Type_DiscountSpecialOffer;
    }

    public static int getSpecialOffer_AllowAditionalDiscount_ForSOWithoutDiscount(){
        // Only the two special-offer article flags, 1|2 = 3.
        return Type_SpecialOffer_ArticlesWithoutDiscount | Type_SpecialOffer_ArticlesWithDiscount;
    }

    public static int getSpecialOffer_AllowAditionalDiscount_ForAllWithoutGeneralDiscount(){
        // The full mask without Type_ManualDiscount (16) and Type_GeneralDiscount (32).
        return Type_SpecialOffer_ArticlesWithoutDiscount | Type_SpecialOffer_ArticlesWithDiscount | Type_OldAutomaticDiscount | Type_DiscountSpecialOffer;
    }

    public static int getSpecialOffer_AllowAditionalDiscount_ForArticlesWithoutDiscount(){
        // The full mask without Type_SpecialOffer_ArticlesWithDiscount (2).
        return Type_SpecialOffer_ArticlesWithoutDiscount | Type_OldAutomaticDiscount | Type_ManualDiscount | Type_GeneralDiscount | Type_DiscountSpecialOffer;
    }

    public static String getSpecialOffer_AllowDiscountQueryField() {
        // Builds a SQL case expression over the alias sop1251 that turns the stored text into an
        // allow mask. A missing property falls back to the FastParams default text, and any
        // unmatched text yields the full mask 63. Example: a value equal to
        // SpecialOffer_AllowAditionalDiscount_ForOSWithoutDiscount yields 3.
        return "case ifnull(sop1251.PropertyValue,'" + FastParams.getSPECIALOFFER_DEFAULT_ADDITIONL_DISCOUNT_MODE() + "')" +
                " when '" + SpecialOffer_AllowAditionalDiscount_No + "' then " + getSpecialOffer_AllowAditionalDiscount_ForNo() + //0
                " when '" + SpecialOffer_AllowAditionalDiscount_ForAll + "' then " + getSpecialOffer_AllowAditionalDiscount_ForAll() +    //63
                " when '" + SpecialOffer_AllowAditionalDiscount_ForArticlesWithoutDiscount + "' then " + getSpecialOffer_AllowAditionalDiscount_ForArticlesWithoutDiscount() + //61
                " when '" + SpecialOffer_AllowAditionalDiscount_ForAllWithoutGeneralDiscount + "' then " + getSpecialOffer_AllowAditionalDiscount_ForAllWithoutGeneralDiscount() + //15
                " when '" + SpecialOffer_AllowAditionalDiscount_ForOSWithoutDiscount + "' then " + getSpecialOffer_AllowAditionalDiscount_ForSOWithoutDiscount() +
                " else " + getSpecialOffer_AllowAditionalDiscount_ForAll() + " end";
    }

    public static String getSpecialOffer_EditableDiscountQueryField() {
        // Expression over the alias sop1272 that gives 1 only when the stored text equals
        // SpecialOffer_EditableDiscount_Yes. An absent property is treated as the No value and
        // yields 0.
        return "case ifnull(sop1272.PropertyValue,'" + SpecialOffer_EditableDiscount_No + "') when '" + SpecialOffer_EditableDiscount_Yes + "' then 1 else 0 end";
    }

    public static String getSpecialOffer_AutomaticApplyModeQueryField(boolean forLoadEntity){
        // An explicit so.ApplyModeId wins. Otherwise the property text selects
        // SpecialOffer_ApplyMode_Automatic (1) for the Yes value and SpecialOffer_ApplyMode_Manual
        // (2) for anything else, including an absent property.
        StringBuilder fieldSql = new StringBuilder();
        // the table alias uses the property id without its sign, e.g. sop1283
        fieldSql.append("ifnull(so.ApplyModeId, ")
                .append("case ifnull(sop")
                .append(-SpecialOffer_AutomaticApplyMode_PropertyId)
                .append(".PropertyValue,'")
                .append(SpecialOffer_AutomaticApplyMode_No)
                .append("') when '")
                .append(SpecialOffer_AutomaticApplyMode_Yes)
                .append("' then ")
                .append(SpecialOffer_ApplyMode_Automatic)
                .append(" else ")
                .append(SpecialOffer_ApplyMode_Manual)
                .append(" end)");
        // When loading entities with old discounts enabled, the whole expression is wrapped so
        // that any row with a non-null d.DiscountId reports automatic (1) before the offer logic
        // applies. The insert at index 0 and the closing append must stay paired to keep the
        // parentheses balanced, and the query then also needs an alias d.
        if(forLoadEntity && FastParams.getOLD_DISCOUNTS()){
            fieldSql.insert(0, "case when d.DiscountId is not null then " + SpecialOffer_ApplyMode_Automatic + " else (");
            fieldSql.append(") end");
        }

        return fieldSql.toString();
    }

    public static String getSpecialOffer_OverrideSODiscountQueryField(){
        // Unlike the case expressions above, these three fragments carry their own column alias,
        // so the caller must not add another. Negating -1284 gives the alias sop1284, and a
        // missing property yields SpecialOffer_OverrideSODiscount_No.
        return "ifnull(sop" + (-SpecialOffer_OverrideSODiscount_PropertyId) + ".PropertyValue,'" + SpecialOffer_OverrideSODiscount_No + "') as OverrideSODiscountMode ";
    }

    public static String getSpecialOffer_SOValidateModeQueryField(){
        // Over the alias sop1286, with SpecialOffer_SOValidateMode_Standard as the fallback when
        // the property is absent.
        return "ifnull(sop" + (-SpecialOffer_SOValidateMode_PropertyId) + ".PropertyValue,'" + SpecialOffer_SOValidateMode_Standard + "') as SOValidateMode ";
    }

    public static String getSpecialOffer_SOEvaluateModeQueryField(){
        // Over the alias sop1287, again falling back to the Standard text when the property is
        // absent.
        return "ifnull(sop" + (-SpecialOffer_SOEvaluateMode_PropertyId) + ".PropertyValue,'" + SpecialOffer_SOEvaluateMode_Standard + "') as SOEvaluateMode ";
    }

    public static boolean allowGeneralDiscountOnSpecialOffer(){
        // These two switches only pass FastParams values through, so pricing code reads them
        // through the engine.
        return FastParams.getGENERAL_DISCOUNT_APPLIED_TO_SO();
    }

    public static boolean allowDiscountSOOnSpecialOffer() {
        return FastParams.getMULTIPLE_SPECIAL_OFFERS_ON_ITEM();
    }

    public static OrderDetailXSpecialOfferDetail CreateSpecialOfferDiscount(Item orderDetail,
                                                                            int specialOfferId,
                                                                            Integer specialOfferDetailId,
                                                                            Integer itemId,
                                                                            Integer sodConditionValueId,
                                                                            double discPercent,
                                                                            int allowDiscount,
                                                                            String overrideSODiscountMode,
                                                                            boolean isSODiscountEditable) {

        // Sets no max offer percent, so an entry reused from the line keeps whatever max value it
        // already had.
        return internalCreateSpecialOfferDiscount(orderDetail, specialOfferId, specialOfferDetailId, itemId, sodConditionValueId, discPercent, allowDiscount, overrideSODiscountMode, isSODiscountEditable);

    }

    public static OrderDetailXSpecialOfferDetail CreateSpecialOfferDiscount(Item orderDetail,
                                                                            int specialOfferId,
                                                                            Integer specialOfferDetailId,
                                                                            Integer itemId,
                                                                            Integer sodConditionValueId,
                                                                            double discPercent,
                                                                            int allowDiscount,
                                                                            String overrideSODiscountMode,
                                                                            boolean isSODiscountEditable,
                                                                            Double maxDiscPercent) {

        OrderDetailXSpecialOfferDetail offerDiscount = internalCreateSpecialOfferDiscount(orderDetail, specialOfferId, specialOfferDetailId, itemId, sodConditionValueId, discPercent, allowDiscount, overrideSODiscountMode, isSODiscountEditable);
        // Applied after the shared creation, so it also overwrites the max value on an entry that
        // was reused from the line's list.
        offerDiscount.setMaxOfferPercent(maxDiscPercent);
        return offerDiscount;

    }

    private static OrderDetailXSpecialOfferDetail internalCreateSpecialOfferDiscount(Item orderDetail,
                                                                                     int specialOfferId,
                                                                                     Integer specialOfferDetailId,
                                                                                     Integer itemId,
                                                                                     Integer sodConditionValueId,
                                                                                     double discPercent,
                                                                                     int allowDiscount,
                                                                                     String overrideSODiscountMode,
                                                                                     boolean isSODiscountEditable) {
        OrderDetailXSpecialOfferDetail offerDiscount;
        boolean hasDiscount = false;
        offerDiscount = new OrderDetailXSpecialOfferDetail();
        // Looks for an existing special-offer entry on this line with the same offer, detail, item
        // and condition value ids. A match is updated in place, so calling twice with the same ids
        // leaves one entry rather than two.
        if(orderDetail.getSpecialOfferList() != null) {
            for (OrderDetailXSpecialOfferDetail disc : orderDetail.getSpecialOfferList()) {
                if (disc.getDiscountType() == DiscountType_SpecialOffer &&
                        Utils.equals(disc.getSpecialOfferId(), specialOfferId) &&
                        Utils.equals(disc.getSpecialOfferDetailId(), specialOfferDetailId) &&
                        Utils.equals(disc.getItemId(), itemId) &&
                        Utils.equals(disc.getSODConditionValueId(), sodConditionValueId)
                        ) {
                    offerDiscount = disc;
                    hasDiscount = true;
                    break;
                }
            }
        } else {
            // A line without a list gets an empty one here, so the add below has a list to append
            // to.
            orderDetail.setSpecialOfferList(new ArrayList<OrderDetailXSpecialOfferDetail>());
        }
        // Only a fresh entry is given its kind and appended. A reused entry is already in the list
        // with its kind set.
        if(!hasDiscount){
            offerDiscount.setDiscountType(DiscountType_SpecialOffer);
            orderDetail.getSpecialOfferList().add(offerDiscount);
        }
        // Every field below is written on both paths, so a reused entry takes the new percent,
        // policy and editability. The SO condition value id and the discount item id come from the
        // order line, not from the parameters.
        offerDiscount.setSpecialOfferId(specialOfferId);
        offerDiscount.setSpecialOfferDetailId(specialOfferDetailId);
        offerDiscount.setItemId(itemId);
        offerDiscount.setSODConditionValueId(sodConditionValueId);
        offerDiscount.setSOConditionValueId(orderDetail.getSoConditionValueId());
        offerDiscount.setDiscountPercent(discPercent);
        offerDiscount.setDiscountItemId(orderDetail.getDiscountId());

        offerDiscount.setAllowDiscount(allowDiscount);
        offerDiscount.setOverrideSODiscountMode(overrideSODiscountMode);
        offerDiscount.setEditable(isSODiscountEditable);
        return offerDiscount;
    }

    public static void CopyOrderDetailDiscount(Item detail, Item item){
        // Copies each of detail's entries that item does not already hold, adding a clone rather
        // than the same object. Item's list is appended to without a null check, so it has to
        // exist before the call.
        if(detail.getSpecialOfferList() != null && detail.getSpecialOfferList().size() > 0){
            for (OrderDetailXSpecialOfferDetail disc : detail.getSpecialOfferList()) {
                if (!item.containsDiscount(disc)) {
                    try {
                        OrderDetailXSpecialOfferDetail newDisc = (OrderDetailXSpecialOfferDetail) disc.clone();
                        item.getSpecialOfferList().add(newDisc);
                    } catch (CloneNotSupportedException ex) {
                        ex.printStackTrace();
                        ACRA.getErrorReporter().handleSilentException(ex);
                    }
                }
            }
        }
    }
}
