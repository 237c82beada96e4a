/*
 * Holds one search item type: its own id, its search type id, optional property and dictionary
 * ids, a caption and a showInfo flag, with plain accessors only.
 */
package com.velritia.sfa.db;

public class SearchItemType {
	
	private int searchItemTypeId;
	private int searchTypeId;
	/**
	 * Boxed, so PropertyId and DictionaryId can be null, while the two int ids default to 0.
	 */
	private Integer PropertyId;
	private Integer DictionaryId;
	private String Caption;
	private boolean showInfo;
	
	public int getSearchItemTypeId() {
		return searchItemTypeId;
	}
	public void setSearchItemTypeId(int searchItemTypeId) {
		this.searchItemTypeId = searchItemTypeId;
	}

	public int getSearchTypeId() {
		return searchTypeId;
	}
	public void setSearchTypeId(int searchTypeId) {
		this.searchTypeId = searchTypeId;
	}
	
	public Integer getPropertyId() {
		return PropertyId;
	}
	public void setPropertyId(Integer propertyId) {
		this.PropertyId = propertyId;
	}
	
	public Integer getDictionaryId() {
		return DictionaryId;
	}
	public void setDictionaryId(Integer dictionaryId) {
		this.DictionaryId = dictionaryId;
	}
	
	public String getCaption() {
		return Caption;
	}
	public void setCaption(String caption) {
		Caption = caption;
	}
	
	public boolean isShowInfo() {
		return showInfo;
	}
	public void setShowInfo(boolean showInfo) {
		this.showInfo = showInfo;
	}	
	
}
