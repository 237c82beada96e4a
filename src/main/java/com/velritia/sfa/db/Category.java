/*
 * Plain holder of a category's id and name for spinner lists, where getValue exposes the id as the
 * selectable value.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.SpinnerListItemAdapter;

/**
 * Представляет сущность "Категория".
 */
public class Category implements SpinnerListItemAdapter.ISpinnerItem {
    private Integer categoryId;
    private String name;

    public void setCategoryId(final Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public Integer getValue() {
        return getCategoryId();
    }
}
