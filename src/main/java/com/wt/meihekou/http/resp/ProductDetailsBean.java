/*
 * Holds one product's details: a title, three prices, stock and sales counts, a favourite flag,
 * two image lists and a nested flash-sale object. Only is_collect and the nested leave_time have
 * setters, so those are the only values a screen can change in place after loading.
 */
package com.wt.meihekou.http.resp;

import com.wt.meihekou.pro.ProBean;
import java.util.ArrayList;
import java.util.List;

/**
 * A product's details.
 */
public class ProductDetailsBean extends ProBean {

    private String title = "";
    private int type_pro;
    private double new_price;
    private double spell_price;
    private double spike_price;
    private int stock;
    private int sale_num;
    private int is_collect;
    /**
     * The getters return these lists themselves, not copies, so a caller that adds or removes
     * items changes the bean.
     */
    private List<BannerResp> imgarr = new ArrayList<>();
    private List<ImgResp> content_imgarr = new ArrayList<>();
    /**
     * Starts as an empty SpikeInfo, so on a fresh bean getSpike_info().getLeave_time() gives 0.
     */
    private SpikeInfo spike_info = new SpikeInfo();

    public String getTitle() {
        return title;
    }

    public int getType_pro() {
        return type_pro;
    }

    public double getNew_price() {
        return new_price;
    }

    public double getSpell_price() {
        return spell_price;
    }

    public double getSpike_price() {
        return spike_price;
    }

    public int getStock() {
        return stock;
    }

    public int getSale_num() {
        return sale_num;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public List<BannerResp> getImgarr() {
        return imgarr;
    }

    public List<ImgResp> getContent_imgarr() {
        return content_imgarr;
    }

    public SpikeInfo getSpike_info() {
        return spike_info;
    }

    /**
     * The flash sale's remaining time.
     */
    public static class SpikeInfo extends ProBean {

        private int leave_time;

        public int getLeave_time() {
            return leave_time;
        }

        public void setLeave_time(int leave_time) {
            this.leave_time = leave_time;
        }
    }
}
