/*
 * Plain holder of a city's id, name, parent id and type for spinner lists, where getValue exposes
 * cityId as the selectable value.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.SpinnerListItemAdapter;

/**
 * Представляет сущность "Город".
 */
public class City implements SpinnerListItemAdapter.ISpinnerItem {
    private Integer cityId;
    private String name;
    /**
     * The parent id is kept as a String, while cityId is an Integer.
     */
    private String parentId;
    private String type;

    public void setCityId(final Integer cityId) {
        this.cityId = cityId;
    }

    public Integer getCityId() {
        return cityId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setParentId(final String parentId) {
        this.parentId = parentId;
    }

    public String getParentId() {
        return parentId;
    }

    public void setType(final String type){ this.type = type; }

    public String getType(){ return type; }

    @Override
    public Integer getValue() {
        return getCityId();
    }
}
