/*
 * Represents one ordered item line: catalog identity, measuring unit, stock figures, list and
 * order prices, quantity, discount, VAT and the special offers and discounts attached to it.
 * Price, quantity and discount setters report real changes to the inherited entityChanged under
 * the Field_ identifiers. The amount methods derive net, VAT and gross totals from quantity and
 * the discounted price, starting from a gross or a net price depending on usePriceWithVAT, and
 * round to two decimals at each step. A second group reads the applied offer entries,
 * DiscountEngine settings and the bitmasks on each entry to decide whether more discounts may be
 * added, and addDiscount applies those rules before appending. Nullable ids are kept as a
 * primitive plus an IsNull flag, and clone and copy duplicate a line with deep and shared offer
 * lists respectively.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.TCursor;
import com.velritia.sfa.cache.MeasuringUnitCacheItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Item extends BaseItem 
{
	private static final int ENTITY_ID = -5;
	/**
	 * Each Field_ constant identifies one property to the inherited entityChanged; the matching
	 * setters pass it only when the stored value differs from the new one, so writing an equal
	 * value raises no change.
	 */
	public static final int Field_QttyOrdered = ( -20480 >> 2 ); //-5120
	public static final int Field_Quantity = ( -20480 >> 3 ); //-2560
	public static final int Field_Discount = ( -20480 >> 1 ); //-10240
	public static final int Field_Price = ( -20480 << 0 ); //-20480
	public static final int Field_OrderPrice = ( -20480 << 1 ); //-40960
	public static final int Field_PriceWithVAT = ( -20480 << 2 ); //-81920
	public int id;
	public String name;
	public String code;
	public String alternateCatalogCode;
	private double stockTotal;
	private double deltaStock;
	public double localStock;
	private double price;
	private double orderPrice;
	public double minPrice;
	private MeasuringUnitCacheItem measuringUnit;
	public int categoryId;
	public String offerCode = "";
	public boolean inSpecialOffer;
	private double discount;
	private double oldDiscount;
	public double totalDiscount;
	private double quantity;
	/**
	 * Boxed so an ordered quantity can be absent, unlike quantity, which is always a number.
	 */
	private Double qttyOrdered;
	public double refMUConvRate;
	public String multiLiv;
	
	public boolean isInteger;	
	public boolean qttyDisabled;
	private Integer soConditionValueId;
	/**
	 * Written by setQuantity with the value being replaced, so it trails the current quantity by
	 * one real change.
	 */
	public double lastQtty;
	public boolean isValoricOffer;
	
	public ArrayList<OrderDetailXMaterial> materials;
	
	/**
	 * Each IsNull flag pairs with the primitive after it to model a nullable id: the setter stores
	 * 0 and true for null, and the getter then returns null instead of the 0.
	 */
	private boolean specialOfferIdIsNull = true;
	private int specialOfferId = 0;
	private Integer parentDetailId;
	private Integer orderDetailId;
	private Integer onlineOrderDetailId;
	private boolean charismaIdIsNull = true;
	private int charismaId;
	private String groupCode = "";
	private boolean commercialDivisionIdIsNull = true;
	private int commercialDivisionId;
	public String bbd;
	public double stock;
	public Integer priceListId;
	public Integer priceListSiteId;
	private boolean discountIdIsNull = true;
	private int discountId;
	private boolean sodGroupConditionIdIsNull = true;	
	private int sodGroupConditionId;
	public int MultiplyFactor;
	public ArrayList<OrderDetailXSpecialOfferDetail> specialOfferList;
	public ArrayList<OrderDetailXSpecialOfferDetail> invalidAutomaticSpecialOfferList;
	public List<Discount> discountList;
	public String unofficialName;
	public double maxDiscount = -1;	
	public String umChosenByUser = "";
	public String searchCode = "";
	private String frontItemCategoryName;
	private String searchItemTypeText;
	private String hierarchyNodes;
	protected double priceWithVAT;
	/**
	 * Selects the mode of every amount method: true treats orderPriceWithVAT as the gross base and
	 * extracts VAT from totals, false starts from the net orderPrice and adds VAT on top.
	 */
	private boolean usePriceWithVAT = false;
	protected double orderPriceWithVAT;
	private boolean isInvoiced;	
		
	private boolean SrcDocDetIdIsNull = true;
	private int SrcDocDetId = 0;	
	private boolean SrcDocDetSiteIdIsNull = true;
	private int SrcDocDetSiteId = 0;
	
	private boolean itemSOOnly = false;
	private boolean vATIdIsNull = true;	
	private int vATId;
	private boolean vATPercentIsNull = true;	
	/**
	 * Holds 0 after the percent is set to null, so VAT computations then treat the line as
	 * zero-rated.
	 */
	private double vATPercent;	
	public boolean isDiscountWorkflowProcessed = false;
	private Item parentDetail;
	
	private Integer discountAppliedToPrice;
	private boolean isStockable = false;
	private String fiscalPrinterVATCode;
	
	@Override
	public int getId() {
		return id;
	}
	
	public void setId( int id ) {
		this.id = id;
	}
	
	public boolean getUsePriceWithVAT() {
		return usePriceWithVAT;
	}
	
	public void setUsePriceWithVAT(boolean usePriceWithVAT) {
		this.usePriceWithVAT = usePriceWithVAT;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	public void setName( String name ) {
		this.name = name;
	}
	
	@Override
	public String getCode() {
		return code;
	}
	
	public void setCode( String itemCode ) {
		this.code = itemCode;
	}

	@Override
	public String getAlternateCatalogCode() {
		return alternateCatalogCode;
	}

	public void setAlternateCatalogCode(String alternateCatalogCode) {
		this.alternateCatalogCode = alternateCatalogCode;
	}

	@Override
	public double getPrice() {
		return price;
	}
	
	public void setPrice( double price ) {
		if ( this.price != price ) {
			this.price = price;
			entityChanged( Field_Price );
		}
	}
	
	public double getOrderPrice() {
		return orderPrice;
	}
	
	public void setOrderPrice( double orderPrice ) {
		if ( this.orderPrice != orderPrice ) {
			this.orderPrice = orderPrice;
			entityChanged( Field_OrderPrice );
		}
	}
	
	@Override
	public double getPriceWithVAT() {
		return priceWithVAT;
	}
	
	public void setPriceWithVAT( double priceWithVAT ) {
		if ( this.priceWithVAT != priceWithVAT ) {
			this.priceWithVAT = priceWithVAT;
			entityChanged( Field_PriceWithVAT );
		}
	}
	
	public double getOrderPriceWithVAT() {
		return orderPriceWithVAT;
	}
	
	/**
	 * Stores the value without comparing it and without calling entityChanged, unlike
	 * setOrderPrice.
	 */
	public void setOrderPriceWithVAT( double orderPriceWithVATPara ) {
		orderPriceWithVAT = orderPriceWithVATPara;
	}
	
	public double getPriceWithVATComputed() {
		
		// Gross-up of the list price with no rounding; price 10 with VAT 19 gives 11.9, and a null
		// VAT percent counts as 0.
		return getPrice() * ( 100 + vATPercent ) / 100;
	}
	
	@Override
	public String getUMCode() {
		// Dereferences measuringUnit, so setMeasuringUnit must be called before this and the other
		// unit getters, which isOrderIdenticaly also reaches through getUmId.
		return measuringUnit.umCode;
	}
	
	@Override
	public int getUmId() {
		return measuringUnit.umId;
	}

	public String getUMName() {
		return measuringUnit.umName;
	}
	
	public void setMeasuringUnit( MeasuringUnitCacheItem measuringUnit ) {
		this.measuringUnit = measuringUnit;
	}
	
	public void setCategoryId( int itemCategoryId ) {
		this.categoryId = itemCategoryId;
	}

	public int getCategoryId() {
		return categoryId;
	}
		
	public Double getQttyOrdered() {
		return qttyOrdered;
	}
	
	public void setQttyOrdered( Double qttyOrdered ) {
		if ( this.qttyOrdered != qttyOrdered ) {
			this.qttyOrdered = qttyOrdered;
			entityChanged( Field_QttyOrdered );
		}
	}
	
	public double getQuantity() {
		return quantity;
	}
	
	public void setQuantity( double quantity ) {
		if ( this.quantity != quantity ) {
			// The previous value is kept only on a real change: setting 3 then 5 leaves lastQtty
			// at 3, and setting 5 again leaves it untouched.
			this.lastQtty = this.quantity;
			this.quantity = quantity;
			entityChanged( Field_Quantity );
		}
	}
	
	public double getDiscount() {
		return discount;
	}
	
	public void setDiscount( double discount ) {
		if ( this.discount != discount ) {
			// The replaced value goes into oldDiscount before the new one is stored, so after
			// setting 5 then 8, oldDiscount is 5.
			setOldDiscount( this.discount );
			this.discount = discount;
			entityChanged( Field_Discount );
		}
	}
	
	public double getOldDiscount() {
		return oldDiscount;
	}
	public void setOldDiscount( double oldDiscount ) {
		this.oldDiscount = oldDiscount;
	}

	public double getTotalDiscount() {
		return totalDiscount;
	}

	public void setTotalDiscount(double totalDiscount) {
		this.totalDiscount = totalDiscount;
	}
	
	public double getDiscountedPrice() {
		double value = 0;
		double tempValue;
		if ( usePriceWithVAT ) {
			// Gross mode rounds the gross order price first, applies the discount, then rounds
			// again; 12.40 with a discount of 10 gives 11.16.
			tempValue = Utils.roundTwoDecimals( getOrderPriceWithVAT() ) * ( ( 100 - discount ) / 100 );
			value = Utils.roundTwoDecimals( tempValue );
		}
		else {
			// Net mode builds BigDecimal values from the decimal strings of the doubles, so (100 -
			// 10) * 20.00 / 100 gives exactly 18.00 before roundPrice; dividing by 100 always
			// terminates, so divide without a scale cannot throw here.
			BigDecimal bdValue = new BigDecimal( Double.toString( 100 ) ).subtract( new BigDecimal( Double.toString( discount ) ) )
					.multiply( new BigDecimal( Double.toString( getOrderPrice() ) ) )
					.divide( new BigDecimal( Double.toString( 100 ) ) );
			
			value = Utils.roundPrice( bdValue );
		}
		
		return value;
	}
	
	/**
	 * Obtine suma articolului fara TVA
	 */
	public double getAmount() {
		// The branches form no cycle: in gross mode getTotalAmount and getVATAmount start from
		// quantity times the discounted gross price, while in net mode this amount is the base
		// that VAT and total build on. With quantity 2, a discounted gross price of 12.10 and VAT
		// 21, the total is 24.20, VAT 4.20 and the amount 20.00.
		return usePriceWithVAT ?
				getTotalAmount() - getVATAmount() :
				Utils.roundTwoDecimals( quantity * getDiscountedPrice() );
	}
	
	/**
	 * Obtine suma articolului nediscountat (pret * qtty)
	 */
	public double getUndiscountedAmount() {
		// Same split as getAmount on undiscounted figures; net mode multiplies by the list price,
		// not the order price, so 3 at 10.00 gives 30.00.
		return usePriceWithVAT ?
				getUndiscountedTotalAmount() - getUndiscountedVATAmount() :
				Utils.roundTwoDecimals( quantity * getPrice() );
	}
	
	/**
	 * Obtine pretul articolului cu TVA si discount aplicat
	 */
	public double getDiscountedPriceWithVAT() {
		double value = 0;
		double tempValue;
		// In net mode the already rounded discounted price is grossed up and then rounded again.
		// In VAT-inclusive mode the discounted price is already gross.
		tempValue = usePriceWithVAT ? getDiscountedPrice() : getDiscountedPrice() * ( 100 + vATPercent ) / 100;
		// Net mode example: a discounted price of 18.00 with VAT 19 gives 21.42.
		value = Utils.roundTwoDecimals( tempValue );
		
		return value;
	}
	
	/**
	 * Obtine valoarea TVA
	 */
	public double getVATAmount() {
		double vatAmount = 0;
		double vatAmountWithValueTVA = 0;
		
		if ( usePriceWithVAT ) {
			// Extracts the VAT share from a gross total: rate 21 gives 21/121, so a total of 24.20
			// yields 4.20.
			double percentTVA = vATPercent / ( 100 + vATPercent );
			vatAmountWithValueTVA = getTotalAmount() * percentTVA;
			vatAmount = Utils.roundTwoDecimals( vatAmountWithValueTVA );
		}
		else {
			// Net mode applies the rate to the already rounded net amount, so 20.00 at 21 gives
			// 4.20.
			vatAmountWithValueTVA = getAmount() * vATPercent / 100;
			vatAmount = Utils.roundTwoDecimals( vatAmountWithValueTVA );
		}
		
		return vatAmount;
	}
	
	/**
	 * Obtine valoarea TVA nediscountata (pret * qtty * tva)
	 */
	public double getUndiscountedVATAmount() {
		double vatAmount = 0;
		double vatAmountWithValueTVA = 0;
		
		if ( usePriceWithVAT ) {
			double percentTVA = vATPercent / ( 100 + vATPercent );
			// Same extraction as getVATAmount, applied to the undiscounted gross total.
			vatAmountWithValueTVA = getUndiscountedTotalAmount() * percentTVA;
			vatAmount = Utils.roundTwoDecimals( vatAmountWithValueTVA );
		}
		else {
			vatAmountWithValueTVA = getUndiscountedAmount() * vATPercent / 100;
			vatAmount = Utils.roundTwoDecimals( vatAmountWithValueTVA );
		}
		
		return vatAmount;
	}
	
	/**
	 * Obtine totalul articolului ( suma cu TVA)
	 */
	public double getTotalAmount() {
		double total = 0;
		double totalAmount = 0;
		if ( usePriceWithVAT ) {
			// Gross mode rounds once over the whole line: 2 at 11.16 gives 22.32.
			total = quantity * getDiscountedPrice();
			total = Utils.roundTwoDecimals( total );
		}
		else {
			// Net mode sums the net amount and its VAT, each already rounded, then rounds the sum.
			totalAmount = getAmount() + getVATAmount();
			total = Utils.roundTwoDecimals( totalAmount );
		}
		return total;
	}
	
	/**
	 * Obtine totalul nediscountat (pret * qtty * tva)
	 */
	public double getUndiscountedTotalAmount() {
		double total = 0;
		double totalAmount = 0;
		if ( usePriceWithVAT ) {
			// getPriceWithVAT is used as the gross price in this branch.
			total = quantity * getPriceWithVAT();
			total = Utils.roundTwoDecimals( total );
		}
		else {
			totalAmount = getUndiscountedAmount() + getUndiscountedVATAmount();
			total = Utils.roundTwoDecimals( totalAmount );
		}
		return total;
	}
	
	public boolean getIsInteger() {
		return isInteger;
	}
	public void setIsInteger( boolean isInteger ) {
		this.isInteger = isInteger;
	}
	
	public boolean isSection() {
		return false;
	}
			
	public Integer getCommercialDivisionId() {
		return commercialDivisionIdIsNull ? null : commercialDivisionId;
	}
	
	public void setCommercialDivisionId( Integer commercialDivisionId ) {
		if ( commercialDivisionId == null ) {
			this.commercialDivisionIdIsNull = true;
			this.commercialDivisionId = 0;
		}
		else {
			this.commercialDivisionIdIsNull = false;
			this.commercialDivisionId = commercialDivisionId;
		}
	}

	public String getOfferCode()
	{
		return offerCode;
	}
	public void setOfferCode(String offerCode){
		this.offerCode=offerCode;
	}
	
	@Override
	public boolean isInSpecialOffer()
	{
		return inSpecialOffer;
	}
	public void setInSpecialOffer( boolean inSpecialOffer ){
		this.inSpecialOffer = inSpecialOffer;
	}
	
	public String getGroupCode() {
		return groupCode;
	}
	public void setGroupCode( String groupCode ) {
		this.groupCode = groupCode;
	}
			
	public Integer getSpecialOfferId() {
		return specialOfferIdIsNull ? null : specialOfferId;
	}
	
	public void setSpecialOfferId( Integer specialOfferId ) {
		if ( specialOfferId == null ) {
			this.specialOfferIdIsNull = true;
			this.specialOfferId = 0;
		}
		else {
			this.specialOfferIdIsNull = false;
			this.specialOfferId = specialOfferId;
		}
	}
	
	public Integer getOrderDetailId() {
		return orderDetailId;
	}
	
	public void setOrderDetailId(Integer orderDetailId) {
		this.orderDetailId = orderDetailId;
	}
	
	/**
	 * intoarce orderDetailId daca este setat, altfel onlineOrderDetailId
	 */
	public Integer getOnlineOrderDetailId() {
		return orderDetailId != null ? orderDetailId : onlineOrderDetailId;
	}
	
	public void setOnlineOrderDetailId(Integer onlineOrderDetailId) {
		this.onlineOrderDetailId = onlineOrderDetailId;
	}
	
	public Integer getCharismaId() {
		return charismaIdIsNull ? null : charismaId;
	}
	
	public void setCharismaId( Integer charismaId ) {
		if ( charismaId == null ) {
			this.charismaIdIsNull = true;
			this.charismaId = 0;
		}
		else {
			this.charismaIdIsNull = false;
			this.charismaId = charismaId;
		}
	}

	public String getBbd() {
		return bbd;
	}

	public void setBbd(String bbd) {
		this.bbd = bbd;
	}

	public Integer getSodGroupConditionId() {
		return sodGroupConditionIdIsNull ? null : sodGroupConditionId;
	}
	
	public void setSodGroupConditionId( Integer sodGroupConditionId ) {
		if ( sodGroupConditionId == null ) {
			sodGroupConditionIdIsNull = true;
			this.sodGroupConditionId = 0;
		}
		else {
			sodGroupConditionIdIsNull = false;
			this.sodGroupConditionId = sodGroupConditionId;
		}
	}
	
	public int getMultiplyFactor() {
		return MultiplyFactor;
	}
	
	public void setMultiplyFactor( int multiplyFactor ) {
		MultiplyFactor = multiplyFactor;
	}
		
	@Override
	public double getStockTotal() {
		return stockTotal;
	}
	
	public void setStockTotal(double stockTotal) {
		this.stockTotal = stockTotal;
	}
	
	@Override
	public double getDeltaStock() {
		return deltaStock;
	}

	public void setDeltaStock(double deltaStock) {
		this.deltaStock = deltaStock;		
	}
	
	public boolean isQttyDisabled()
	{
		return qttyDisabled;
	}
	
	public void setQttyDisabled( boolean qttyDisabled ){
		this.qttyDisabled = qttyDisabled;
	}
	
	@Override
	public double getLocalStock() {
		return localStock;
	}

	public void setLocalStock(double localStock) {
		this.localStock = localStock;
	}
	
	public void setStock( double stock ){
		this.stock = stock;
	}	
	
	public String getHierarchyNodes() {
		return hierarchyNodes;
	}

	public void setHierarchyNodes(String hierarchyNodes) {
		this.hierarchyNodes = hierarchyNodes;
	}
	
	public Integer getDiscountId() {
		return discountIdIsNull ? null : discountId;
	}

	public void setDiscountId(Integer discountId) {
		if (discountId == null) {
			this.discountIdIsNull = true;
			this.discountId = 0;
		} else {
			this.discountIdIsNull = false;
			this.discountId = discountId;
		}
	}
	
	public Integer getSoConditionValueId() {
		return soConditionValueId;
	}

	public void setSoConditionValueId(Integer soConditionValueId) {
		this.soConditionValueId = soConditionValueId;
	}

	public String getMultiLiv() {
		return multiLiv;
	}
	
	public void setMultiLiv( String multiLiv ){
		this.multiLiv = multiLiv;
	}

	@Override
	public String getFrontItemCategoryName() {
		return frontItemCategoryName;
	}
	
	public void setFrontItemCategoryName( String frontItemCategoryName ) {
		this.frontItemCategoryName = frontItemCategoryName;
	}

	@Override
	public String getSearchItemTypeText() {
		return searchItemTypeText;
	}
	
	public void setSearchItemTypeText( String searchItemTypeText ) {
		this.searchItemTypeText = searchItemTypeText;
	}

	public double getGeneralDiscountPercent() {
		OrderDetailXSpecialOfferDetail disc;
		double discPercent = 0;
		
		// Returns the percent of the first applied entry whose type equals the general-discount
		// constant and ignores later ones; 0 when the list is null or holds none.
		if ( specialOfferList != null ) {
			for ( Iterator<OrderDetailXSpecialOfferDetail> iterator = specialOfferList.iterator(); iterator.hasNext(); ) {
				disc = iterator.next();
				if ( disc.getDiscountType() == DiscountEngine.DiscountType_GeneralDiscount ) { // general discount
					discPercent = disc.getDiscountPercent();
					break;
				}
			}
		}
		
		return discPercent;
	}	
	
	public boolean hasPromotionDiscountApplied() {
		OrderDetailXSpecialOfferDetail disc;
		boolean hasPromotion = false;
		// True as soon as any applied entry reports a promotion; a null or empty list gives false.
		if (getSpecialOfferList() != null) {
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				disc = iterator.next();
				if (disc.isPromotion()) {
					hasPromotion = true;
					break;
				}
			}
		}
		return hasPromotion;
	}
	
	public boolean allowDiscount() {
		// A promotion on the line blocks further discounts in every case; without one, discounts
		// are allowed when the engine-wide setting permits them on special offers, when no special
		// offer applies, or when the applied offers allow it.
		if ((DiscountEngine.allowDiscountSOOnSpecialOffer() || !hasSpecialOfferApplied() || ( hasSpecialOfferApplied() && allowDiscountsOverSpecialOffer() )) && !hasPromotionDiscountApplied()) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Se verifica daca articolul permite adaugare / editare reduceri in functie de oferta speciala aplicata
	 */
	public boolean allowDiscountsOverSpecialOffer() {
		OrderDetailXSpecialOfferDetail disc;
		double discPercent = 0;
		boolean bAllow = true;
				
		// With no special offer applied, or no list, the answer stays true; otherwise it starts
		// false and one of the bit tests below must grant it.
		if (hasSpecialOfferApplied() && specialOfferList != null) {
			// The engine-wide mask is ANDed with the mask of every type-0 entry, so a bit survives
			// only if all of them carry it, while their percents are summed.
			int allowDisc = DiscountEngine.getSpecialOffer_AllowAditionalDiscount_ForAll();
			bAllow = false;
			  
			// se parcurg toate ofertele aplicate
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				disc = iterator.next();
				if (Utils.equals(disc.getDiscountType(), 0)) { //only for SO
					discPercent += disc.getDiscountPercent();
					allowDisc &= disc.getAllowDiscount();
				}
			}
			
			// Bit 2 lets discounts stack when the offers already give a percent: masks 3 and 2
			// leave 2, and a summed 10 percent grants it.
			if (discPercent > 0 && (allowDisc & 2) == 2) { //daca exista reducere pe SO...are ea prioritate, indiferent de tipul parametrului
				bAllow = true;
			}
			
			// Bit 1 covers offers with no percent: a surviving mask of 1 and a sum of 0 gives
			// true, while a mask of 2 with a sum of 0 stays false.
			if (!bAllow && discPercent == 0 && (allowDisc & 1) == 1) {
				bAllow = true;
			}
		}
		return bAllow;
	}

	public boolean allowGeneralDiscount() {
		// Without a special offer a general discount is always allowed; with one it needs the
		// engine-wide switch and a line not flagged isValoricOffer.
		if ( !hasSpecialOfferApplied() || ( DiscountEngine.allowGeneralDiscountOnSpecialOffer() && !isValoricOffer ) ) {
			return true;
		}
		return false;
	}
	
	public boolean allowEditAutomaticDiscount() {
		//doar daca nu are o singura reducere permisa pe SO si se permit reduceri sau nu are reduceri pe SO
		return ( !DiscountEngine.allowDiscountSOOnSpecialOffer() && allowDiscountsOverSpecialOffer() );
	}
	
	//discounts to partner
	public double getPartnerDiscount() {
		OrderDetailXSpecialOfferDetail disc;
		double discPercent = 0;
		
		if ( specialOfferList != null ) {
			// The loop stops at the first type-2 entry, so the result is that entry's percent, or
			// 0 when there is none.
			for ( Iterator<OrderDetailXSpecialOfferDetail> iterator = specialOfferList.iterator(); iterator.hasNext(); ) {
				disc = iterator.next();
				if ( Utils.equals( disc.getDiscountType(), 2 ) ) { //by partner
					discPercent += disc.getDiscountPercent();
					break;
				}
			}
		}
		
		return discPercent;
	}	
	
	//special offers attached to an item order
	public ArrayList<OrderDetailXSpecialOfferDetail> getSpecialOfferList() {
		return specialOfferList;
	}

	public void setSpecialOfferList(
			ArrayList<OrderDetailXSpecialOfferDetail> offerList) {
		this.specialOfferList = offerList;
	}
		
	//automatic special offers whose parameters were not all satisfied
	public ArrayList<OrderDetailXSpecialOfferDetail> getInvalidAutomaticSpecialOfferList() {			
		return invalidAutomaticSpecialOfferList;
	}

	public void setInvalidAutomaticSpecialOfferList(
			ArrayList<OrderDetailXSpecialOfferDetail> invalidAutomaticSpecialOfferList) {
		this.invalidAutomaticSpecialOfferList = invalidAutomaticSpecialOfferList;
	}
	
	public List<OrderDetailXSpecialOfferDetail> getAllSpecialOfferList() {
		// Builds a fresh list on each call, applied entries first and then the invalid automatic
		// ones; adding to or removing from it leaves the item's lists unchanged, though the
		// entries themselves are shared.
		List<OrderDetailXSpecialOfferDetail> allList = new ArrayList<OrderDetailXSpecialOfferDetail>();
		
		if ( getSpecialOfferList() != null ) {
			allList.addAll( getSpecialOfferList() );
		}
		
		if ( getInvalidAutomaticSpecialOfferList() != null ) {
			allList.addAll( getInvalidAutomaticSpecialOfferList() );
		}
		
		
		return allList;
	}
	
	public List<Discount> getDiscountList() {
		return discountList;
	}

	public void setDiscountList(List<Discount> discList) {
		this.discountList = discList;
	}
	
	public ArrayList<OrderDetailXMaterial> getMaterials() {
		return materials;
	}

	public void setMaterials( ArrayList<OrderDetailXMaterial> materials ) {
		this.materials = materials;
	}

	public boolean hasSpecialOfferApplied(){
		return hasSpecialOfferApplied( false );
	}
	
	public boolean hasSpecialOfferApplied(boolean excludeAutomaticSpecialOffer) {
		// A stored specialOfferId above 0 decides at once; a null id is stored as 0, so the answer
		// then comes from scanning the list for a valid type-0 entry.
		boolean result = specialOfferId > 0;

		if (!result) {
			result = getSpecialOffer( excludeAutomaticSpecialOffer ) != null;
		}
		return result;
	}
	
	public OrderDetailXSpecialOfferDetail getSpecialOffer(){
		return getSpecialOffer(false);
	}
	
	public OrderDetailXSpecialOfferDetail getSpecialOffer(boolean excludeAutomaticSpecialOffer) {
		OrderDetailXSpecialOfferDetail detail = null;
		if (getSpecialOfferList() != null) {
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				detail = iterator.next();

				// Returns the first valid type-0 entry and skips automatic ones only when asked;
				// with the flag false, automatic and manual entries alike qualify.
				if (Utils.equals(detail.getDiscountType(), 0) && detail.isValid() && (!excludeAutomaticSpecialOffer || (excludeAutomaticSpecialOffer && !detail.isAutomaticSpecialOffer()))) {
					return detail;
				}
			}

		}
		return null;
	}
	
	public OrderDetailXSpecialOfferDetail getSpecialOfferById(int specialOfferId) {
		OrderDetailXSpecialOfferDetail detail = null;
		if (getSpecialOfferList() != null) {
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				detail = iterator.next();

				// Matches on the entry's own special offer id, whatever its type or validity; null
				// when nothing matches.
				if (Utils.equals(detail.getSpecialOfferId(), specialOfferId)) {
					return detail;
				}
			}

		}
		return null;
	}
	
	@Override
	public String getSearchCode() {
		return searchCode;
	}

	public void setSearchCode(String searchCode) {
		this.searchCode = searchCode;
	}
	
	public double getMinPrice() {
		return minPrice;
	}

	public void setMinPrice(double minPrice) {
		this.minPrice = minPrice;
	}

	public double getRefMUConvRate() {
		return refMUConvRate;
	}

	public void setRefMUConvRate(double refMUConvRate) {
		this.refMUConvRate = refMUConvRate;
	}

	public boolean isInvoiced() {
		return isInvoiced;
	}

	public void setInvoiced(boolean isInvoiced) {
		this.isInvoiced = isInvoiced;
	}	
	
	public Integer getVATId() {
		return vATIdIsNull ? null : vATId;
	}
	
	public void setVATId(Integer vATId) {
		if ( vATId == null ) {
			this.vATIdIsNull = true;
			this.vATId = 0;
		}
		else {
			this.vATIdIsNull = false;
			this.vATId = vATId;
		}
	}
	
	public Double getVATPercent() {
		return vATPercentIsNull ? null : vATPercent;
	}
	
	public void setVATPercent(Double vATPercent) {
		if ( vATPercent == null ) {
			this.vATPercentIsNull = true;
			this.vATPercent = 0;
		}
		else {
			this.vATPercentIsNull = false;
			this.vATPercent = vATPercent;
		}
	}

	/**
	 * Id-ul liniei de documentul sursa
	 */
	public Integer getSrcDocDetId() {
		return SrcDocDetIdIsNull ? null : SrcDocDetId;
	}
	
	public void setSrcDocDetId( Integer SrcDocDetId ) {
		if ( SrcDocDetId == null ) {
			this.SrcDocDetIdIsNull = true;
			this.SrcDocDetId = 0;
		}
		else {
			this.SrcDocDetIdIsNull = false;
			this.SrcDocDetId = SrcDocDetId;
		}
	}
	
	/**
	 * Site-ul id-ul liniei de documentul sursa
	 */
	public Integer getSrcDocDetSiteId() {
		return SrcDocDetSiteIdIsNull ? null : SrcDocDetSiteId;
	}

	public void setSrcDocDetSiteId( Integer SrcDocDetSiteId ) {
		if ( SrcDocDetSiteId == null ) {
			this.SrcDocDetSiteIdIsNull = true;
			this.SrcDocDetSiteId = 0;
		}
		else {
			this.SrcDocDetSiteIdIsNull = false;
			this.SrcDocDetSiteId = SrcDocDetSiteId;
		}
	}

	public boolean isItemSOOnly() {
		return itemSOOnly;
	}

	public void setItemSOOnly(boolean itemSOOnly) {
		this.itemSOOnly = itemSOOnly;
	}

	public Item getParentDetail() {
		return parentDetail;
	}

	public void setParentDetail(Item parentDetail) {
		this.parentDetail = parentDetail;
	}
	
	public Integer getParentDetailId()
	{
		return parentDetailId;
	}

	public void setParentDetailId( Integer parentDetailId )
	{
		this.parentDetailId = parentDetailId;
	}

	public Integer getDiscountAppliedToPrice() {
		return discountAppliedToPrice;
	}

	public void setDiscountAppliedToPrice( Integer discountAppliedToPrice ) {
		this.discountAppliedToPrice = discountAppliedToPrice;
	}

	public boolean isStockable() {
		return isStockable;
	}

	public void setStockable(boolean isStockable) {
		this.isStockable = isStockable;
	}

	public String getFiscalPrinterVATCode() {
		return fiscalPrinterVATCode;
	}

	public void setFiscalPrinterVATCode(String fiscalPrinterVATCode) {
		this.fiscalPrinterVATCode = fiscalPrinterVATCode;
	}

	public boolean hasSOEditableDiscount() {
		OrderDetailXSpecialOfferDetail disc;
		boolean hasEditable = false;
		if (getSpecialOfferList() != null) {
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				disc = iterator.next();
				// True when any applied entry is editable; getSOEditableDiscount below returns
				// that same first entry, or null.
				if (disc.isEditable()) {
					hasEditable = true;
					break;
				}
			}
		}
		return hasEditable;
	}
	
	public OrderDetailXSpecialOfferDetail getSOEditableDiscount() {
		OrderDetailXSpecialOfferDetail disc;
		if (getSpecialOfferList() != null) {
			for (Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext();) {
				disc = iterator.next();
				if (disc.isEditable()) {
					return disc;
				}
			}
		}
		return null;
	}
	
	/**
	 * Adauga reducerea pe articol daca aceasta poate fi combinata cu reducerile deja aplicate
	 */
	public boolean addDiscount(OrderDetailXSpecialOfferDetail discount) {
		
		// The checks run in order, each only if the previous one passed: the applied offers must
		// allow extra discounts, a promotion may join neither a special offer nor another
		// promotion, and the masks must not exclude each other.
		boolean canAddAditionalDiscount = allowDiscountsOverSpecialOffer();
		boolean result = false;
		
		//o promotie nu se adauga peste o oferta speciala aplicata
		if ( canAddAditionalDiscount ) {
			if (discount.isPromotion() && hasSpecialOfferApplied()) {
				canAddAditionalDiscount = false;
			}
		}
		
		if ( canAddAditionalDiscount ) {
			//daca articolul intra intr-o promotie si intr-o alta promotie care nu permite sa fie combinat cu ea, articolul se va evidentia cu promotia care s-a prelucrat prima
			if (discount.isPromotion() && hasPromotionDiscountApplied()) {
				canAddAditionalDiscount = false;
			}
		}

		//parse DiscType of already applied discounts and values of DiscType which are compared to AllowsDisc from SpecialOffer
		if ( canAddAditionalDiscount ) {
			// The exclusion test sees only entries already applied, so the new entry is never
			// compared with itself.
			if ( hasExclusionWithAppliedDiscounts( discount.getAllowDiscount(), discount.getType() ) ) {
				canAddAditionalDiscount = false;
			}
		}
		
		if ( canAddAditionalDiscount ) {
			// The list is created on the first accepted entry; a rejected entry leaves the item
			// untouched and yields false.
			if ( getSpecialOfferList() == null ) {
				setSpecialOfferList( new ArrayList<OrderDetailXSpecialOfferDetail>() );
			}
			getSpecialOfferList().add( discount );
			result = true;
		}
		
		return result;
	}
	
	public boolean hasExclusionWithAppliedDiscounts( int allowDisc, int discountType ) {
		// Any single incompatible entry ends the scan with true; a null or empty list gives false.
		boolean hasException = false;
		
		if ( getSpecialOfferList() != null ) {
			for ( Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext(); ) {
				OrderDetailXSpecialOfferDetail appliedDisc = iterator.next();
				// Compatible only when every bit of the applied entry's type is in the new allow
				// mask and every bit of the new type is in the applied entry's allow mask. For an
				// applied type 1 against a new allow mask of 2, 1 & 2 is 0, not 1, so this counts
				// as an exclusion.
				hasException = !( ( appliedDisc.getType() & allowDisc ) == appliedDisc.getType() && ( appliedDisc.getAllowDiscount() & discountType ) == discountType );
				if ( hasException ) {
					break;
				}
			}
		}
		
		return hasException;
	}

	public void addInvalidDiscount( OrderDetailXSpecialOfferDetail discount ) {
		// Entries are added with no compatibility check, and duplicates are kept.
		if (getInvalidAutomaticSpecialOfferList() == null) {
			setInvalidAutomaticSpecialOfferList( new ArrayList<OrderDetailXSpecialOfferDetail>() );
		}
		getInvalidAutomaticSpecialOfferList().add(discount);
	}

	@Override
	public void loadFromCursor( TCursor c )
	{
		
	}

	@Override
	public String getTableName()
	{
		return null;
	}

	@Override
	public String getPkWhere()
	{
		return null;
	}

	public boolean isOrderIdenticaly( Item item )
	{
		// Lines match when item id, unit id and the first valid type-0 entry agree, the last
		// compared through OrderDetailXSpecialOfferDetail.equals.
		return item.getId() == this.getId() && item.getUmId() == this.getUmId() && OrderDetailXSpecialOfferDetail.equals( item.getSpecialOffer(), this.getSpecialOffer() );
	}
	
	public boolean isOrderSOIdenticaly( Item item, int specialOfferId )
	{
		// Like isOrderIdenticaly, but compares the entries carrying the given special offer id
		// instead of the first valid offer.
		return ( item.getId() == this.getId() && item.getUmId() == this.getUmId() ) &&
			   OrderDetailXSpecialOfferDetail.equals( item.getSpecialOfferById( specialOfferId ), this.getSpecialOfferById( specialOfferId ) );
	}

	public boolean containsDiscount( OrderDetailXSpecialOfferDetail disc )
	{
		if ( getSpecialOfferList() != null )
		{
			for ( Iterator<OrderDetailXSpecialOfferDetail> iterator = getSpecialOfferList().iterator(); iterator.hasNext(); )
			{
				OrderDetailXSpecialOfferDetail localDisc = iterator.next();
				// Matching follows OrderDetailXSpecialOfferDetail.equals, and the first hit
				// returns true.
				if ( OrderDetailXSpecialOfferDetail.equals( localDisc, disc ) )
				{
					return true;
				}
			}
		}
		
		return false;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException {
		Item clone = ( Item ) super.clone();
	
		// Both offer lists are rebuilt with cloned entries, so changing offers on the clone leaves
		// the original's lists and entries untouched.
		if ( specialOfferList != null ) {
			clone.specialOfferList = new ArrayList<OrderDetailXSpecialOfferDetail>();
			for ( OrderDetailXSpecialOfferDetail item : specialOfferList ) {
				clone.specialOfferList.add( (OrderDetailXSpecialOfferDetail) item.clone() );
			}
		}
		
		if ( invalidAutomaticSpecialOfferList != null ) {
			clone.invalidAutomaticSpecialOfferList = new ArrayList<OrderDetailXSpecialOfferDetail>();
			for ( OrderDetailXSpecialOfferDetail item : invalidAutomaticSpecialOfferList ) {
				clone.invalidAutomaticSpecialOfferList.add( (OrderDetailXSpecialOfferDetail) item.clone() );
			}
		}
		
		return clone;
	}
	
	@Override
	public void copy( Object source ) {
		// The cast requires source to be an Item; internalCopy takes this class's fields, and
		// super.copy takes the inherited ones.
		internalCopy( ( Item ) source );
		super.copy( source );
	}
	
	private void internalCopy( Item source ) {
		// Unlike clone, this shares the offer lists, discount list, measuring unit and parent
		// detail with the source by reference, and any field not assigned here keeps this object's
		// current value.
		this.id = source.id;
		this.name = source.name;
		this.code = source.code;
		this.alternateCatalogCode = source.alternateCatalogCode;
		this.stockTotal = source.stockTotal;
		this.deltaStock = source.deltaStock;
		this.localStock = source.localStock;
		this.price = source.price;
		this.orderPrice = source.orderPrice;
		this.minPrice = source.minPrice;
		this.measuringUnit = source.measuringUnit;
		this.categoryId = source.categoryId;
		this.discount = source.discount;
		this.oldDiscount = source.oldDiscount;
		this.totalDiscount = source.totalDiscount;
		this.quantity = source.quantity;
		this.qttyOrdered = source.qttyOrdered;
		this.isInteger = source.isInteger;
		this.offerCode = source.offerCode;
		this.specialOfferIdIsNull = source.specialOfferIdIsNull; 
		this.specialOfferId = source.specialOfferId;
		this.orderDetailId = source.orderDetailId;
		this.onlineOrderDetailId = source.onlineOrderDetailId;
		this.charismaId = source.charismaId;
		this.charismaIdIsNull = source.charismaIdIsNull;
		this.groupCode = source.groupCode;
		this.commercialDivisionIdIsNull = source.commercialDivisionIdIsNull;
		this.commercialDivisionId = source.commercialDivisionId;
		this.inSpecialOffer = source.inSpecialOffer;
		this.bbd = source.bbd;
		this.qttyDisabled = source.qttyDisabled;
		this.stock = source.stock;
		this.hierarchyNodes = source.hierarchyNodes;
		this.priceListId = source.priceListId;
		this.priceListSiteId = source.priceListSiteId;
		this.refMUConvRate = source.refMUConvRate;
		this.lastQtty = source.lastQtty;
		this.discountIdIsNull = source.discountIdIsNull;
		this.discountId = source.discountId;
		this.sodGroupConditionIdIsNull = source.sodGroupConditionIdIsNull;
		this.sodGroupConditionId = source.sodGroupConditionId;
		this.MultiplyFactor = source.MultiplyFactor;
		this.specialOfferList = source.specialOfferList;
		this.invalidAutomaticSpecialOfferList = source.invalidAutomaticSpecialOfferList;
		this.discountList = source.discountList;
		this.unofficialName = source.unofficialName;
		this.isValoricOffer = source.isValoricOffer;
		this.maxDiscount = source.maxDiscount;
		this.priceWithVAT = source.priceWithVAT;
		this.orderPriceWithVAT = source.orderPriceWithVAT;
		this.umChosenByUser = source.umChosenByUser;
		this.searchCode = source.searchCode;
		this.frontItemCategoryName = source.frontItemCategoryName;
		this.searchItemTypeText = source.searchItemTypeText;
		this.usePriceWithVAT = source.usePriceWithVAT;
		this.isInvoiced = source.isInvoiced;
		this.SrcDocDetIdIsNull = source.SrcDocDetIdIsNull;
		this.SrcDocDetId = source.SrcDocDetId;
		this.SrcDocDetSiteIdIsNull = source.SrcDocDetSiteIdIsNull;
		this.SrcDocDetSiteId = source.SrcDocDetSiteId;
		this.itemSOOnly = source.itemSOOnly;
		this.vATIdIsNull = source.vATIdIsNull;
		this.vATId = source.vATId;
		this.vATPercentIsNull = source.vATPercentIsNull;
		this.vATPercent = source.vATPercent;
		this.isDiscountWorkflowProcessed = source.isDiscountWorkflowProcessed;
		this.parentDetail = source.parentDetail;
		this.parentDetailId = source.parentDetailId;
		this.discountAppliedToPrice = source.discountAppliedToPrice;
	}
}
