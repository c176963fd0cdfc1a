/*
 * Holds one category's id, name and image name together with its subcategory list and the
 * dashboard's expanded flag; it has no logic beyond getters and setters.
 */
package com.raltafen.quizi.objects;

import java.util.ArrayList;

/**
 * A main category (categorytbl / category list JSON) with its subcategories for the dashboard.
 */
public class Category {

    private int category_id;
    private String category_name;
    private String image_name;
    /** Starts empty: the dashboard counts it for every category. */
    private ArrayList<SubCategory> listSubCategory = new ArrayList<SubCategory>();
    /** UI state only, not stored: whether the dashboard row is expanded. */
    private boolean visible;

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    /**
     * Returns the live list, so items a caller adds appear in this category.
     */
    public ArrayList<SubCategory> getListSubCategory() {
        return listSubCategory;
    }

    /**
     * Keeps the list it is given, not a copy; passing null replaces the empty default with null.
     */
    public void setListSubCategory(ArrayList<SubCategory> listSubCategory) {
        this.listSubCategory = listSubCategory;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
