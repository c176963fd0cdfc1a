/*
 * Plain data holder for one subcategory row: eight fields with unchecked getters and setters. They
 * hold the owning category and user ids, the display and image names, the review status with its
 * rejection text, and the privacy flag. No setter checks or adjusts any other field.
 */
package com.raltafen.quizi.objects;

/**
 * A subcategory (subcategorytbl / subcategory list JSON). status: 0 approved, 1 in review, 2 rejected
 * (see rejected_reason); isprivate: 0 public, anything else private.
 */
public class SubCategory {

    private int subcategory_id;
    private int category_id;
    private int user_id;
    private String subcategory_name;
    private String image_name;
    private int status;
    /**
     * Meaningful only when status is 2, and setStatus never clears it, so a row moved back to
     * approved can still carry an old reason.
     */
    private String rejected_reason;
    /**
     * Any non-zero value counts as private, not just 1, so test it with != 0 rather than == 1.
     */
    private int isprivate;

    public int getSubcategory_id() {
        return subcategory_id;
    }

    public void setSubcategory_id(int subcategory_id) {
        this.subcategory_id = subcategory_id;
    }

    public int getCategory_id() {
        return category_id;
    }

    public void setCategory_id(int category_id) {
        this.category_id = category_id;
    }

    public int getUser_id() {
        return user_id;
    }

    public void setUser_id(int user_id) {
        this.user_id = user_id;
    }

    public String getSubcategory_name() {
        return subcategory_name;
    }

    public void setSubcategory_name(String subcategory_name) {
        this.subcategory_name = subcategory_name;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getRejected_reason() {
        return rejected_reason;
    }

    public void setRejected_reason(String rejected_reason) {
        this.rejected_reason = rejected_reason;
    }

    public int getIsprivate() {
        return isprivate;
    }

    public void setIsprivate(int isprivate) {
        this.isprivate = isprivate;
    }
}
