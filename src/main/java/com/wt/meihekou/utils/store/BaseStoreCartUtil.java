/*
 * Keeps a single shopping cart of FoodResp items in static state that every caller shares through
 * getInstance. Each mutation matches items by id, changes the per-item amount, and then recomputes
 * every subtotal and the total with updateTotal. getCartTotal recomputes the total again and
 * rounds it to two decimals.
 */
package com.wt.meihekou.utils.store;

import com.wt.meihekou.http.resp.FoodResp;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class BaseStoreCartUtil {
    /**
     * These are static and are reset by the private constructor, which getInstance runs only once.
     */
    private static List<CartItem> mCartList;
    private static double mTotal;
    private static BaseStoreCartUtil instance = null;

    private BaseStoreCartUtil() {
        mCartList = new ArrayList<>();
        mTotal = 0;
    }

    public static BaseStoreCartUtil getInstance() {
        if (instance == null) {
            instance = new BaseStoreCartUtil();
        }
        return instance;
    }

    private void updateTotal() {
        mTotal = 0;
        for (CartItem item : mCartList) {
            // A subtotal is the price times the amount, so a price of 12.5 with an amount of 3
            // gives 37.5.
            item.mSubTotal = Double.valueOf(item.mFood.getNew_price()) * item.mAmount;
            mTotal += item.mSubTotal;
        }
    }

    /**
     * 添加商品
     */
    public void addFood(FoodResp f) {
        boolean isFind = false;
        for (CartItem item : mCartList) {
            if (item.mFood.getId() == f.getId()) {
                ++item.mAmount;
                item.mSubTotal = Double.valueOf(item.mFood.getNew_price()) * item.mAmount;
                isFind = true;
                break;
            }

        }
        if (!isFind) {
            mCartList.add(new CartItem(f));
        }
        updateTotal();
    }

    /**
     * 编辑商品
     */
    public void editFood(FoodResp f, int num) {
        // addFood either adds the item with an amount of 1 or increments it, so the loop below
        // always finds it. A num of 0 leaves an item with amount 0 in the cart.
        addFood(f);
        //找到相同的对象，直接修改数量
        boolean isFind = false;
        for (CartItem item : mCartList) {
            if (item.mFood.getId() == f.getId()) {
                item.mAmount = num;
                item.mSubTotal = Double.valueOf(item.mFood.getNew_price()) * item.mAmount;
                isFind = true;
                break;
            }

        }
        if (!isFind) {
            mCartList.add(new CartItem(f));
        }
        updateTotal();
    }

    /**
     * 减少商品
     */
    public void removeFood(FoodResp f) {
        for (CartItem item : mCartList) {
            if (item.mFood.getId() == f.getId()) {
                // The break right after remove stops the foreach loop before its iterator can
                // throw ConcurrentModificationException. An unknown id changes nothing.
                --item.mAmount;
                if (item.mAmount == 0) {
                    mCartList.remove(item);
                }
                break;
            }
        }
        updateTotal();
    }

    /**
     * 移除购物车商品
     */
    public void removeSelectFood(FoodResp foodResp) {
        //循环遍历集合移除
        for (int i = mCartList.size() - 1; i >= 0; i--) {
            if (mCartList.get(i).mFood.getId() == foodResp.getId()) {
                mCartList.remove(mCartList.get(i));
            }
        }
        updateTotal();
    }

    public List<FoodResp> getCartFoodList() {
        List<FoodResp> l = new ArrayList<>();
        for (CartItem item : mCartList) {
            l.add(item.mFood);
        }
        return l;
    }


    public int getFoodAmount(FoodResp f) {
        for (CartItem item : mCartList) {
            if (item.mFood.getId() == f.getId()) {
                return item.mAmount;
            }
        }
        // A food that is not in the cart reports 0.
        return 0;
    }

    public int getCartAmount() {
        // This counts distinct items, not the sum of their amounts.
        return mCartList.size();
    }

    public double getCartTotal() {
        updateTotal();
        // new BigDecimal(double) keeps the exact binary value, so a total of 10.125 rounds half up
        // to 10.13.
        return Double.valueOf("" + (new BigDecimal(mTotal).setScale(2, BigDecimal.ROUND_HALF_UP)));
    }

    public void clear() {
        mCartList.clear();
        mTotal = 0;
    }


    /**
     * A new item starts with an amount of 1 and a subtotal equal to its price.
     */
    private class CartItem {
        public FoodResp mFood;
        public int mAmount;
        public double mSubTotal;

        public CartItem(FoodResp f) {
            mFood = f;
            mAmount = 1;
            mSubTotal = Double.valueOf(mFood.getNew_price());
        }
    }
}
