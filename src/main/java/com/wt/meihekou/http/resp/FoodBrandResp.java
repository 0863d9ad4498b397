/*
 * Holds a category with two lists of FoodResp, plus a selected flag for the app's choice.
 * shop_list is read-only, while the app can replace foodList.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A menu category of a store with its goods. selected is set by the app only.
 */
public class FoodBrandResp extends ProBean {

    private int id;
    private String title = "";
    private String imgurl = "";
    private String sale_num = "";
    /**
     * shop_list and foodList start as two separate empty lists; nothing here copies one into the
     * other, so filling one leaves the other as it is.
     */
    private List<FoodResp> shop_list = new ArrayList<>();
    private boolean selected;
    private List<FoodResp> foodList = new ArrayList<>();

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImgurl() {
        return imgurl;
    }

    public String getSale_num() {
        return sale_num;
    }

    public List<FoodResp> getShop_list() {
        return shop_list;
    }

    public boolean getSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public List<FoodResp> getFoodList() {
        return foodList;
    }

    /**
     * Stores the given reference, so later changes to that list show through getFoodList; passing
     * null makes the getter return null.
     */
    public void setFoodList(List<FoodResp> foodList) {
        this.foodList = foodList;
    }
}
