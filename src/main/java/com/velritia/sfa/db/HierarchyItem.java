/*
 * Models one hierarchy node for display in a spinner: getValue supplies the id the spinner reports
 * and getName the label it shows, while the plain accessors fill and read the four fields.
 */
package com.velritia.sfa.db;

import com.velritia.sfa.adapters.SpinnerListItemAdapter;

public class HierarchyItem implements SpinnerListItemAdapter.ISpinnerItem
{

    /**
     * Boxed, so it can be null; getValue then returns null.
     */
    private Integer hierarchyItemId;
    private String hierarchyItemName;
    private String hierarchyItemCode;
    private Integer hierarchyId;

    @Override
    public Integer getValue()
    {
        return hierarchyItemId;
    }

    /**
     * Builds the label as code, a spaced dash, then name, so code A1 and name North give "A1 -
     * North"; a null part prints as the text null.
     */
    @Override
    public String getName()
    {
        return hierarchyItemCode + " - " + hierarchyItemName;
    }

    public Integer getHierarchyItemId()
    {
        return hierarchyItemId;
    }

    public void setHierarchyItemId( Integer hierarchyItemId )
    {
        this.hierarchyItemId = hierarchyItemId;
    }

    public String getHierarchyItemName()
    {
        return hierarchyItemName;
    }

    public void setHierarchyItemName( String hierarchyItemName )
    {
        this.hierarchyItemName = hierarchyItemName;
    }

    public String getHierarchyItemCode()
    {
        return hierarchyItemCode;
    }

    public void setHierarchyItemCode( String hierarchyItemCode )
    {
        this.hierarchyItemCode = hierarchyItemCode;
    }

    public Integer getHierarchyId()
    {
        return hierarchyId;
    }

    public void setHierarchyId( Integer hierarchyId )
    {
        this.hierarchyId = hierarchyId;
    }
}
